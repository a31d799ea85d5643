// Stand-in for the maker's resource reading library.
package com.cg.cgsw.utilities.resource;

import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Loads the .properties resource named by an EPathManager constant through the class loader
 * (ISO-8859-1, as Properties.load(InputStream) reads it).
 */
public class ResourceReader implements IResourceReader
{
  private final Properties properties = new Properties();

  public ResourceReader(EPathManager location)
  {
    try (InputStream in = ResourceReader.class.getClassLoader().getResourceAsStream(location.getPath()))
    {
      if (in == null)
      {
        throw new IllegalStateException("Resource not found: " + location.getPath());
      }
      properties.load(in);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException("Resource cannot be read: " + location.getPath(), e);
    }
  }

  @Override
  public String getValue(String key)
  {
    return properties.getProperty(key);
  }
}
