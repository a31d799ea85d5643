package com.cg.cgsw.dmp.migration.practice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The practice software of PraxisData.xml marks a service installation: a known name is taken with surrounding
 * whitespace; an unknown one ends the run before any installation setting is changed.
 */
class InstallationTypeImporterTest {

    private static final String SETTINGS = "SELECT NAME || '=' || SETTINGVALUE FROM ADDON_CORE.SYSTEMSETTINGS "
            + "WHERE NAME IN ('FIRSTRUN', 'STANDALONE', 'INSTALLTYPE_PARTNER') ORDER BY NAME";

    @TempDir
    Path tmp;

    @Test
    void thePracticeSoftwareDecidesTheInstallationType() throws Exception {
        TestInstallation.answerDialogs(text -> null);
        Path known = install("known", "\n      ALBIS\n    ");
        MigrationRun.migrate(known.resolve("Praxis Nord"));
        assertEquals(List.of("FIRSTRUN=false", "INSTALLTYPE_PARTNER=ALBIS", "STANDALONE=false"), MigrationRun.query(known, SETTINGS));

        Path unknown = install("unknown", "Praxis-EDV 2000");
        MigrationToolDialog dialog = new MigrationToolDialog(unknown.resolve("Praxis Nord").toString());
        long deadline = System.currentTimeMillis() + 60_000;
        while (!dialog.getTextArea().getText().contains("Bei der Migration ist ein Fehler aufgetreten")) {
            assertTrue(System.currentTimeMillis() < deadline, "the migration did not end");
            Thread.sleep(200);
        }
        dialog.dispose();
        // no installation setting was written (the run stops before its first write, so the database is not even created)
        assertTrue(Files.notExists(unknown.resolve("addon")) || MigrationRun.query(unknown, SETTINGS).isEmpty());
    }

    private Path install(String name, String software) throws Exception {
        Path install = TestInstallation.install(tmp.resolve(name));
        MigrationRun.edit(install.resolve("Praxis Nord/DMPConvert/PraxisData.xml"), "<PRAXISSOFTWARE>CGM MEDISTAR</PRAXISSOFTWARE>",
                "<PRAXISSOFTWARE>" + software + "</PRAXISSOFTWARE>");
        return install;
    }
}
