/*
 * Finds the installation folder through the registry and the practice folders listed in its
 * Configdmp.txt. The constructor reads InstallDir from a first key path, falls back to a
 * Wow6432Node path, and throws IllegalStateException if neither has the value. It then parses the
 * config and keeps only the practices whose folder has a DMPConvert subfolder. The key path in use
 * is kept so later registry writes go beside the value that was read.
 */
package com.cg.cgsw.dmp4;

import com.cg.cgsw.communication.registry.RegistryReader;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class Dmp4Locator
{
  private File installDir;
  private Collection<File> practiceDirectories = new ArrayList<File>();
  private Collection<String> practiceNames = new ArrayList<String>();
  private RegistryReader registryManipulator = new RegistryReader();
  /**
   * Set by readInstallDirFromRegistry during construction, before any write can use it.
   */
  private String registryPath; 
  
  public Dmp4Locator() throws IllegalStateException
  {
    // A missing or unparsable config does not fail construction; it leaves the practice
    // collections empty, which isDmp4Installed then reports as false.
    if (!readInstallDirFromRegistry())
    {
      Logger.getInstance().error(this, "Could not find registry value for DMP");
      throw new IllegalStateException("DMP registry value not found");
    }
    else
    {
      readPracticeDirectories();
    }
  }
  
  private boolean readInstallDirFromRegistry()
  {
    String directory = "";
    this.registryPath = "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths";
    directory = new RegistryReader().readString(0x80000002, this.registryPath, "InstallDir");
 
    // Null means the value is absent under the first path. registryPath keeps the last path tried
    // even when neither path holds the value.
    if(directory == null)
    {
      //Fall back to the Wow6432Node path
      Logger.getInstance().debug(this, "Could not find the registry node: " + registryPath);
      this.registryPath =  "SOFTWARE\\Wow6432Node\\CGAPSW\\DMP-Assist30\\Paths";
      directory = this.registryManipulator.readString(0x80000002, this.registryPath, "InstallDir");
      Logger.getInstance().debug(this, "Found the registry node: " + registryPath);
    }
    
    if(directory == null)
    {
      Logger.getInstance().error(this, "Could not find any registry node");
    }
    
    if (directory == null)
    {
      return false;
    }
    else
    {
      installDir = new File(directory);
      return true;
    }
  }
    
  void writeToDmpRegistryPath(String valueName, String value)
  {
    // Writes under the path InstallDir was read from, so after the fallback the value lands under
    // the Wow6432Node path.
    this.registryManipulator.writeStringValue(0x80000002, registryPath, valueName, value);
  }
  
  private boolean readPracticeDirectories()
  {
    Dmp4ConfigParser parser = new Dmp4ConfigParser();
    File configFile = new File(installDir.getAbsolutePath() + File.separator + "Configdmp.txt");
    if(parser.parseConfigFile(configFile))
    {
      // practiceNames takes every name in the config, while practiceDirectories keeps only
      // verified ones: with names A and B and only "Praxis A" holding DMPConvert, names are [A, B]
      // and directories hold only the "Praxis A" folder.
      practiceNames = parser.practiceNames;
      //Do search and verify that the directory exists
      for (String name : parser.getPracticeNames())
      {
        // A practice is kept only if "Praxis <name>" has a DMPConvert subfolder; that practice
        // folder is stored.
        File dmpConvert = new File(installDir.getAbsolutePath() + File.separator + "Praxis " + name + File.separator + File.separator + "DMPConvert");
        if (dmpConvert.exists())
        {
          practiceDirectories.add(new File(installDir.getAbsolutePath() + File.separator + "Praxis " + name + File.separator));
        }
        else
        {
          Logger.getInstance().warn(this, "Could not find a DMPConvert folder for: " + name);
        }
      }
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public File getInstallDir()
  {
    return this.installDir;
  }
  
  public String getAddonDir()
  {
    String installPath = this.installDir.getAbsolutePath();
    // Avoids a doubled separator for a root path: "C:\" gives "C:\addon", while "C:\DMP" gives
    // "C:\DMP\addon".
    if (installPath.endsWith("\\"))
      return installPath + "addon";
    else
      return installPath  + File.separator + "addon";
  }
  
  public String getPropertyXML()
  {
    return this.installDir.getAbsolutePath() + File.separator + "property.xml";
  }
  
  public Collection<File> getPracticeDirectories()
  {
    return this.practiceDirectories;
  }
  
  public Collection<String> getPracticeNames()
  {
    return this.practiceNames;
  }

  public boolean isDmp4Installed()
  {
    // After construction installDir is set, so this depends only on at least one practice folder
    // having DMPConvert.
    if(this.installDir != null && !this.practiceDirectories.isEmpty())
      return true;
    else
      return false;
  }
  
  public static void main(String[] args)
  {
    // Running this performs the registry lookup and config parsing, logging problems or throwing
    // if no install path is found.
    new Dmp4Locator();
  }
  
}
