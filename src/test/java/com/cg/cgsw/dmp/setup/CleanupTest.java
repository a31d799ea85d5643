/*
 * Prepares a copy that looks already migrated (an addon folder, a total protocol and a
 * migration_backup folder) and shows the cleanup view. It then waits for the view's exit call,
 * which TestInstallation.forbidExit turns into an ExitException that a default uncaught-exception
 * handler collects. Afterwards it checks the success dialog, which files moved to the "_DMP4"
 * folder beside the installation and which stayed, the registry file and the labels of the view.
 * showAndAwaitExit is also used by CleanupWithoutDatabaseTest.
 */
package com.cg.cgsw.dmp.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;

import java.awt.Component;
import java.awt.Container;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cleanup screen moves the version-4 installation to its backup folder, records it in
 * the registry and ends the program.
 */
class CleanupTest {

    @TempDir
    Path tmp;

    @Test
    void movesVersion4ToTheBackupFolderRecordsItAndEnds() throws Exception {
        Path install = TestInstallation.install(tmp);
        // The addon folder marks the migrated database; without it the cleanup cancels instead.
        Files.createDirectory(install.resolve("addon"));
        Files.createDirectories(install.resolve("MigrationsProtokolle"));
        // The protocol must stay in the installation after the move.
        Files.writeString(install.resolve("MigrationsProtokolle/Total_Protocol.xml"), "<TOTAL/>");
        // A non-empty migration_backup folder, which must be removed completely.
        Files.createDirectories(install.resolve("migration_backup/seg0"));
        // The installation path with "_DMP4" appended, e.g. ".../inst" becomes ".../inst_DMP4".
        Path backup = Path.of(install + "_DMP4");

        CleanupView view = new CleanupView();
        int status = showAndAwaitExit(view);

        // A successful cleanup still exits with status 0.
        assertEquals(0, status);
        String dialog = TestInstallation.ANSWERED.stream().filter(text -> text.startsWith("Installation erfolgreich: "))
                .findFirst().orElseThrow(() -> new AssertionError(TestInstallation.ANSWERED));
        assertTrue(dialog.contains("in das Verzeichnis " + install + " installiert")
                && dialog.contains("im Verzeichnis " + backup + " gesichert"), dialog);

        // The configuration and the practice folder are now in the backup folder.
        assertTrue(Files.isRegularFile(backup.resolve("Configdmp.txt")));
        assertTrue(Files.isRegularFile(backup.resolve("Praxis Nord/DMPConvert/1001.xml")));
        assertFalse(Files.exists(install.resolve("Configdmp.txt")));
        assertFalse(Files.exists(install.resolve("Praxis Nord")));
        // The migrated database and the protocols stay in the installation; migration_backup is
        // gone.
        assertTrue(Files.isDirectory(install.resolve("addon")));
        assertTrue(Files.isRegularFile(install.resolve("MigrationsProtokolle/Total_Protocol.xml")));
        assertFalse(Files.exists(install.resolve("migration_backup")));

        Properties registry = new Properties();
        // The registry is kept as a properties file in the temp folder, with key paths separated
        // by "/".
        try (Reader in = Files.newBufferedReader(tmp.resolve("registry.properties"))) {
            registry.load(in);
        }
        assertEquals(backup.toString(), registry.getProperty("HKLM/SOFTWARE/CGAPSW/DMP-Assist30/Paths/InstallDirDMP4"));
        assertTrue(labelTexts(view).contains(backup.toString()), "the \"nach:\" label shows the backup folder");
        view.dispose();
    }

    /**
     * Answers the dialogs, shows the view (its componentShown starts the CleanupAction) and waits
     * until the program tries to exit; returns the exit status (-1 if it did not).
     */
    static int showAndAwaitExit(CleanupView view) throws InterruptedException {
        // Copy-on-write, because the handler adds from other threads while the loop below reads.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects exceptions from any thread that has no handler of its own, including the
        // ExitException thrown by the blocked exit.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        TestInstallation.forbidExit();
        TestInstallation.answerDialogs(text -> null);
        try {
            view.setVisible(true);
            // Gives up after 30 seconds.
            long deadline = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < deadline) {
                for (Throwable e : thrown) {
                    if (e instanceof TestInstallation.ExitException exit) {
                        return exit.status;
                    }
                }
                Thread.sleep(100);
            }
            // No exit was attempted within the wait.
            return -1;
        } finally {
            // Runs on every path, so blocking the exit ends with this method.
            System.setSecurityManager(null);
        }
    }

    private static List<String> labelTexts(CleanupView view) {
        List<String> texts = new ArrayList<>();
        collect(view.getContentPane(), texts);
        return texts;
    }

    /**
     * Walks the component tree depth first. A JLabel is itself a Container but is checked first,
     * so its children are not visited.
     */
    private static void collect(Container container, List<String> texts) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel label) {
                texts.add(label.getText());
            } else if (component instanceof Container child) {
                collect(child, texts);
            }
        }
    }
}
