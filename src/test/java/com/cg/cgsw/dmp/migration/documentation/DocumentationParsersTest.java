/*
 * Runs one migration of the copied test installation before all tests, then each test reads the
 * database through content, which joins every documentation's short row to its content rows.
 * assertContent only checks that expected rows are present, so other rows may exist. Because the
 * migration runs once for the class, the tests only read its result and their order does not
 * matter. The last test also calls the recertification date check directly on a new
 * DtoDocumentation, without the database.
 */
package com.cg.cgsw.dmp.migration.documentation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.MigrationRun;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module parsers after one migration of the test installation: each label of the
 * documentation files reaches its field in ADDON_CORE.DOCUMENTATION_CONTENT.
 */
class DocumentationParsersTest {

    @TempDir
    static Path tmp;

    static Path install;

    @BeforeAll
    static void migrate() throws Exception {
        install = TestInstallation.install(tmp);
        // Answers every dialog with null, so the migration runs without user input.
        TestInstallation.answerDialogs(text -> null);
        // The tests below rely on the documentation cases of this practice folder.
        MigrationRun.migrate(install.resolve("Praxis Nord"));
    }

    /** "case|entry=content" of the documentation of that module number and type. */
    private static List<String> content(int module, String type) throws Exception {
        // The SQL joins entry and content with "="; MigrationRun.query puts "|" between the two
        // columns, giving rows such as "AB-1001|anamnesisAb.fev1=78".
        return MigrationRun.query(install, "SELECT S.DMPCASE, C.ENTRY || '=' || C.CONTENT FROM ADDON_CORE.DOCUMENTATION_SHORT S "
                + "JOIN ADDON_CORE.DOCUMENTATION_CONTENT C ON C.ID_DOCUMENTATION = S.ID_DOCUMENTATION "
                + "WHERE S.ID_DMPMODUL = ? AND S.DOCUMENTATIONTYPE = ?", module, type);
    }

    private static void assertContent(int module, String type, String dmpCase, String... entries) throws Exception {
        // Reads the rows once and checks all entries against them.
        List<String> rows = content(module, type);
        for (String entry : entries) {
            // The message lists all rows of that module and type, so a failure shows what was
            // stored instead.
            assertTrue(rows.contains(dmpCase + "|" + entry), module + " " + type + ": " + entry + " in " + rows);
        }
    }

    @Test
    void eachModuleStoresItsLabelsInTheirFields() throws Exception {
        // Module ids and case prefixes pair up throughout this test: 5 with AB, 2 with BK, 6 with
        // COPD, 4 with DM1, 1 with DM2 and 3 with KHK.
        assertContent(5, "ED", "AB-1001", "anamnesisAb.fev1=78", "medicamentAb.inhalativeSteroideDM=true");
        assertContent(5, "VD", "AB-1001", "anamnesisAb.peakFlow=410");
        // Three different sections of the same BK documentation, so each parser section is
        // reached.
        assertContent(2, "ED", "BK-1002", "currentStateBk.PT1=true", "adjuvanteBk.caetTamoxifen=true",
                "anamnesisBk.therapySentinel=true");
        assertContent(2, "VD", "BK-1002", "therapyStateBkVd.sideEffectsMediumAffliction=true", "eventsBkVd.rezidivNo=true");
        // Not every value is a boolean: rezeptor keeps its text value "positiv".
        assertContent(2, "PNP", "BK-1002", "therapyOtherBkPnp.tumorTherapyLeftThoracicIrradiation=true",
                "currentStateBkPnp.rezeptor=positiv");
        assertContent(6, "ED", "COPD-1001", "anamnesisCopd.fev1=62", "relevantCopd.exazerbationQuantity=1");
        assertContent(4, "ED", "DM1-1002", "anamnesisDm1.hba1c=7.4", "anamnesisDm1.retinopathie=true");
        // anamnesisAll is a section shared across modules, checked here in the DM2 documentation.
        assertContent(1, "ED", "DM2-1001", "anamnesisDm2.hba1c=58", "medicamentDm2.metforminDm2Y=true",
                "anamnesisAll.smoker=Ja");
        assertContent(3, "VD", "KHK-1002", "anamnesisKhk.ldl=68", "medicamentKhk.betaKhkY=true");
    }

    /** In DM2 the foot-syndrome treatment and the referral are two questions, each with its own fields. */
    @Test
    void dm2FootSyndromeTreatmentIsNotStoredAsAReferral() throws Exception {
        // The foot-syndrome answer must land in its own field.
        assertContent(1, "VD", "DM2-1001", "treatmentplanDm2.footSyndromeNo=true");
        // It must not also appear as diabetesNo, the referral field. The query runs twice: once
        // for the check and once for the message.
        assertFalse(content(1, "VD").contains("DM2-1001|treatmentplanDm2.diabetesNo=true"), content(1, "VD").toString());
    }

    @Test
    void recertificationDateChoosesTheLabels() throws Exception {
        // KHK ED of 2020: the labels before 2021-04; KHK VD of 2024: the newer ones
        List<String> ed = content(3, "ED");
        // The 2020 ED still has the older education label.
        assertTrue(ed.contains("KHK-1002|educationKhk.hypertonieEducation=true"), ed.toString());
        // Matches any row containing the newer label, whatever its value, so the newer field is
        // absent from the old documentation.
        assertFalse(ed.stream().anyMatch(row -> row.contains("educationKhk.educationRec")), ed.toString());
        // The 2024 VD uses the newer labels in three sections.
        assertContent(3, "VD", "KHK-1002", "educationKhk.educationRec=Nein", "medicamentKhk.asdKhkModerate=true",
                "treatmentplanKhk.exerciseKhkYes=true");

        // the cut-off day counts, the day before not; without a creation date the signed date decides
        DtoDocumentation documentation = new DtoDocumentation();
        // Dates use the "yyyy.MM.dd" form with dots.
        documentation.getAdminState().setLatestCreated("2021.03.31");
        // One day before the cut-off day: older labels.
        assertFalse(NewRecertificationHelper.isKHK_2021_04(documentation));
        documentation.getAdminState().setLatestCreated("2021.04.01");
        // The cut-off day itself already counts as new.
        assertTrue(NewRecertificationHelper.isKHK_2021_04(documentation));
        // Empty creation date, so the signed date set next decides.
        documentation.getAdminState().setLatestCreated("");
        documentation.setSignedDate("2021.04.01");
        assertTrue(NewRecertificationHelper.isKHK_2021_04(documentation));
        documentation.setSignedDate("2021.03.31");
        // Signed one day before the cut-off: older labels again.
        assertFalse(NewRecertificationHelper.isKHK_2021_04(documentation));
    }
}
