/*
 * Each test copies the installation and runs MigrationStarter.main on a separate thread, because
 * main shows a modal dialog. runMain polls the open windows for the showing MigrationToolDialog,
 * waits for the import to end, disposes the dialog on the event thread and joins the main thread.
 * The checks then read the documentation and patient counts with one query, look for ERROR entries
 * in the protocol and count the recorded dialog texts.
 */
package com.cg.cgsw.dmp.migration.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MigrationStarter without argument (the practices the registry names) and with "/fm" (as started
 * from the command line), each in the modal dialog on its own thread.
 */
class MigrationStarterTest {

    /**
     * SYSIBM.SYSDUMMY1 has one row, so both counts come back as a single row
     * "documentations|patients", e.g. "13|2".
     */
    private static final String COUNTS = "SELECT (SELECT COUNT(*) FROM ADDON_CORE.DOCUMENTATION_SHORT), "
            + "(SELECT COUNT(*) FROM ADDON_CORE.PATIENT) FROM SYSIBM.SYSDUMMY1";

    @TempDir
    Path tmp;

    @BeforeAll
    static void answerDialogs() {
        // Set once for the class, since main shows dialogs in both tests.
        TestInstallation.answerDialogs(text -> null);
    }

    @Test
    void withoutArgumentImportsThePracticesTheRegistryNames() throws Exception {
        Path install = TestInstallation.install(tmp);

        runMain();

        // 13 documentations and 2 patients, the same counts the folder run below must produce.
        assertEquals(List.of("13|2"), MigrationRun.query(install, COUNTS));
        assertFalse(MigrationRun.protocol(install).stream().anyMatch(entry -> entry.startsWith("ERROR")));
    }

    @Test
    void folderArgumentImportsThatFolderOnlyOnce() throws Exception {
        // the registry names the same installation, which must not be imported a second time
        Path install = TestInstallation.install(tmp);
        int from = TestInstallation.ANSWERED.size();

        // The folder path follows "/fm" directly, without a space.
        runMain("/fm" + install.resolve("Praxis Nord"));

        assertEquals(List.of("13|2"), MigrationRun.query(install, COUNTS));
        assertFalse(MigrationRun.protocol(install).stream().anyMatch(entry -> entry.startsWith("ERROR")));
        // A view of only the dialogs recorded during this test.
        List<String> answered = TestInstallation.ANSWERED.subList(from, TestInstallation.ANSWERED.size());
        // Exactly one success message; importing the same installation again through the registry
        // would add a second one.
        assertEquals(1, answered.stream().filter(text -> text.endsWith("Praxisdaten wurden erfolgreich importiert.")).count(),
                answered.toString());
        // both protocols in the installation's MigrationsProtokolle, with the counts of the run
        String total = Files.readString(install.resolve("MigrationsProtokolle/Total_Protocol.xml"));
        // The total protocol holds the same counts as the database.
        assertTrue(total.contains("<PATIENTS>2</PATIENTS>") && total.contains("<DOCUMENTATIONS>13</DOCUMENTATIONS>"), total);
    }

    /** Runs MigrationStarter.main, waits for the end of the import and closes the modal dialog. */
    private static void runMain(String... args) throws Exception {
        // Index taken before the start, so awaitEnd only looks at dialogs of this run.
        int from = TestInstallation.ANSWERED.size();
        Thread main = new Thread(() -> MigrationStarter.main(args), "MigrationStarter");
        main.start();
        // Allows 30 seconds for the dialog to appear.
        long deadline = System.currentTimeMillis() + 30_000;
        MigrationToolDialog dialog = null;
        while (dialog == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            // The dialog must be showing, not only created.
            dialog = (MigrationToolDialog) Arrays.stream(Window.getWindows())
                    .filter(window -> window instanceof MigrationToolDialog && window.isShowing()).findFirst().orElse(null);
        }
        assertNotNull(dialog, "the migration dialog did not appear");
        MigrationRun.awaitEnd(dialog, from);
        // Disposes on the event thread and waits for it. Closing the modal dialog lets main
        // return, and the join below allows it 10 seconds.
        SwingUtilities.invokeAndWait(dialog::dispose);
        main.join(10_000);
        // Fails if main is still running after the join timed out.
        assertFalse(main.isAlive());
        // The Close button is enabled once the import has ended.
        assertTrue(dialog.getBtnClose().isEnabled());
    }
}
