/*
 * Checks whether a disk has at least a given number of gigabytes free.
 */
package com.cg.cgsw.dmp.setup.action;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;

import org.apache.commons.io.FileSystemUtils;

public class PrerequisitesAction
{

  public boolean checkDiskSpace(String disk, double neededDiskSpaceInGB) throws IOException
  {

    double freeDiskSpace = FileSystemUtils.freeSpaceKb(disk);
    // The value is in kilobytes, so it is divided by 1024 twice: 5,242,880 KB gives 5.0 GB.
    double freeDiskSpaceGB = (freeDiskSpace / 1024) / 1024;
    // Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
    freeDiskSpaceGB = Math.round(freeDiskSpaceGB * 100) / 100.0;
    Logger.getInstance().info(this, "Free Disk Space (GB):" + freeDiskSpaceGB);

    if (freeDiskSpaceGB < neededDiskSpaceInGB)
    {
      return false;
    }
    else
    {
      return true;
    }

  }
  
}
