/*
 * Reads a config file line by line and collects the text before the first "=" of each line as a
 * practice name. Lines without "=" are logged and skipped.
 */
package com.cg.cgsw.dmp4;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Dmp4ConfigParser
{
  /**
   * Names accumulate across calls and are never cleared, so parsing twice keeps the earlier names.
   */
  Collection<String> practiceNames = new ArrayList<String>();

  
  public boolean parseConfigFile(File configFile)
  {
    try
    {
      List<String> lines = FileUtils.readLines(configFile);
      int index = -1;
      for (String line : lines)
      {
        index = line.indexOf("=");
        if (index != -1)
        {
          // "Mueller=x" yields "Mueller"; a line "=x" yields an empty name.
          practiceNames.add(line.substring(0, index));
        }
        else
        {
          Logger.getInstance().warn(this, "Could not parse line: " + line);
        }
      }
      // True only if at least one name was collected, counting names from any earlier call.
      if (!practiceNames.isEmpty())
        return true;
      else
        return false;
    }
    catch (IOException e)
    {
      Logger.getInstance().error(this, "Could not read the file: " + configFile.getAbsolutePath());
      return false;
    }
  }
  
  public Collection<String> getPracticeNames()
  {
    return practiceNames;
  }
  
}
