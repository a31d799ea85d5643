package com.cg.cgsw.dmp4;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DMP4Relocator
{
  /** The version-5 parts of the installation, which stay in source; migration_backup is deleted there. */
  private static final List<String> VERSION5_PARTS = List.of("addon", "MigrationsProtokolle", "migration_backup");
  private final Dmp4Locator locator = new Dmp4Locator();
  File destination = null;
  File source = null;
  File tmpFileInSource = null;

  /**
   * Source is the installation folder from the registry, destination the backup folder beside it
   * and tmpFileInSource the migration's backup of the database.
   */
  public DMP4Relocator()
  {
    source = locator.getInstallDir();
    destination = new File(source.getAbsolutePath() + "_DMP4");
    tmpFileInSource = new File(source, "migration_backup");
  }

  /**
   * Moves the version-4 files of source to destination; the version-5 parts stay in source.
   */
  public void moveDmp4() throws IOException
  {
    destination.mkdirs();
    for (File file : source.listFiles())
    {
      if (!VERSION5_PARTS.contains(file.getName()))
      {
        FileUtils.moveToDirectory(file, destination, true);
      }
    }
    Logger.getInstance().info(this, "Moved DMP4 from " + source.getAbsolutePath() + " to " + destination.getAbsolutePath());
  }

  /**
   * Records the backup folder under the installation's registry path.
   */
  public void writeDestinationToRegistry()
  {
    locator.writeToDmpRegistryPath("InstallDirDMP4", destination.getAbsolutePath());
  }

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
