package com.cg.cgsw.dmp.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Without the migrated version-5 database (addon folder) the cleanup ends with the cancel
 * dialog. Own class, since DMP4Action keeps the first installation for the JVM.
 */
class CleanupWithoutDatabaseTest {

    @TempDir
    Path tmp;

    @Test
    void cancelsWithoutTheAddonFolder() throws Exception {
        TestInstallation.install(tmp);

        CleanupView view = new CleanupView();
        int status = CleanupTest.showAndAwaitExit(view);
        view.dispose();

        assertEquals(0, status);
        assertTrue(TestInstallation.ANSWERED.stream().anyMatch(text -> text.startsWith("Installation nicht erfolgreich: ")),
                TestInstallation.ANSWERED.toString());
        assertFalse(TestInstallation.ANSWERED.stream().anyMatch(text -> text.startsWith("Installation erfolgreich: ")));
    }
}
