package com.cg.cgsw.dmp.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDFinder;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDReader;
import com.cg.cgsw.dmp.export.patientuuids.PatientMappingJsonReader;
import com.cg.cgsw.dmp.export.records.CompositePatientKey;
import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.threading.Backlog;
import com.cg.cgsw.dmp.export.view.BSNRHelper;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.text.ParseException;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the export runs rest on: BSNR input, the patient mapping file, the export folder, the JSON file of a
 * verification run and the disk space shown to the user.
 */
class ExportRulesTest {

    private static final String PATIENT = "{\"PATIENTID\":\"uuid-1\",\"NACHNAME\":\"Hansen\",\"VORNAME\":\"Peter\","
            + "\"GEBURTSTAG\":\"1958-03-14\",\"VERSICHERUNGSIK\":\"108310400\",\"VERSICHERUNGSNUMMER\":\"M123456789\"}";

    @TempDir
    Path tmp;

    @Test
    void bsnrInputKeepsTheFirstNineDigitsOfEachEntry() {
        assertEquals(List.of("123456700", "987654300"),
                List.copyOf(BSNRHelper.getBSNRsFromString(" 987654300 ,123456700, 987654300")));
        assertEquals(Set.of(), BSNRHelper.getBSNRsFromString("  "));
        ExportVariables variables = new ExportVariables(null, null, null, null, DataSource.AIS_EXPORT_DATA)
                .withBSNRs(Set.of("BSNR 123456700-A", "1234567890", "12345"));
        assertEquals(List.of("123456700", "123456789"), List.copyOf(variables.bSNRs()));
        assertEquals("123456700, 987654300", BSNRHelper.formatBSNRsToString(new TreeSet<>(Set.of("123456700 - Praxis Nord", "987654300"))));
        // no BSNR chosen: all practices of the data source are shown
        assertEquals("123456700", BSNRHelper.getBSNRDisplayString(variables.withBSNRs(Set.of()),
                (source, activeOnly) -> List.of("123456700 - Praxis Nord")));
    }

    @Test
    void aMalformedPatientMappingFileIsRejectedAsAWhole() throws Exception {
        PatientIDReader reader = new PatientIDReader(new PatientMappingJsonReader());
        Path mapping = tmp.resolve("patientIDs.json");
        for (String bad : List.of(
                "[" + PATIENT + ",\n" + PATIENT.replace(",\"VERSICHERUNGSNUMMER\":\"M123456789\"", "") + "]", // missing key
                "[" + PATIENT.replace("\"VORNAME\":\"Peter\"", "\"VORNAME\":{\"x\":\"Peter\"}") + "]", // nested object
                PATIENT, // not an array
                "[" + PATIENT + ",\n" + PATIENT.replace("}", "") + "]", // last object not closed
                "[" + PATIENT.replace("1958-03-14", "14.03.1958") + "]")) { // birth date not yyyy-MM-dd
            Files.writeString(mapping, bad);
            assertThrows(ParseException.class, () -> reader.parseIDs(mapping), bad);
        }

        // keys in any case, unknown keys ignored; found through its folder
        Files.writeString(mapping, "[\n\t" + PATIENT.replace("PATIENTID", "patientId").replace("}", ",\"extra\":\"x\"}") + "\n]");
        PatientIDFinder finder = reader.parseIDs(tmp);
        assertEquals("uuid-1", finder.getPatientUUID(new CompositePatientKey("Hansen", "Peter", Date.valueOf("1958-03-14"),
                "108310400", "M123456789")));
        assertFalse(new ExportReadyVerifier(null).isValidPatientIDPath(tmp.resolve("missing/none.json").toString()));
    }

    @Test
    void theExportFolderMustBeAnExistingEmptyFolder() throws Exception {
        ExportViewController controller = new ExportViewController(null, new ExportReadyVerifier(null));
        Path empty = Files.createDirectory(tmp.resolve("empty"));
        Path used = Files.createDirectory(tmp.resolve("used"));
        Path file = Files.writeString(used.resolve("file.txt"), "x");

        assertTrue(controller.isValidExportDirectory(empty.toString()));
        assertFalse(controller.isValidExportDirectory(tmp.resolve("missing").toString()));
        assertFalse(controller.isValidExportDirectory(used.toString()));
        assertFalse(controller.isValidExportDirectory(file.toString()));
    }

    /** The verification run's writer removes only the file it created; a whitelisted file stays, other content is refused. */
    @Test
    void theVerificationWriterLeavesTheFolderAsItFoundIt() throws Exception {
        Path empty = Files.createDirectory(tmp.resolve("empty"));
        new JsonWriter(empty, JsonWriter.DEFAULT_EXPORT_FILE_NAME, true).append("[\n").close();
        assertFalse(Files.exists(empty.resolve(JsonWriter.DEFAULT_EXPORT_FILE_NAME)));

        Path kept = Files.writeString(tmp.resolve(JsonWriter.DEFAULT_EXPORT_FILE_NAME), "[\n");
        new JsonWriter(tmp, JsonWriter.DEFAULT_EXPORT_FILE_NAME, true).close();
        assertEquals("[\n", Files.readString(kept));

        Files.writeString(kept, "[\n{}");
        assertThrows(IOException.class, () -> new JsonWriter(tmp, JsonWriter.DEFAULT_EXPORT_FILE_NAME, true));
        assertEquals("[\n{}", Files.readString(kept));
    }

    /**
     * The result processor stops once the backlog says it is finished. A result queued by the submitting thread
     * while the processor was between its two checks (queue empty, then workers terminated) must not be lost.
     */
    @Test
    void aResultQueuedWhileTheBacklogIsCheckedIsNotLost() throws Exception {
        ExecutorService workers = Executors.newSingleThreadExecutor();
        Queue<Future<ExportResult>> futures = new ConcurrentLinkedQueue<>() {
            private boolean first = true;

            @Override
            public boolean isEmpty() {
                boolean empty = super.isEmpty();
                if (first) {
                    // meanwhile the submitting thread queues the last result and wraps up; the workers end
                    first = false;
                    add(CompletableFuture.completedFuture(new ExportResult(false, "DOC-1", "", "", "{}")));
                    workers.shutdown();
                }
                return empty;
            }
        };
        Backlog backlog = new Backlog(workers, futures, 10, false);

        assertFalse(backlog.isFinished(), "finished with a result still queued");
    }

    /** The KBV file path is a JSON string, so a backslash separator is escaped. */
    @Test
    void theKbvFilePathIsAValidJsonString() {
        Date day = Date.valueOf("2024-01-15");
        FullExportData data = FullExportData.builder().tenantIdentifier("t").orgUnitIdentifier("o").lanr("1")
                .bsnr("123456700").patientIdentifier("p").practitionerIdentifier("d").documentationIdentifier("x")
                .dmpCase("c").created(day).dispatched(day).recallInterval("q").kbvXML("<x/>")
                .dmpModuleType(EDmpModuleType.DM2_VD).build();
        assertTrue(data.toImportableJson("kbv_xmls\\a.xml").contains("kbv_xmls\\\\a.xml\","), "backslash escaped");
    }

    /** Sizes are bytes; the last shown unit is rounded up when lower units are cut off. */
    @Test
    void diskSpaceIsShownInBytesWithTheLastUnitRoundedUp() {
        DiskChecker checker = new DiskChecker();
        long size = (1L << 30) + 5 * 1024;
        assertEquals("1GB 6KB", checker.prettyStringOf(size + 1, 2));
        assertEquals("1GB 5KB", checker.prettyStringOf(size, 2));
        assertEquals("1GB 5KB", checker.prettyStringOf(size, DiskChecker.FULL_PRECISION));
        assertEquals("0B", checker.prettyStringOf(0, 2));
    }
}
