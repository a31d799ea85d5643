/*
 * Creates one embedded Derby database for the whole class in @BeforeAll and then runs exports for
 * three BSNRs against it. tmp and install are static, so all tests share one installation and
 * database. Each test writes to its own export folder (out, sued or leer), so results never mix.
 * The numeric foreign keys count rows in insertion order from 1; for example, DOC-6's
 * ID_ORGANIZATION 2 is the second ORGANIZATION row, 987654300, and reordering the inserts changes
 * which row is meant.
 */
package com.cg.cgsw.dmp.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dao.DaoConnectionPool;
import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With /datasourceDAO_DERBY: the export reads the version-5 database at &lt;InstallDir&gt;/addon (embedded,
 * found through the registry). The database is made by the data layer stand-in and filled with JDBC:
 * practice 123456700 with DOC-1 and DOC-4 to export, DOC-2 deleted, DOC-3 not complete and old (skipped),
 * DOC-5 not complete and recent (an error); practice 987654300 with DOC-6; practice 555555500 without any.
 */
class DerbyExportTest {

    /**
     * Patient identifiers from patientIDs.json that the exported objects must carry.
     */
    private static final String HANSEN = "08f37807-43c5-4e98-b134-b1e33515944a";
    private static final String SCHNEIDER = "068ff34a-6b7a-4d37-a64e-15c851106dd2";
    /**
     * Attachment stored for every documentation; the exported file must equal it exactly.
     */
    private static final String KBV_XML = "<?xml version=\"1.0\"?><kbv/>";

    @TempDir
    static Path tmp;
    private static Path install;

    @BeforeAll
    static void createDatabase() throws Exception {
        install = TestInstallation.install(tmp);
        // Presses the first button of every dialog; the tests rely on this to continue past the
        // error warning.
        TestInstallation.answerDialogs(text -> null);
        // Points the embedded database at <install>/addon before the data layer is opened.
        DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED.setDatabasePath(install.resolve("addon").toString());
        // The instance is discarded; only its construction is needed.
        new DalHandler(DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED);
        try (Connection db = DaoConnectionPool.getInstance().getConnection()) {
            String organization = "ORGANIZATION (BSNR, NAME, VALIDITYUPTO)";
            insert(db, organization, "123456700", "Praxis Nord", Date.valueOf("1800-01-01"));
            insert(db, organization, "987654300", "Praxis Sued", Date.valueOf("1800-01-01"));
            insert(db, organization, "555555500", "Praxis Leer", Date.valueOf("1800-01-01"));
            // Six verification rows, one per documentation in the same order; DOC-2's row gets
            // deleteFlag "1".
            for (String deleteFlag : new String[] {"0", "1", "0", " ", "0", "0"}) {
                insert(db, "VERIFICATION (DELETEFLAG)", deleteFlag);
            }
            insert(db, "PERSON (LASTNAME, FIRSTNAME, BIRTHDAY)", "Hansen", "Peter", Date.valueOf("1958-03-14"));
            insert(db, "PERSON (LASTNAME, FIRSTNAME, BIRTHDAY)", "Schneider", "Erika", Date.valueOf("1965-09-23"));
            insert(db, "CARD (ID_IK, INSURANCENR)", "108310400", "M123456789");
            insert(db, "CARD (ID_IK, INSURANCENR)", "101575519", "S987654321");
            // Patient P1 uses card 1 and person 1, and P2 uses card 2 and person 2; the assertions
            // expect P1 as HANSEN and P2 as SCHNEIDER.
            insert(db, "PATIENT (ID_PATIENT, ID_CARD, ID_PERSON)", "P1", 1, 1);
            insert(db, "PATIENT (ID_PATIENT, ID_CARD, ID_PERSON)", "P2", 2, 2);
            insert(db, "MEDICALPERSON (ID_PHYSICIAN_AIS)", "ARZT-1");
            insert(db, "MEDICALPERSON (ID_PHYSICIAN_AIS)", "");
            // LANR rows for medical persons 1 and 2.
            insert(db, "LANR (ID_MEDICALPERSON, LANR)", 1, "111111101");
            insert(db, "LANR (ID_MEDICALPERSON, LANR)", 2, "222222201");
            String documentation = "DOCUMENTATION_SHORT (ID_DOCUMENTATION, ID_VERIFICATION, ID_ORGANIZATION, ID_PATIENT, "
                    + "ID_MEDICALPERSON, DMPCASE, CREATED, DISPATCHED, DOCUMENTATIONTYPE, RECALLINTERVALL, SIGNED, ID_DMPMODUL, DOCUMENTATIONSTATE)";
            // ID_DMPMODUL 3 is EDmpModule.KHK, so DOC-1 is exported as KHK/ED with a file name
            // ending in _KHK_ED.xml; its non-null SIGNED yields participationDeclarationSigned
            // true.
            insert(db, documentation, "DOC-1", 1, 1, "P1", 1, "0001", date("2024-01-10"), date("2024-01-12"), "ED", "quartalsweise",
                    date("2024-01-10"), 3, "COMPLETE");
            // Complete but bound to the deleted verification row, so it is not exported.
            insert(db, documentation, "DOC-2", 2, 1, "P1", 1, "0001", date("2024-04-10"), date("2024-04-12"), "VD", "quartalsweise",
                    date("2024-04-10"), 3, "COMPLETE");
            // Incomplete and old, so it is skipped without an error.
            insert(db, documentation, "DOC-3", 3, 1, "P1", 1, "0001", date("2020-01-10"), null, "VD", "quartalsweise", null, 3, "INCOMPLETE");
            // Module 1 is DM2; SIGNED is null, so participationDeclarationSigned is false.
            insert(db, documentation, "DOC-4", 4, 1, "P2", 2, "0002", date("2024-07-10"), date("2024-07-12"), "VD", "halbjaehrlich",
                    null, 1, "COMPLETE");
            // Created on the day the test runs, so the incomplete DOC-5 is always recent and
            // counts as an error, however late the test is run.
            insert(db, documentation, "DOC-5", 5, 1, "P2", 2, "0002", Date.valueOf(LocalDate.now()), null, "VD", "halbjaehrlich",
                    null, 1, "INCOMPLETE");
            // Organization 2 is 987654300, and module 5 is AB.
            insert(db, documentation, "DOC-6", 6, 2, "P1", 1, "0003", date("2024-02-01"), date("2024-02-02"), "ED", "quartalsweise",
                    date("2024-02-01"), 5, "COMPLETE");
            // One attachment per documentation, including those that are not exported.
            for (String id : new String[] {"DOC-1", "DOC-2", "DOC-3", "DOC-4", "DOC-5", "DOC-6"}) {
                insert(db, "DOCUMENTATION_ATTACHMENTS (ID_DOCUMENTATION, XMLKBVFILE)", id, KBV_XML.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static Date date(String text) {
        return Date.valueOf(text);
    }

    private static void insert(Connection db, String tableAndColumns, Object... values) throws Exception {
        // One placeholder per value: for 3 values "?, ".repeat(2) + "?" gives "?, ?, ?". With no
        // values the count would be -1, and repeat would throw.
        String sql = "INSERT INTO ADDON_CORE." + tableAndColumns + " VALUES (" + "?, ".repeat(values.length - 1) + "?)";
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // setNull needs a SQL type, so it is taken from the statement's parameter
                // metadata.
                if (values[i] == null) {
                    statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
                } else {
                    statement.setObject(i + 1, values[i]);
                }
            }
            statement.executeUpdate();
        }
    }

    /**
     * No AIS folder, because this source reads the database; the mapping file comes from the
     * shared installation.
     */
    private static ExportVariables variables(String exportDir, String bsnr) throws Exception {
        return new ExportVariables(Files.createDirectories(tmp.resolve(exportDir)).toString(), Set.of(bsnr),
                install.resolve("patientIDs.json").toString(), null, DataSource.DAO_DERBY);
    }

    /**
     * Keys the objects by documentationIdentifier; toMap throws on a duplicate key, so a
     * documentation exported twice fails the test.
     */
    private static Map<String, Map<String, Object>> byDocumentation(List<Map<String, Object>> exported) {
        return exported.stream().collect(Collectors.toMap(o -> (String) o.get("documentationIdentifier"), o -> o));
    }

    /**
     * Only the complete, not deleted documentations of the chosen practice are exported; the old incomplete one
     * is skipped, the recent incomplete one counts as the one error the user continues past.
     */
    @Test
    void exportsTheCompleteDocumentationsOfTheChosenPractice() throws Exception {
        ExportRun.Outcome outcome = ExportRun.throughTheDialog(variables("out", "123456700"));

        assertTrue(outcome.texts().contains("Status: Abgeschlossen"), outcome.texts());
        Map<String, Map<String, Object>> exported = byDocumentation(ExportRun.exportedObjects(tmp.resolve("out")));
        // Only DOC-1 and DOC-4 appear: DOC-2 is deleted, DOC-3 and DOC-5 are incomplete, and DOC-6
        // belongs to another practice.
        assertEquals(Set.of("DOC-1", "DOC-4"), exported.keySet());
        Map<String, Object> doc1 = exported.get("DOC-1");
        // kbvXmlFilePath is built from the BSNR, DMPCASE, creation date, module and type.
        assertEquals(List.of(HANSEN, "111111101", "ARZT-1", "KHK", "ED", true, "./kbv_xmls/123456700_0001_20240110_KHK_ED.xml"),
                Stream.of("patientIdentifier", "lanr", "practitionerIdentifier", "dmpModule", "documentationType",
                        "participationDeclarationSigned", "kbvXmlFilePath").map(doc1::get).toList());
        Map<String, Object> doc4 = exported.get("DOC-4");
        assertEquals(List.of(SCHNEIDER, "222222201", "DM2", false), Stream.of("patientIdentifier", "practitionerIdentifier",
                "dmpModule", "participationDeclarationSigned").map(doc4::get).toList());
        // One file for each of the two exported documentations.
        try (Stream<Path> files = Files.list(tmp.resolve("out/kbv_xmls"))) {
            assertEquals(2, files.count());
        }
        // The file content equals the stored attachment.
        assertEquals(KBV_XML, Files.readString(tmp.resolve("out").resolve((String) doc1.get("kbvXmlFilePath"))));
        // DOC-5: an error within the correction period; DOC-3: skipped, no error
        assertTrue(outcome.dialogs().get(0).startsWith("Warnmeldung: Es wurden 1 Fehler"), outcome.dialogs().toString());
        assertTrue(outcome.texts().contains("Schneider, Erika: _DM2_VD.xml enthält Fehler, ist aber noch innerhalb"), outcome.texts());
        assertTrue(outcome.texts().contains("Hansen, Peter: _KHK_VD.xml wurde übersprungen"), outcome.texts());
    }

    @Test
    void theChosenBsnrsMustExistAndLimitTheExportToTheirPractices() throws Exception {
        ExportReadyVerifier verifier = new ExportReadyVerifier(new DataAccessorFactory().getDataAccessor(DataSource.DAO_DERBY));
        // Neither 999999999 nor 12345 has an ORGANIZATION row; one unknown BSNR makes the whole
        // set fail.
        assertFalse(verifier.verifyBSNRs(Set.of("123456700", "999999999", "12345")));
        // Compared as a set because the cache order is not fixed.
        assertEquals(Set.of("999999999", "12345"), Set.copyOf(verifier.getInvalidBSNRsCache()));
        assertTrue(verifier.verifyBSNRs(Set.of("123456700", "987654300")));
        // A successful check clears the cache, so earlier failures are not kept.
        assertEquals(List.of(), verifier.getInvalidBSNRsCache());

        ExportRun.Outcome outcome = ExportRun.throughTheDialog(variables("sued", "987654300"));

        // DOC-6 is complete, so no warning appears.
        assertEquals(List.of(), outcome.dialogs());
        assertEquals(Set.of("DOC-6"), byDocumentation(ExportRun.exportedObjects(tmp.resolve("sued"))).keySet());
    }

    /** A practice without documentations: the run ends as a success with an empty list (no "/ by zero"). */
    @Test
    void aRunWithNothingToExportEndsWithSuccess() throws Exception {
        // 555555500 has an ORGANIZATION row but no documentations.
        ExportRun.Outcome outcome = ExportRun.throughTheDialog(variables("leer", "555555500"));

        assertEquals(List.of(), outcome.dialogs());
        assertTrue(outcome.texts().contains("Status: Abgeschlossen"), outcome.texts());
        // The export folder still receives a readable, empty object list.
        assertEquals(List.of(), ExportRun.exportedObjects(tmp.resolve("leer")));
    }
}
