/*
 * Each test copies the installation into its own temp folder, creates the dialog and its
 * controller, sets the import folder directly and fires the Start button's action event as a click
 * would. The first test takes the refusal path first and then a valid folder. Both tests wait for
 * the background run to end through MigrationRun.awaitEnd, counting only dialogs recorded after a
 * saved index.
 */
package com.cg.cgsw.dmp.migration.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Starten" in the migration dialog (when the registry names no practice): the folder the
 * user chose is imported; one that does not exist is refused. The file chooser itself is replaced
 * by setImportFolder.
 */
class MigrationControllerTest {

    /**
     * An instance field, so each test gets a fresh folder and installation copy.
     */
    @TempDir
    Path tmp;

    @Test
    void startImportsTheChosenFolderAndRefusesAMissingOne() throws Exception {
        Path install = TestInstallation.install(tmp);
        TestInstallation.answerDialogs(text -> null);
        MigrationToolDialog dialog = new MigrationToolDialog();
        MigrationController controller = new MigrationController(dialog);
        // Built like a click on Start: the button is the source and "btnStart" is the command.
        ActionEvent start = new ActionEvent(dialog.getBtnStart(), ActionEvent.ACTION_PERFORMED, "btnStart");

        // "fehlt" is never created, so the folder does not exist.
        controller.setImportFolder(tmp.resolve("fehlt").toString());
        controller.actionPerformed(start);
        assertTrue(TestInstallation.ANSWERED.contains("Falsches Verzeichnis: Das übergebene Verzeichnis ist nicht gültig."),
                TestInstallation.ANSWERED.toString());
        // After the refusal Start stays enabled, so the user can choose again.
        assertTrue(dialog.getBtnStart().isEnabled());

        // Index into the recorded dialog texts, so later checks see only this run's dialogs.
        int from = TestInstallation.ANSWERED.size();
        controller.setImportFolder(install.resolve("Praxis Nord").toString());
        controller.actionPerformed(start);
        // Start is disabled as soon as a valid folder is accepted, while the import continues in
        // the background.
        assertFalse(dialog.getBtnStart().isEnabled());
        MigrationRun.awaitEnd(dialog, from);
        dialog.dispose();

        assertTrue(MigrationRun.answeredSince(from, "Praxisdaten wurden erfolgreich importiert."));
        // All 13 documentations of the copy end up COMPLETE.
        assertEquals(List.of("13"), MigrationRun.query(install,
                "SELECT COUNT(*) FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE DOCUMENTATIONSTATE = 'COMPLETE'"));
    }

    /** A chosen folder whose path lacks "Praxis" is imported under the folder's own name. */
    @Test
    void aFolderWithoutPraxisInItsPathKeepsItsName() throws Exception {
        Path install = TestInstallation.install(tmp);
        // The rename removes "Praxis" from the path; Files.move returns the new path.
        Path folder = Files.move(install.resolve("Praxis Nord"), install.resolve("Nord"));
        TestInstallation.answerDialogs(text -> null);
        MigrationToolDialog dialog = new MigrationToolDialog();
        MigrationController controller = new MigrationController(dialog);
        int from = TestInstallation.ANSWERED.size();

        controller.setImportFolder(folder.toString());
        controller.actionPerformed(new ActionEvent(dialog.getBtnStart(), ActionEvent.ACTION_PERFORMED, "btnStart"));
        MigrationRun.awaitEnd(dialog, from);
        dialog.dispose();

        String total = Files.readString(install.resolve("MigrationsProtokolle/Total_Protocol.xml"));
        // The total protocol names the practice "Nord", exactly as the folder is named.
        assertTrue(total.contains("<PRACTICE name=\"Nord\">"), total);
    }
}
