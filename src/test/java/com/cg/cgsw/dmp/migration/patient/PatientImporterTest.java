/*
 * Before any test, the copy's PatientData.xml gets four patient elements inserted before its
 * closing list tag, and one migration runs. The tests then read the protocol, the recorded dialogs
 * and the database. patient builds each element with a fixed BSNR, gender and KTAB, and takes the
 * id element as raw XML, so a patient can carry either AIS_PAT_NUM or AIS_PAT_NUM_INTERNAL.
 */
package com.cg.cgsw.dmp.migration.patient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PatientImporter in one migration of a copy whose PatientData.xml holds four more patients: one
 * with the insurance number of patient 1001, one with the name and birthday of patient 1002, and
 * two without AIS_PAT_NUM.
 */
class PatientImporterTest {

    /**
     * Static, since the edit and the migration happen once for the class.
     */
    @TempDir
    static Path tmp;

    static Path install;

    @BeforeAll
    static void migrate() throws Exception {
        install = TestInstallation.install(tmp);
        TestInstallation.answerDialogs(text -> null);
        // The closing tag is replaced by the new patients followed by the tag again, so the list
        // stays closed and the patients come last.
        MigrationRun.edit(install.resolve("Praxis Nord/DMPConvert/PatientData.xml"), "</PATIENTEN_LISTE>",
                patient("<AIS_PAT_NUM>1003</AIS_PAT_NUM>", "Meyer", "Hans", "1970-01-01", "108310400", "M123456789")
                        + patient("<AIS_PAT_NUM>1004</AIS_PAT_NUM>", "Schneider", "Erika", "1965-09-23", "101575519", "S111111111")
                        + patient("<AIS_PAT_NUM_INTERNAL>77</AIS_PAT_NUM_INTERNAL>", "Klein", "Anna", "1980-02-02", "101575519", "K000000077")
                        + patient("<AIS_PAT_NUM_INTERNAL>78</AIS_PAT_NUM_INTERNAL>", "Klein", "Bernd", "1981-03-03", "101575519", "K000000078")
                        + "</PATIENTEN_LISTE>");
        MigrationRun.migrate(install.resolve("Praxis Nord"));
    }

    /**
     * ids goes into the element unchanged, so it must already be a complete XML element.
     */
    private static String patient(String ids, String name, String firstName, String birthday, String ik, String insuranceNr) {
        return "<PATIENT><BSNR>123456700</BSNR>" + ids + "<NAME>" + name + "</NAME><VORNAME>" + firstName + "</VORNAME><GEBURT>"
                + birthday + "</GEBURT><GESCHLECHT>W</GESCHLECHT><IK_NR>" + ik + "</IK_NR><KTAB>00</KTAB><VERSICHERTEN_NR>"
                + insuranceNr + "</VERSICHERTEN_NR></PATIENT>\n";
    }

    @Test
    void sameInsuranceNumberIsRefusedAndSameNameIsSavedAnyway() throws Exception {
        // Protocol entries have the form "TYPE|subject|text"; startsWith allows more text after
        // the message.
        List<String> protocol = MigrationRun.protocol(install);
        // Patient 1003 shares 1001's insurance number, so it is refused with an ERROR entry.
        assertTrue(protocol.stream().anyMatch(entry -> entry.startsWith(
                "ERROR|Patient 1003|Ein Patient mit dieser Versicherungsnummer existiert in der Datenbank bereits.")), protocol.toString());
        // The refusal is also shown as a dialog that names the insurance number.
        assertTrue(TestInstallation.ANSWERED.contains(
                "Achtung: Ein Patient mit der Versicherungsnummer M123456789 existiert in der Datenbank bereits."),
                TestInstallation.ANSWERED.toString());
        // Patient 1004 only shares a name and birthday, so it gets a WARNING and is saved.
        assertTrue(protocol.stream().anyMatch(entry -> entry.startsWith(
                "WARNING|Patient 1004|Ein Patient mit diesem Namen existiert in der Datenbank bereits.")), protocol.toString());

        // Sorted by last name, then insurance number. M123456789 appears once, for the existing
        // Hansen, because 1003 was not saved. Both Schneiders exist: the new S111111111 and the
        // existing S987654321. The two Klein patients are excluded and checked below.
        assertEquals(List.of("Hansen|M123456789", "Schneider|S111111111", "Schneider|S987654321"), MigrationRun.query(install,
                "SELECT S.LASTNAME, C.INSURANCENR FROM ADDON_CORE.PATIENT P JOIN ADDON_CORE.PERSON S ON S.ID_PERSON = P.ID_PERSON "
                        + "JOIN ADDON_CORE.CARD C ON C.ID_CARD = P.ID_CARD WHERE S.LASTNAME <> 'Klein' ORDER BY 1, 2"));
    }

    @Test
    void patientWithoutAisNumberGetsTheOffsetPlusItsInternalNumber() throws Exception {
        // The internal number goes to PATIENT_AIS_GUID and the AIS id becomes offset plus number,
        // e.g. 5000000 + 77 = 5000077.
        assertEquals(List.of("77|5000077", "78|5000078"), MigrationRun.query(install,
                "SELECT PATIENT_AIS_GUID, ID_PATIENT_AIS FROM ADDON_CORE.PATIENT WHERE PATIENT_AIS_GUID IN ('77', '78') ORDER BY 1"));
    }
}
