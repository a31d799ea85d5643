package com.cg.cgsw.dmp4;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DMP4Relocator
{
  File destination = null;
  File source = null;
  File tmpFileInSource = null;

  public File getDestination()
  {
    return destination;
  }

  public File getSource()
  {
    return source;
  }

  

  /**
   * Removes the whole directory tree. tmpFileInSource must be set first, since the log line reads
   * its path.
   */
  public void deleteTmpFileInSource() throws IOException
  {
    FileUtils.deleteDirectory(tmpFileInSource);

    Logger.getInstance().info(this, "Deleted: " + tmpFileInSource.getAbsolutePath());
  }
  
  
}
