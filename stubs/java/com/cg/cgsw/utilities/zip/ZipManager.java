// Stand-in for the maker's zip utility library.
package com.cg.cgsw.utilities.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager
{
  public ZipManager()
  {
  }

  /** Extracts every entry of the archive below targetDir, replacing existing files. */
  public void extractArchive(String archive, String targetDir) throws IOException
  {
    Path target = Paths.get(targetDir).toAbsolutePath().normalize();
    try (InputStream in = Files.newInputStream(Paths.get(archive)); ZipInputStream zip = new ZipInputStream(in))
    {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        Path out = target.resolve(entry.getName()).normalize();
        if (!out.startsWith(target))
        {
          throw new IOException("Zip entry outside the target directory: " + entry.getName());
        }
        if (entry.isDirectory())
        {
          Files.createDirectories(out);
        }
        else
        {
          Files.createDirectories(out.getParent());
          Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
