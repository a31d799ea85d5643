package com.cg.cgsw.dmp.migration.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DocumentationImporter on edited copies of the test installation: the position of each
 * Document_Liste entry, and the case numbers compared with PatientData.xml.
 */
class DocumentationImporterTest {

    @TempDir
    Path tmp;

    @BeforeAll
    static void answerDialogs() {
        TestInstallation.answerDialogs(text -> null);
    }

    @Test
    void entriesAfterOneWithoutKnownTypeAreImportedWithTheirOwnData() throws Exception {
        Path install = TestInstallation.install(tmp);
        Path convert = install.resolve("Praxis Nord/DMPConvert");
        // first entry of each file: an unknown type (1001) and no type at all (1002)
        MigrationRun.edit(convert.resolve("1001.xml"), "<document_type_cd V=\"EDMP_DIABETES2_EE\"/>", "<document_type_cd V=\"UNBEKANNT\"/>");
        MigrationRun.edit(convert.resolve("1002.xml"), "<document_type_cd V=\"EDMP_KHK_EE\"/>", "");

        MigrationRun.migrate(install.resolve("Praxis Nord"));

        List<String> saved = MigrationRun.query(install,
                "SELECT ID_DMPMODUL, DOCUMENTATIONTYPE, DMPCASE, CREATED FROM ADDON_CORE.DOCUMENTATION_SHORT");
        assertEquals(Set.of("5|ED|AB-1001|2024-07-09", "6|ED|COPD-1001|2024-07-16", "1|VD|DM2-1001|2024-10-01",
                "5|VD|AB-1001|2024-10-08", "6|VD|COPD-1001|2024-10-15", "2|ED|BK-1002|2024-07-04", "4|ED|DM1-1002|2024-07-11",
                "2|VD|BK-1002|2024-10-03", "4|VD|DM1-1002|2024-10-10", "3|VD|KHK-1002|2024-10-17", "2|PNP|BK-1002|2024-12-05"),
                new HashSet<>(saved));
        assertEquals(11, saved.size());
        assertEquals(List.of("78"), MigrationRun.query(install, "SELECT C.CONTENT FROM ADDON_CORE.DOCUMENTATION_SHORT S "
                + "JOIN ADDON_CORE.DOCUMENTATION_CONTENT C ON C.ID_DOCUMENTATION = S.ID_DOCUMENTATION "
                + "WHERE S.ID_DMPMODUL = 5 AND S.DOCUMENTATIONTYPE = 'ED' AND C.ENTRY = 'anamnesisAb.fev1'"));
    }

    /**
     * An entry without LANR goes to the practice's first doctor, not to the previous entry's; a file of an unknown
     * patient is reported; an entry that fails after its record was created keeps that one record.
     */
    @Test
    void entriesWithoutDoctorPatientOrVersionAreNotMisfiled() throws Exception {
        Path install = TestInstallation.install(tmp);
        Path convert = install.resolve("Praxis Nord/DMPConvert");
        // both KHK entries of 1002 (by the first doctor) lose their LANR; the second follows an entry of the other doctor
        MigrationRun.edit(convert.resolve("1002.xml"), "<id EX=\"111111101\" RT=\"LANR\"/>", "");
        Files.copy(convert.resolve("1001.xml"), convert.resolve("1003.xml"));
        MigrationRun.edit(convert.resolve("1001.xml"), "<id EX=\"DOK-1001-01\" RT=\"123456700\"/>\n      <version_nbr V=\"1\"/>",
                "<id EX=\"DOK-1001-01\" RT=\"123456700\"/>");

        MigrationRun.migrate(install.resolve("Praxis Nord"));

        assertEquals(List.of("111111101", "111111101"), MigrationRun.query(install, "SELECT L.LANR FROM ADDON_CORE.DOCUMENTATION_SHORT S "
                + "LEFT JOIN ADDON_CORE.LANR L ON L.ID_MEDICALPERSON = S.ID_MEDICALPERSON WHERE S.ID_DMPMODUL = 3"));
        assertTrue(MigrationRun.protocol(install).contains("ERROR|Dokumentation: Kein Patient gefunden!|"
                + "Zu der angegebenen Dokumentation wurde kein Patient mit der ID (1003) gefunden."), MigrationRun.protocol(install).toString());
        assertEquals(List.of("13"), MigrationRun.query(install, "SELECT COUNT(*) FROM ADDON_CORE.DOCUMENTATION_SHORT"));
    }

    @Test
    void caseNumberMismatchStopsTheRunWithTheErrorDialog() throws Exception {
        Path install = TestInstallation.install(tmp);
        MigrationRun.edit(install.resolve("Praxis Nord/DMPConvert/1001.xml"), "<FALLNUMMER>AB-1001</FALLNUMMER>",
                "<FALLNUMMER>AB-9999</FALLNUMMER>");
        int from = TestInstallation.ANSWERED.size();

        MigrationRun.migrate(install.resolve("Praxis Nord"));
        // the close button may come back before the error dialog of the stopped run is shown
        long deadline = System.currentTimeMillis() + 10_000;
        while (!MigrationRun.answeredSince(from, "Fehler beim Import") && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        assertTrue(MigrationRun.answeredSince(from,
                "Fehler beim Import: Die Fallnummern in PatientData.xml stimmen nicht mit den Fallnummern in "
                        + install.resolve("Praxis Nord/DMPConvert/1001.xml")), TestInstallation.ANSWERED.toString());
        assertFalse(MigrationRun.answeredSince(from, "Praxisdaten wurden erfolgreich importiert."));
    }
}
