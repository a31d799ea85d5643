// Stand-in for the maker's Windows registry access library: a Properties file named by the system
// property "registry.file" replaces the registry (key "HKLM/" + keyPath with '/' + "/" + valueName).
package com.cg.cgsw.communication.registry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public class RegistryReader
{
  public RegistryReader()
  {
  }

  /** The stored value, or null when there is no file, no such key or the file cannot be read. */
  public String readString(int hkey, String keyPath, String valueName)
  {
    File store = storeFile();
    if (store == null || !store.isFile())
    {
      return null;
    }
    try
    {
      return load(store).getProperty(key(keyPath, valueName));
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /** Sets the value and stores the file (created if missing); does nothing without "registry.file". */
  public void writeStringValue(int hkey, String keyPath, String valueName, String value)
  {
    File store = storeFile();
    if (store == null)
    {
      return;
    }
    try
    {
      Properties properties = store.isFile() ? load(store) : new Properties();
      properties.setProperty(key(keyPath, valueName), value);
      try (OutputStream out = Files.newOutputStream(store.toPath()))
      {
        properties.store(out, null);
      }
    }
    catch (IOException e)
    {
      System.err.println("Registry file " + store + " cannot be written: " + e);
    }
  }

  private static File storeFile()
  {
    String path = System.getProperty("registry.file");
    return path == null || path.isEmpty() ? null : new File(path);
  }

  private static Properties load(File store) throws IOException
  {
    Properties properties = new Properties();
    try (InputStream in = Files.newInputStream(store.toPath()))
    {
      properties.load(in);
    }
    return properties;
  }

  private static String key(String keyPath, String valueName)
  {
    return "HKLM/" + keyPath.replace('\\', '/') + "/" + valueName;
  }
}
