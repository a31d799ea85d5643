/*
 * Starts the program's entry points and checks their first screens: SetupLauncher.main opens the
 * export window, MigrationToolDialog is built directly, and Dmp4Locator finds the installation
 * through the registry file written by TestInstallation. A background answerer, registered once
 * before all tests, presses "Nein" on the upgrade-duration warning and the first button on any
 * other option dialog. The first test relies on that answer to close the export screen. The texts
 * helper collects label and button texts recursively, so the assertions check what a screen shows
 * without depending on its layout.
 */
package com.cg.cgsw.dmp;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;
import com.cg.cgsw.dmp.setup.ExportV4View;
import com.cg.cgsw.dmp.setup.SetupLauncher;
import com.cg.cgsw.dmp4.Dmp4Locator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first screen of each program is built from its real classes.
 */
class ProgramStartTest {

    /**
     * A new folder for each test method, so each registry and installation copy is private to its
     * test.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void answerDialogs() {
        // "Nein" on the export warning disposes the export screen
        TestInstallation.answerDialogs(text -> text.startsWith("Dauer des Upgrade Vorganges") ? "Nein" : null);
    }

    @Test
    void setupLauncherShowsTheExportScreen() throws Exception {
        // The call returns while the window stays open, so the test looks the window up
        // afterwards.
        SetupLauncher.main(new String[0]);

        // Takes the first open window of the export view type; orElseThrow fails the test if none
        // was opened.
        ExportV4View view = (ExportV4View) Arrays.stream(Window.getWindows())
                .filter(ExportV4View.class::isInstance).findFirst().orElseThrow();
        // Polls for up to 20 seconds and stops as soon as the answerer's "Nein" has disposed the
        // view.
        long deadline = System.currentTimeMillis() + 20_000;
        while (view.isDisplayable() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // ANSWERED holds "title: message" strings, so a prefix match proves the warning was both
        // shown and answered; the whole list is printed on failure.
        assertTrue(TestInstallation.ANSWERED.stream().anyMatch(text -> text.startsWith("Dauer des Upgrade Vorganges: ")),
                TestInstallation.ANSWERED.toString());
        assertFalse(view.isDisplayable(), "\"Nein\" disposes the export screen");
        assertEquals("DMP-Assist Migration", view.getTitle());
        List<String> texts = texts(view.getContentPane());
        assertTrue(texts.contains("Export DMP-Assist 4") && texts.contains("Weiter >>"), texts.toString());
        assertFalse(view.getBtnProceed().isEnabled());
    }

    @Test
    void migrationStarterDialogIsBuiltWithItsButtons() {
        // MigrationStarter.startMigrationDialog builds this dialog; without an installation in the
        // registry it is built without startImportFindingDmp4 and not shown (it is modal).
        MigrationToolDialog dialog = new MigrationToolDialog();
        try {
            assertEquals("DMP-Assist 5 Import", dialog.getTitle());
            assertTrue(dialog.isModal());
            List<String> texts = texts(dialog.getContentPane());
            assertTrue(texts.containsAll(List.of("Starten", "Schließen", "Details >>")), texts.toString());
        } finally {
            dialog.dispose();
        }
    }

    @Test
    void dmp4LocatorFindsTheInstallationOnlyThroughTheRegistry() {
        // A registry file with no entry: both the constructor and main must throw
        // IllegalStateException.
        TestInstallation.pointRegistryAt(tmp, null);
        assertThrows(IllegalStateException.class, Dmp4Locator::new);
        assertThrows(IllegalStateException.class, () -> Dmp4Locator.main(new String[0]));

        // After the copy is named in the registry, getInstallDir must return exactly that folder
        // and main must succeed.
        Path install = TestInstallation.install(tmp);
        assertEquals(install.toFile(), new Dmp4Locator().getInstallDir());
        assertDoesNotThrow(() -> Dmp4Locator.main(new String[0]));
    }

    /**
     * Depth-first walk in component order: labels and buttons add their own text and are not
     * searched further, and any other container is searched recursively.
     */
    private static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel label) {
                texts.add(label.getText());
            } else if (component instanceof AbstractButton button) {
                texts.add(button.getText());
            } else if (component instanceof Container child) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }
}
