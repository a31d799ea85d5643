/*
 * One test takes the locator through three registry states: the one TestInstallation writes, a
 * registry.properties holding only the Wow6432Node key, and a registry pointed at null, after
 * which main must throw.
 */
package com.cg.cgsw.dmp4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dmp4Locator: the installation from the registry (also under Wow6432Node), its practice
 * folders from Configdmp.txt, and the failure without registry value.
 */
class Dmp4LocatorTest {

    @TempDir
    Path tmp;

    @Test
    void findsThePracticeFoldersTheConfigurationNames() throws Exception {
        Path install = TestInstallation.install(tmp);
        // "Sued" has no DMPConvert folder
        Files.writeString(install.resolve("Configdmp.txt"), "Nord=1\nSued=2\n");

        Dmp4Locator locator = new Dmp4Locator();
        assertTrue(locator.isDmp4Installed());
        // Only Nord is listed, because Sued has no DMPConvert folder. The returned collection is
        // copied into a list to compare.
        assertEquals(List.of(install.resolve("Praxis Nord").toFile()), List.copyOf(locator.getPracticeDirectories()));

        // Backslashes are doubled because properties files treat a backslash as an escape, so
        // Windows paths survive.
        Files.writeString(tmp.resolve("registry.properties"),
                "HKLM/SOFTWARE/Wow6432Node/CGAPSW/DMP-Assist30/Paths/InstallDir=" + install.toString().replace("\\", "\\\\") + "\n");
        assertEquals(install.toFile(), new Dmp4Locator().getInstallDir());

        // With no install directory value, main fails with IllegalStateException.
        TestInstallation.pointRegistryAt(tmp, null);
        assertThrows(IllegalStateException.class, () -> Dmp4Locator.main(new String[0]));
    }
}
