/*
 * The tool path is exportTool/dmp_converter.exe under the working directory, where the controller
 * looks for it. Tests put either the prepared file from the base directory or a small shell script
 * there, and file and folder are removed after each test. startExportToolAction is called directly
 * for the exit codes, the screen is shown with every dialog answered "Ja", and the private
 * getRootOfDisk is called by reflection.
 */
package com.cg.cgsw.dmp.setup;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.setup.action.PrerequisitesAction;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export screen's steps, the export tool's exit code and the disk check.
 */
class ExportV4ControllerTest {

    @TempDir
    Path tmp;

    /** The wizard runs the tool relative to its working directory (target/test-work here). */
    private final Path tool = Path.of(System.getProperty("user.dir"), "exportTool", "dmp_converter.exe");

    @AfterEach
    void removeTool() throws IOException {
        // The file goes first, since the folder can only be deleted once empty.
        Files.deleteIfExists(tool);
        Files.deleteIfExists(tool.getParent());
    }

    @Test
    void exportToolSucceedsOnlyWithExitCodeOne() throws IOException {
        ExportV4Controller controller = new ExportV4Controller(null);
        // No tool file yet, so the action reports failure.
        assertFalse(controller.startExportToolAction(), "missing tool");

        Files.createDirectories(tool.getParent());
        // The prepared file from the base directory, which exits with code 1.
        Files.copy(TestInstallation.BASEDIR.resolve("stubs/exportTool/dmp_converter.exe"), tool);
        tool.toFile().setExecutable(true);
        assertTrue(controller.startExportToolAction(), "exit code 1");

        // Both a lower and a higher code fail, so only 1 counts as success.
        for (int code : new int[] {0, 2}) {
            // Overwrites the tool with a script ending in "exit N"; the .exe name does not matter,
            // since the "#!/bin/sh" line runs it.
            writeTool(code);
            assertFalse(controller.startExportToolAction(), "exit code " + code);
        }
    }

    @Test
    void failingExportToolClosesTheExportScreen() throws Exception {
        writeTool(2);
        // Every dialog is answered "Ja".
        TestInstallation.answerDialogs(text -> "Ja");

        ExportV4View view = new ExportV4View();
        view.setVisible(true);
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits until the screen is disposed, for at most 20 seconds.
        while (view.isDisplayable() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // The duration dialog still appears after the failed export.
        assertTrue(TestInstallation.ANSWERED.stream().anyMatch(text -> text.startsWith("Dauer des Upgrade Vorganges: ")),
                TestInstallation.ANSWERED.toString());
        assertFalse(view.isDisplayable(), "the export screen is disposed");
        // The failed export does not go on to the import screen.
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(ImportV5View.class::isInstance), "no import screen");
    }

    @Test
    void diskCheckRunsOnTheRootOfTheInstallationsDisk() throws Exception {
        Path install = TestInstallation.install(tmp);
        Method getRootOfDisk = ExportV4Controller.class.getDeclaredMethod("getRootOfDisk");
        getRootOfDisk.setAccessible(true);

        // The controller is created without a view.
        String disk = (String) getRootOfDisk.invoke(new ExportV4Controller(null));

        // The root of the installation's disk, e.g. "/" on Unix.
        assertEquals(install.getRoot().toString(), disk);
        // With 0 as the second argument, the check accepts the returned root without throwing.
        assertDoesNotThrow(() -> new PrerequisitesAction().checkDiskSpace(disk, 0));
    }

    private void writeTool(int exitCode) throws IOException {
        Files.createDirectories(tool.getParent());
        Files.writeString(tool, "#!/bin/sh\nexit " + exitCode + "\n");
        tool.toFile().setExecutable(true);
    }
}
