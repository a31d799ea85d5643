// Stand-in for the connection to the outside assist service, which is not available here: it only
// records whether the systems were initialised.
package com.cg.cgsw.communication.cgmAssist;

public final class CgmAssistConnector
{
  private static final CgmAssistConnector INSTANCE = new CgmAssistConnector();

  private volatile boolean initialized;

  private CgmAssistConnector()
  {
  }

  public static CgmAssistConnector getInstance()
  {
    return INSTANCE;
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  public static void shutdown()
  {
    INSTANCE.initialized = false;
  }

  void setInitialized(boolean initialized)
  {
    this.initialized = initialized;
  }
}
