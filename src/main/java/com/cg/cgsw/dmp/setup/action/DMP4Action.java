/*
 * Holds the one process-wide DMP4Relocator and passes on its source, destination and backup
 * deletion. Classes in this package reach the relocator directly through its package-private
 * field. The instance is built at class initialization, so the registry lookup runs then.
 */
package com.cg.cgsw.dmp.setup.action;

import com.cg.cgsw.dmp4.DMP4Relocator;

import java.io.File;
import java.io.IOException;

public class DMP4Action
{
  DMP4Relocator relocator = new DMP4Relocator();
  private static final DMP4Action INSTANCE = new DMP4Action();
  private boolean debug = false;

  private DMP4Action()
  {
    
  }

  public static DMP4Action getInstance()
  {
    return INSTANCE;
  }

  public File getDestination()
  {
    return this.relocator.getDestination();
  }

  public File getSource()
  {
    return this.relocator.getSource();
  }

  public void setDebug()
  {
    this.debug = true;
  }

  public void deleteTmpFileInSource() throws IOException
  {
    this.relocator.deleteTmpFileInSource();

  }
}
