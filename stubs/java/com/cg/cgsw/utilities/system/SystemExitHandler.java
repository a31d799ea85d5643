// Stand-in for the maker's system utility library.
package com.cg.cgsw.utilities.system;

public final class SystemExitHandler
{
  private SystemExitHandler()
  {
  }

  public static void exit(int status)
  {
    System.exit(status);
  }
}
