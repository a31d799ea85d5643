/*
 * Runs the AIS export against a fresh copy of the test installation in each test and checks the
 * written objects and KBV XML files. Each test builds ExportVariables for the "Praxis Nord" folder
 * and one BSNR, runs it through ExportRun.throughTheDialog, and reads the results back with
 * ExportRun.exportedObjects. Some tests first edit the copied mapping or XML files to create a
 * missing patient or a second practice. A background answerer replies to "Warnmeldung" dialogs
 * with answerToWarning and presses the first button elsewhere, so a test that changes the answer
 * must restore "Fortfahren".
 */
package com.cg.cgsw.dmp.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With /datasourceAIS_EXPORT_DATA: the export of a practice folder (DMPConvert, VersandArchiv)
 * through ExportView, ExportViewController, DMPExportManagerTask and the AIS accessor.
 */
class AisExportTest {

    /**
     * Patient identifiers in patientIDs.json: HANSEN has 6 of the 13 documentations, so SCHNEIDER,
     * the only other patient, has 7.
     */
    private static final String HANSEN = "08f37807-43c5-4e98-b134-b1e33515944a";
    private static final String SCHNEIDER = "068ff34a-6b7a-4d37-a64e-15c851106dd2";

    /** Answer to the warning after a verification run with errors ("Fortfahren" or "Abbrechen"). */
    private static volatile String answerToWarning = "Fortfahren";

    /**
     * A new folder for each test, so every test may edit its own installation copy freely.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void answerDialogs() {
        // Registered once for the class; the answerer thread reads answerToWarning at each dialog,
        // which is why that field is volatile.
        TestInstallation.answerDialogs(text -> text.startsWith("Warnmeldung") ? answerToWarning : null);
    }

    /**
     * Creates the export folder if needed and limits the export to BSNR 123456700, using the
     * copied mapping file and practice folder.
     */
    private ExportVariables variables(Path install, Path exportDir) throws Exception {
        return new ExportVariables(Files.createDirectories(exportDir).toString(), Set.of("123456700"),
                install.resolve("patientIDs.json").toString(), install.resolve("Praxis Nord").toString(), DataSource.AIS_EXPORT_DATA);
    }

    @Test
    void exportsTheThirteenDocumentationsOfThePracticeFolder() throws Exception {
        Path install = TestInstallation.install(tmp);
        Path out = tmp.resolve("out");

        ExportRun.Outcome outcome = ExportRun.throughTheDialog(variables(install, out));

        assertTrue(outcome.texts().contains("Status: Abgeschlossen"), outcome.texts());
        // An empty list means no dialog had to be answered, so the run raised no warning.
        assertEquals(List.of(), outcome.dialogs());
        assertTrue(outcome.texts().contains("Es wurden erfolgreich 13 Einträge exportiert."), outcome.texts());
        List<Map<String, Object>> exported = ExportRun.exportedObjects(out);
        // 13 = 6 documentations for HANSEN + 7 for SCHNEIDER.
        assertEquals(13, exported.size());
        assertEquals(Set.of(HANSEN, SCHNEIDER), exported.stream().map(o -> o.get("patientIdentifier")).collect(Collectors.toSet()));
        assertEquals(6, exported.stream().filter(o -> HANSEN.equals(o.get("patientIdentifier"))).count());
        assertTrue(exported.stream().allMatch(o -> "123456700".equals(o.get("bsnr"))), exported.toString());
        // Exactly one KBV XML file per exported object.
        try (Stream<Path> files = Files.list(out.resolve("kbv_xmls"))) {
            assertEquals(13, files.count());
        }
        for (Map<String, Object> object : exported) {
            // kbvXmlFilePath is relative to the export folder; resolving it must give an existing
            // file that contains markup.
            Path kbvXml = out.resolve((String) object.get("kbvXmlFilePath"));
            assertTrue(Files.readString(kbvXml).contains("<"), kbvXml.toString());
        }
    }

    /**
     * A patient missing from patientIDs.json: each of its documentations is an error named in the details
     * and is not exported. Declining after the verification run leaves the export folder empty, so the same
     * folder is accepted again.
     */
    @Test
    void aPatientMissingFromTheMappingFileIsReportedAndNotExported() throws Exception {
        Path install = TestInstallation.install(tmp);
        Path mapping = install.resolve("patientIDs.json");
        // Removes every mapping line that mentions Schneider, so each of SCHNEIDER's 7
        // documentations fails.
        Files.write(mapping, Files.readAllLines(mapping).stream().filter(line -> !line.contains("Schneider")).toList());
        Path out = tmp.resolve("out");
        ExportVariables variables = variables(install, out);

        // Declines the first run, then restores the default before any assertion, so a failing
        // check cannot leave later runs declining.
        answerToWarning = "Abbrechen";
        ExportRun.Outcome declined = ExportRun.throughTheDialog(variables);
        answerToWarning = "Fortfahren";
        // 7 errors = 13 documentations minus HANSEN's 6.
        assertTrue(declined.dialogs().get(0).startsWith("Warnmeldung: Es wurden 7 Fehler"), declined.dialogs().toString());
        // The declined run must leave nothing at all in the export folder.
        try (Stream<Path> files = Files.list(out)) {
            assertEquals(List.of(), files.toList());
        }
        // The controller is built with null arguments only to check the folder; the still-empty
        // folder must pass as a valid export target.
        assertTrue(new ExportViewController(null, new ExportReadyVerifier(null)).isValidExportDirectory(out.toString()));

        // The accepting run reuses the same variables and therefore the same folder.
        ExportRun.Outcome exported = ExportRun.throughTheDialog(variables);

        assertTrue(exported.texts().contains("Schneider, Erika (1965-09-23)") && exported.texts().contains("fehlgeschlagen"),
                exported.texts());
        // Index 0 is the error warning and index 1 the closing message.
        assertTrue(exported.dialogs().get(1).startsWith("Export mit zu erwartenden Fehlern abgeschlossen"), exported.dialogs().toString());
        List<Map<String, Object>> objects = ExportRun.exportedObjects(out);
        // Only HANSEN's 6 documentations remain.
        assertEquals(6, objects.size());
        assertTrue(objects.stream().allMatch(o -> HANSEN.equals(o.get("patientIdentifier"))), objects.toString());
    }

    /**
     * A second practice in the folder: choosing one BSNR exports only the documentations of its patients.
     */
    @Test
    void theChosenBsnrLimitsTheExportToItsPractice() throws Exception {
        Path install = TestInstallation.install(tmp);
        Path convert = install.resolve("Praxis Nord/DMPConvert");
        // The file is read and written in the same ISO-8859-1 charset, so all other bytes stay
        // unchanged.
        String praxisData = Files.readString(convert.resolve("PraxisData.xml"), StandardCharsets.ISO_8859_1);
        // Cuts the first PRAXIS element including its closing tag; 9 is the length of "</PRAXIS>".
        String practice = praxisData.substring(praxisData.indexOf("<PRAXIS>"), praxisData.indexOf("</PRAXIS>") + 9);
        // Appends a copy with BSNR 987654300 before the list end, giving the folder two practices.
        Files.writeString(convert.resolve("PraxisData.xml"), praxisData.replace("</PRAXIS_LISTE>",
                practice.replace("123456700", "987654300") + "</PRAXIS_LISTE>"), StandardCharsets.ISO_8859_1);
        String patientData = Files.readString(convert.resolve("PatientData.xml"), StandardCharsets.ISO_8859_1);
        // Moves the patient with AIS_PAT_NUM 1002 to the new practice; since only HANSEN is
        // expected afterwards, that record is SCHNEIDER's.
        Files.writeString(convert.resolve("PatientData.xml"), patientData.replace("<BSNR>123456700</BSNR><AIS_PAT_NUM>1002",
                "<BSNR>987654300</BSNR><AIS_PAT_NUM>1002"), StandardCharsets.ISO_8859_1);
        Path out = tmp.resolve("out");

        // The outcome is not checked here; only the exported patients matter.
        ExportRun.throughTheDialog(variables(install, out));

        List<Map<String, Object>> exported = ExportRun.exportedObjects(out);
        assertEquals(Set.of(HANSEN), exported.stream().map(o -> o.get("patientIdentifier")).collect(Collectors.toSet()));
    }

    /** Leaving the AIS folder field (focus lost) reloads the practice data of the newly entered folder. */
    @Test
    void leavingTheAisFolderFieldLoadsThatFoldersPracticeData() throws Exception {
        Path install = TestInstallation.install(tmp);
        // A copy of the practice folder renamed to Praxis Ost, so a reload is visible through the
        // name alone.
        Path other = tmp.resolve("other/Praxis Ost");
        TestInstallation.copy(install.resolve("Praxis Nord"), other);
        Path praxisData = other.resolve("DMPConvert/PraxisData.xml");
        Files.writeString(praxisData, Files.readString(praxisData, StandardCharsets.ISO_8859_1)
                .replace(">Praxis Nord<", ">Praxis Ost<"), StandardCharsets.ISO_8859_1);
        // Built with the real AIS accessor, because the practice list is read through the
        // verifier.
        ExportViewController controller = new ExportViewController(null,
                new ExportReadyVerifier(new DataAccessorFactory().getDataAccessor(DataSource.AIS_EXPORT_DATA)));
        ExportVariables variables = variables(install, tmp.resolve("out"));
        // A one-element array lets the lambda on the event thread hand the view back to the test.
        ExportView[] view = new ExportView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new ExportView(null, controller, variables);
            controller.setView(view[0]);
        });
        // Baseline before the field changes.
        assertEquals(List.of("123456700 - Praxis Nord"), controller.getAvailableBSNRsAndPracticeNames(DataSource.AIS_EXPORT_DATA, true));

        SwingUtilities.invokeAndWait(() -> {
            JTextField aisFolder = ExportRun.all(view[0], JTextField.class).stream()
                    .filter(f -> f.getToolTipText() != null && f.getToolTipText().contains("AIS Exportdaten")).findFirst().orElseThrow();
            aisFolder.setText(other.toString());
            // Calls focusLost directly on the program's own listeners, skipping Swing's, instead
            // of moving real focus.
            for (FocusListener listener : aisFolder.getFocusListeners()) {
                if (listener.getClass().getName().startsWith("com.cg.")) {
                    listener.focusLost(new FocusEvent(aisFolder, FocusEvent.FOCUS_LOST));
                }
            }
            // Disposed in the same event-thread task, after the reload has run.
            view[0].dispose();
        });

        // Same BSNR but the new name, which proves the other folder's PraxisData.xml was read.
        assertEquals(List.of("123456700 - Praxis Ost"), controller.getAvailableBSNRsAndPracticeNames(DataSource.AIS_EXPORT_DATA, true));
    }
}
