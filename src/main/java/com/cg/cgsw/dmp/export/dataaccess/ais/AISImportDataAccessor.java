/*
 * Reads an AIS import folder and turns each patient's DMP documentations into export rows, and
 * turns those rows back into FullExportData for the exporter. preRunSetup, or onVariablesUpdated
 * with a changed import path, must run first, because it sets basePath and the extractors that
 * every later call reads. submitDataToWorkers walks the patient elements on a bounded thread pool
 * and reads each patient's converted XML. It packs every documentation into an Object[] laid out
 * by AISDataIndex and hands it to the Backlog as a DMPExportTask. Per-patient or per-document
 * failures become completed ExportResult futures with a message rather than aborting the run, and
 * convertToExportableData later validates and casts the same array layout.
 */
package com.cg.cgsw.dmp.export.dataaccess.ais;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.OldInvalidDocumentationException;
import com.cg.cgsw.dmp.export.dataaccess.UIResponsive;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDFinder;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDReader;
import com.cg.cgsw.dmp.export.patientuuids.PatientMappingJsonReader;
import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.threading.Backlog;
import com.cg.cgsw.dmp.export.threading.DMPExportTask;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.xml.IXmlHandler;
import com.cg.cgsw.utilities.xml.XmlException;
import com.cg.cgsw.utilities.xml.XmlHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Date;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Zugriffsklasse für den AIS-Export.
 */
public class AISImportDataAccessor extends DataAccessor implements UIResponsive {

    // Ordnernamen für die konvertierten Fall-XMLs und die Versandarchive
    private static final String FOLDER_DMP_CONVERT = "DMPConvert";
    /**
     * Both folders are resolved against basePath: the convert folder holds one <patientNumber>.xml
     * per patient, read in loadLevelOneElement, and the archive folder is handed to
     * LevelOneDataExtractor during initialisation.
     */
    private static final String FOLDER_ARCHIVE = "VersandArchiv";

    // Maximale Anzahl an Threads
    private static final int DEFAULT_THREAD_LIMIT = 64;

    // Gültige Dokumentationsstati
    private static final List<String> VALID_STATES = Arrays.asList("COMPLETE", null);

    /**
     * Index der einzelnen Felder im Datenarray einer Dokumentation für den Export.
     */
    public enum AISDataIndex {
        /**
         * Indices run 0 to 16 without gaps, so values().length (17) is both the size of every data
         * array and the length checked during conversion; a new constant must take the next free
         * index to keep that true.
         */
        ORG_UNIT_ID(0),
        LANR(1),
        BSNR(2),
        PAT_ID(3),
        PRACTIITIONER_ID(4),
        DOCUMENTATION_ID(5),
        DMP_CASE(6),
        CREATED_AT(7),
        DISPATCHED_AT(8),
        RECALL_INTERVAL(9),
        KBV_XML(10),
        PARTICIPATING_DECLARATION(11),
        DMP_MODULE_TYPE(12),
        DOCUMENTATION_STATE(13),
        NAME(14),
        FIRST_NAME(15),
        BIRTHDATE(16);

        /**
         * Lombok generates getIndex(), which every array access in this class goes through.
         */
        @Getter
        private final int index;

        AISDataIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Starts as an all-null record, so the first onVariablesUpdated call with a non-null import
     * path differs from it and triggers initialisation.
     */
    private ExportVariables variablesCache = new ExportVariables(null, null, null, null, null);

    /**
     * Maps the patient key from the patient XML to the UUID stored under PAT_ID.
     */
    @NonNull
    private final PatientIDFinder patientIDFinder;

    /**
     * Each pool thread gets its own handler because loadLevelOneElement runs concurrently on
     * several threads; remove() at the end of a submission clears only the submitting thread's
     * instance.
     */
    private final ThreadLocal<IXmlHandler> threadLocalXmlHandler = ThreadLocal.withInitial(XmlHandler::new);

    /**
     * Keyed by the content of the BSNR set, so an equal set built elsewhere hits the same entry;
     * an entry is only replaced when forceRead is true.
     */
    private final Map<Set<String>, Long> totalEstimatedWorkCache = new HashMap<>();

    /**
     * Null until initBasePathsAndXMLs runs; loadLevelOneElement resolves patient files against it.
     */
    private Path basePath;

    private final PraxisDataHandler praxisDataHandler = new PraxisDataHandler();
    private final PatientDataExtractor patientDataExtractor = new PatientDataExtractor();

    /**
     * Both are rebuilt on every initialisation; the physician extractor wraps the praxis handler
     * and this extractor, so it must be created after them.
     */
    private LevelOneDataExtractor levelOneDataExtractor;
    private PhysicianIdExtractor physicianIdExtractor;

    public AISImportDataAccessor(@NonNull PatientIDFinder patientIDFinder) {
        this.patientIDFinder = patientIDFinder;
    }

    /**
     * Returns true only if every queued patient finished within the wait time; returns false on
     * timeout or interruption and wraps any other failure in a DataAccessException.
     */
    @Override
    public boolean submitDataToWorkers(@NonNull Backlog backlog, @NonNull ExportVariables exportVariables)
            throws DataAccessException {

        List<Element> patientElements = patientDataExtractor.getPatientElements();

        // Twice the core count with a floor of two, e.g. 4 cores give 8 threads and a queue
        // capacity of 16.
        int parallelism = Math.max(2, 2 * Runtime.getRuntime().availableProcessors());

        BlockingQueue<Runnable> boundedQueue = new ArrayBlockingQueue<>(parallelism * 2); // etwas Puffer

        // With CallerRunsPolicy, once all threads are busy and the queue is full the submitting
        // thread runs the patient itself, which throttles the loop instead of rejecting work.
        ExecutorService preparationExecutor = new ThreadPoolExecutor(
                parallelism,
                parallelism,
                0L,
                TimeUnit.MILLISECONDS,
                boundedQueue,
                new ThreadPoolExecutor.CallerRunsPolicy()
        );

        try {
            for (Element patientElement : patientElements) {

                // Only the patients of the chosen practices are exported; no BSNR chosen means all.
                if (!exportVariables.bSNRs().isEmpty()
                        && !exportVariables.bSNRs().contains(patientDataExtractor.getBSNR(patientElement))) {
                    continue;
                }

                // Interruption is only checked between submissions, so a patient already running
                // or queued is not cut short here.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Data submission was cancelled.");
                }

                // Restoring the flag matters under CallerRunsPolicy: if the task ran on the
                // submitting thread, the check above sees the interrupt on the next iteration and
                // stops the loop.
                preparationExecutor.execute(() -> {
                    try {
                        processPatientElement(backlog, patientElement);
                    }
                    catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }

            // shutdown lets queued patients finish; awaitTermination then waits up to three hours
            // for them.
            preparationExecutor.shutdown();

            if (!preparationExecutor.awaitTermination(3, TimeUnit.HOURS)) {
                Logger.getInstance().warn(this, "Preparation executor did not terminate in time.");
                return false;
            }

            return true;
        }
        catch (InterruptedException e) {
            Logger.getInstance().info(this, "Data submission thread was interrupted.");
            Thread.currentThread().interrupt();

            return false;
        }
        catch (Exception e) {
            Logger.getInstance().error(this, "Unexpected error during data submission to workers.", e);
            throw new DataAccessException("Unerwarteter Fehler beim Übermitteln der Daten an die Arbeiterthreads:\n" + e.getMessage(), e);
        }
        finally {
            // Runs on every exit path; after a clean termination it does nothing, otherwise it
            // interrupts any patients still running.
            preparationExecutor.shutdownNow();

            threadLocalXmlHandler.remove();
            // The backlog is wrapped up even after a timeout, interruption or error, so its
            // consumer is always told that no more tasks follow.
            backlog.wrapUp();
        }
    }

    /**
     * The patient number is the file name of the converted XML, so a patient without one gets a
     * placeholder result and its cases are never read.
     */
    private void processPatientElement(@NonNull Backlog backlog, @NonNull Element patientElement) throws InterruptedException {

        // Patientennummer extrahieren
        String patientNumber = patientDataExtractor.getPatientNumber(patientElement);

        if (patientNumber == null || patientNumber.isBlank()) {
            backlog.addFutureDirectly(handleMissingID(patientElement));
            return;
        }

        try {
            submitAllDocumentationsForPatient(backlog, patientElement);
        }
        catch (InterruptedException ix) {
            // Without this clause the generic Exception handler below would swallow the
            // interruption and record it as a patient error.
            throw ix; // Wir müssen das Interrupted Exception ganz hoch schicken
        }
        catch (XmlException e) {
            Logger.getInstance().error(this, "XML error processing patient: " + patientDataExtractor.getDisplayName(patientElement), e);

            String errorMessage = e.getLocalizedMessage();
            // XmlException may carry its message only on the wrapped exception; if both are null
            // the text "null" ends up in the message.
            if (errorMessage == null && e.getException() != null) {
                errorMessage = e.getException().getLocalizedMessage();
            }

            handleNonBreakingException(backlog, patientElement,
                    "Fehler beim Verarbeiten der XML Daten für Patient / Patientin " + patientDataExtractor.getDisplayName(patientElement)
                            + ": " + errorMessage);
        }
        catch (Exception e) {
            // Any other failure ends processing for the whole patient, so documents after the
            // failing one are not submitted.
            Logger.getInstance().error(this, "Unexpected error processing patient: " + patientDataExtractor.getDisplayName(patientElement), e);
            handleNonBreakingException(backlog, patientElement,
                    "Unerwarteter Fehler beim Verarbeiten des Patienten / der Patientin " + patientDataExtractor.getDisplayName(patientElement)
                            + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Deduplicates the case list by case number and module, then submits the archived documents of
     * each distinct pair.
     */
    private void submitAllDocumentationsForPatient(@NonNull Backlog backlog, @NonNull Element patientElement) throws InterruptedException {
        // Alle Fälle holen, die irgendwie nutzbare Dokumentationen enthalten
        List<Element> caseListElements = patientDataExtractor.getCaseListElements(patientElement);

        // Fälle durchgehen und Dokumentationen auf Korrektheit prüfen
        // Korrekte Dokumentationen zur Export-Warteschlange hinzufügen
        Set<CaseAndModule> processedCases = new HashSet<>();
        for (Element caseElement : caseListElements) {

            // Name des Falles und des Moduls des aktuellen Falles auslesen
            String caseNumber = patientDataExtractor.getCaseNumber(caseElement);
            EDmpModule module = patientDataExtractor.getModule(caseElement);


            // The record compares both fields, so two case elements with the same case number and
            // module count as one and the second is skipped.
            CaseAndModule caseAndModule = new CaseAndModule(caseNumber, module);
            // Wenn die Dokumentationen für diesen Fall und dieses Modul schon verarbeitet wurden, überspringe den Fall
            if (!processedCases.add(caseAndModule)) {
                continue;
            }

            // Dokumentationen auf dem Archiv einlesen
            Element levelOneElement = loadLevelOneElement(patientElement);
            // The converted patient file is read again for each distinct case before its documents
            // are looked up by module and case number.
            List<Element> documentListElements = levelOneDataExtractor.getAllDocumentsOfType(levelOneElement, module, caseNumber);

            submitAllDocumentationsForCase(backlog, patientElement, documentListElements, caseAndModule.moduleType());
        }
    }

    /**
     * Builds one export task per document; a missing praxis entry or an unreadable dispatch file
     * records an error for that document and the loop goes on with the next one.
     */
    private void submitAllDocumentationsForCase(@NonNull Backlog backlog, @NonNull Element patientElement,
                                                List<Element> documentListElements, EDmpModule module)
            throws InterruptedException {
        for (Element docElement : documentListElements) {
            try {

                // Praxisdaten, um die entsprechende Praxis zu finden
                String bsnr = patientDataExtractor.getBSNR(patientElement);
                // The BSNR comes from the patient, so every document of the patient resolves to
                // the same practice element.
                Element praxisDataElement = praxisDataHandler.getPraxisElementByBSNR(bsnr);

                // The module number as text is passed on to getModuleType to derive the
                // DMP_MODULE_TYPE value.
                String dmpArtNum = String.valueOf(module.getModuleNumber());

                // Patientendaten laden
                Object[] data = getPatientDataForExport(patientElement, docElement, praxisDataElement, dmpArtNum);

                // Exporttask hinzufügen
                DMPExportTask task = new DMPExportTask(data);
                // Other exceptions, and InterruptedException from the backlog, are not caught here
                // and leave the loop, ending the patient in processPatientElement.
                backlog.submitTask(task);
            }
            catch (NoSuchElementException ex) {
                Logger.getInstance().error(this,
                        "Could not find praxis data for patient: " + patientDataExtractor.getDisplayName(patientElement), ex);
                handleNonBreakingException(backlog, patientElement,
                        "Fehlende Daten für Patient gefunden! Patient: " + patientDataExtractor.getDisplayName(patientElement)
                                + ". Fehlende Daten: " + ex.getLocalizedMessage());
            }
            catch (IOException e) {
                handleNonBreakingException(backlog, patientElement,
                        "Fehler beim Lesen der Versanddatei. Patient: " + patientDataExtractor.getDisplayName(patientElement)
                                + ". Fehler: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Erzeugt einen ExportResult mit einer Fehlermeldung und fügt diese zur Backlog hinzu.
     *
     * @param backlog        Backlog
     * @param patientElement Patientendaten
     * @param errorMessage   Fehlermeldung für das ExportResult
     */
    private void handleNonBreakingException(@NonNull Backlog backlog, @NonNull Element patientElement, @NonNull String errorMessage) throws InterruptedException {
        // The patient number stands in the result's ID position, since no documentation ID is
        // known at this point.
        String docID = patientDataExtractor.getPatientNumber(patientElement);
        String displayName = patientDataExtractor.getDisplayName(patientElement);

        backlog.addFutureDirectly(CompletableFuture.completedFuture(
                new ExportResult(true, docID, displayName, errorMessage, "")));
    }

    /**
     * The value types here must match the casts in convertToExportableData and tryGetDisplayName:
     * Date for the two timestamps, Boolean for the declaration flag, EDmpModuleType for the module
     * type and String elsewhere, including the birth date.
     */
    private Object[] getPatientDataForExport(@NonNull Element patientElement, @NonNull Element docElement, @NonNull Element praxisDataElement,
                                             @NonNull String dmpArtNum)
            throws IOException {
        // Sized from the enum, so any slot not filled below stays null.
        Object[] data = new Object[AISDataIndex.values().length];

        // ORG_UNIT_ID & BSNR
        String bsnr = patientDataExtractor.getBSNR(patientElement);
        // The BSNR is stored under both ORG_UNIT_ID and BSNR; during conversion ORG_UNIT_ID feeds
        // both the tenant and the org unit identifier.
        data[AISDataIndex.ORG_UNIT_ID.getIndex()] = bsnr;

        // LANR - Arztnr.
        String lanr = levelOneDataExtractor.getLANR(docElement);
        data[AISDataIndex.LANR.getIndex()] = lanr;

        data[AISDataIndex.BSNR.getIndex()] = bsnr;

        // PAT_ID
        data[AISDataIndex.PAT_ID.getIndex()] = patientIDFinder.getPatientUUID(patientDataExtractor.getPatientKey(patientElement));

        // PRACTIITIONER_ID - ID des Arztes
        data[AISDataIndex.PRACTIITIONER_ID.getIndex()] = physicianIdExtractor.extractPhysicianId(praxisDataElement, docElement);

        // DOCUMENTATION_ID
        data[AISDataIndex.DOCUMENTATION_ID.getIndex()] = levelOneDataExtractor.getDocumentationID(docElement);

        // DMP_CASE
        data[AISDataIndex.DMP_CASE.getIndex()] = levelOneDataExtractor.getCaseNumber(docElement);

        // CREATED_AT
        data[AISDataIndex.CREATED_AT.getIndex()] = levelOneDataExtractor.getCreatedDate(docElement);

        // DISPATCHED_AT
        data[AISDataIndex.DISPATCHED_AT.getIndex()] = levelOneDataExtractor.getDispatchedDate(docElement);

        // RECALL_INTERVAL
        data[AISDataIndex.RECALL_INTERVAL.getIndex()] = levelOneDataExtractor.getRecallInterval(docElement);

        // KBV_XML
        data[AISDataIndex.KBV_XML.getIndex()] = levelOneDataExtractor.getDispatchedFileContent(docElement);

        // PARTICIPATING_DECLARATION
        data[AISDataIndex.PARTICIPATING_DECLARATION.getIndex()] = levelOneDataExtractor.serviceTMRExists(docElement);

        // DMP_MODULE_TYPE
        data[AISDataIndex.DMP_MODULE_TYPE.getIndex()] = levelOneDataExtractor.getModuleType(docElement, dmpArtNum);

        // DOCUMENTATION_STATE
        data[AISDataIndex.DOCUMENTATION_STATE.getIndex()] = levelOneDataExtractor.getDocumentationState(docElement);

        // NAME - Nachname
        data[AISDataIndex.NAME.getIndex()] = patientDataExtractor.getLastName(patientElement);

        // FIRST_NAME - Vorname
        data[AISDataIndex.FIRST_NAME.getIndex()] = patientDataExtractor.getFirstName(patientElement);

        // BIRTHDATE - Geburtsdatum
        data[AISDataIndex.BIRTHDATE.getIndex()] = patientDataExtractor.getBirthDateString(patientElement);

        return data;
    }

    /**
     * For basePath /data/ais and patient number 123 this reads /data/ais/DMPConvert/123.xml with
     * the calling thread's own XML handler and returns its root element.
     */
    private Element loadLevelOneElement(@NonNull Element patientElement) {
        // Pfad zur XML Datei, die abschließenden Versanddateien enthält
        String patientNumber = patientDataExtractor.getPatientNumber(patientElement);

        Path caseXML = basePath.resolve(FOLDER_DMP_CONVERT).resolve(patientNumber + ".xml");

        // Versanddatei lesen
        IXmlHandler xmlHandler = threadLocalXmlHandler.get();
        Document caseDocument = xmlHandler.readDocument(caseXML.toFile());
        return xmlHandler.readRootElement(caseDocument);
    }

    // "Fehler" bei fehlender Patientennummer
    private Future<ExportResult> handleMissingID(Element patientElement) {
        // Es gibt leider Patienten ohne ID
        String docID = "[KEINE_PATIENTENNUMMER]";
        // An already-completed future lets the Backlog collect the error without running any
        // export task.
        String displayName = patientDataExtractor.getDisplayName(patientElement);
        String errorMessage = "Patient ohne Patientennummer gefunden! Name: " + displayName;

        return CompletableFuture.completedFuture(
                new ExportResult(true, docID, displayName, errorMessage, ""));
    }

    /**
     * Fixed at 64 and independent of the pool size that submitDataToWorkers derives from the core
     * count.
     */
    @Override
    public int getMultiThreadLimit() {
        return DEFAULT_THREAD_LIMIT;
    }

    /**
     * Checks the array length and documentation state, then casts each slot into the builder; a
     * wrong type or a NullPointerException while building becomes an IllegalArgumentException,
     * while OldInvalidDocumentationException from the state check passes straight through.
     */
    @Override
    @NonNull
    public FullExportData convertToExportableData(@NonNull Object[] data)
            throws IllegalArgumentException, OldInvalidDocumentationException {
        try {
            // Daten validieren
            if (data.length != AISDataIndex.values().length) {
                Logger.getInstance().error(this, "Data array length does not match expected length. "
                        + "Expected: " + AISDataIndex.values().length + ", Actual: " + data.length);

                throw new IllegalArgumentException("AIS Import Daten sind unvollständig.");
            }

            verifyDocumentationState(data);

            // Daten umwandeln
            FullExportData.FullExportDataBuilder builder = FullExportData.builder();

            // NAME, FIRST_NAME, BIRTHDATE and DOCUMENTATION_STATE are not copied; they only serve
            // display names and the state check.
            builder.tenantIdentifier((String) data[AISDataIndex.ORG_UNIT_ID.getIndex()]);
            builder.orgUnitIdentifier((String) data[AISDataIndex.ORG_UNIT_ID.getIndex()]);
            builder.lanr((String) data[AISDataIndex.LANR.getIndex()]);
            builder.bsnr((String) data[AISDataIndex.BSNR.getIndex()]);
            builder.patientIdentifier((String) data[AISDataIndex.PAT_ID.getIndex()]);
            builder.practitionerIdentifier((String) data[AISDataIndex.PRACTIITIONER_ID.getIndex()]);
            builder.documentationIdentifier((String) data[AISDataIndex.DOCUMENTATION_ID.getIndex()]);
            builder.dmpCase((String) data[AISDataIndex.DMP_CASE.getIndex()]);
            builder.created((Date) data[AISDataIndex.CREATED_AT.getIndex()]);
            builder.dispatched((Date) data[AISDataIndex.DISPATCHED_AT.getIndex()]);
            builder.recallInterval((String) data[AISDataIndex.RECALL_INTERVAL.getIndex()]);
            builder.kbvXML((String) data[AISDataIndex.KBV_XML.getIndex()]);
            builder.participationDeclarationSigned((Boolean) data[AISDataIndex.PARTICIPATING_DECLARATION.getIndex()]);
            builder.dmpModuleType((EDmpModuleType) data[AISDataIndex.DMP_MODULE_TYPE.getIndex()]);

            return builder.build();

        }
        catch (ClassCastException e) {
            Logger.getInstance().error(this, "Data array contains invalid data types. " + e.getMessage(), e);
            throw new IllegalArgumentException("AIS Import Daten sind ungültig: " + e.getLocalizedMessage(), e);
        }
        catch (NullPointerException e) {
            Logger.getInstance().error(this, "Data array contains null values where not expected. " + e.getMessage(), e);
            throw new IllegalArgumentException("AIS Import Daten sind unvollständig: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Because VALID_STATES contains null and equalsIgnoreCase(null, null) is true, a missing state
     * counts as valid, as does "complete" in any case; a non-String state throws
     * ClassCastException, which the caller converts.
     */
    private void verifyDocumentationState(@NonNull Object[] data) {
        if (VALID_STATES.stream().anyMatch(validState ->
                StringUtils.equalsIgnoreCase(validState, (String) data[AISDataIndex.DOCUMENTATION_STATE.getIndex()]))) {
            return;
        }

        // Die Dokumentation ist ungültig -> 2 Möglichkeiten
        // 1. Die Nachbesserungsfrist ist abgelaufen
        // 2. Sie liegt noch innerhalb der Nachbesserungsfrist
        String displayName = tryGetDisplayName(data);
        // The creation date alone decides which of the two exceptions below is thrown.
        Date createdAt = (Date) data[AISDataIndex.CREATED_AT.getIndex()];

        // 1. Dokumentation liegt zu weit zurück -> ignorieren
        if (hasGracePeriodPassed(createdAt)) {
            Logger.getInstance().info(this, "Ignoring old invalid documentation: " + displayName);
            // Thrown for invalid documentations past the grace period, so callers can treat them
            // apart from real errors.
            throw new OldInvalidDocumentationException(displayName);
        }

        // 2. Dokumentation ist noch zu frisch
        Logger.getInstance().error(this, "Found documentation with invalid DOCUMENTATION_STATE: " + displayName);
        // A still-correctable documentation surfaces as an ordinary IllegalArgumentException, like
        // malformed data.
        throw new IllegalArgumentException(displayName + " enthält Fehler, ist aber noch innerhalb der 52 Tage Nachbesserungsfrist!");
    }

    /**
     * Falls back to the placeholder for a wrong-length array, a null ID or a value that is not a
     * String, whose cast failure is caught below.
     */
    @Override
    @NonNull
    public String tryGetDocumentationID(@NonNull Object[] data) {
        // Return the documentation id from the data array or UNKNOWN_ID if unavailable
        if (data.length != AISDataIndex.values().length
                || data[AISDataIndex.DOCUMENTATION_ID.getIndex()] == null) {
            return "[UNKNOWN_ID]";
        }

        try {
            return (String) data[AISDataIndex.DOCUMENTATION_ID.getIndex()];
        }
        catch (Exception ignored) {
            return "[UNKNOWN_ID]";
        }
    }

    @Override
    @NonNull
    public String tryGetDisplayName(@NonNull Object[] data) {
        // Return the display name from the data array or an error placeholder if unavailable
        if (data.length != AISDataIndex.values().length) {
            return "[Fehler beim Namenserhalt]";
        }

        try {
            String lastName = (String) data[AISDataIndex.NAME.getIndex()];
            String firstName = (String) data[AISDataIndex.FIRST_NAME.getIndex()];
            String birthDate = (String) data[AISDataIndex.BIRTHDATE.getIndex()];
            EDmpModuleType moduleType = (EDmpModuleType) data[AISDataIndex.DMP_MODULE_TYPE.getIndex()];

            StringBuilder displayName = new StringBuilder();
            displayName.append(lastName)
                    .append(", ")
                    .append(firstName)
                    .append(" (")
                    .append(birthDate)
                    .append("): ")
                    .append(moduleType.getFileEnding());

            return displayName.toString();
        }
        catch (Exception ignored) {
            return "[Fehler beim Namenserhalt]" + " (Dokumentations-ID: " + tryGetDocumentationID(data) + ")";
        }
    }

    /**
     * Answers from the praxis data loaded during initialisation.
     */
    @Override
    public boolean doesBSNRExist(@NonNull String bsnr) {
        return praxisDataHandler.doesBSNRExist(bsnr);
    }

    /**
     * With forceRead false a cached value for an equal BSNR set is returned; otherwise the
     * patients of those BSNRs are looked up, their documentations counted and the cache entry
     * overwritten.
     */
    @Override
    public long getTotalWorkEstimate(@NonNull Set<String> bsnrs, boolean forceRead) {
        // Check cache first
        if (!forceRead && totalEstimatedWorkCache.containsKey(bsnrs)) {
            return totalEstimatedWorkCache.get(bsnrs);
        }

        // Calculate the total number of documentations for all provided BSNrs

        // 1. Get all patient IDs for the given BSNrs
        List<String> patientsOfBSNRs = patientDataExtractor.getPatientsOfBSNRs(bsnrs);

        // 2. Count all documentations
        long estimate = levelOneDataExtractor.countTotalDocumentations(patientsOfBSNRs);

        // Cache the result
        totalEstimatedWorkCache.put(bsnrs, estimate);

        return estimate;
    }

    /**
     * Sets up paths and extractors first, then the patient ID mapping; both steps report failure
     * as DataAccessException.
     */
    @Override
    public void preRunSetup(@NonNull ExportVariables exportVariables) throws DataAccessException {
        initBasePathsAndXMLs(exportVariables);
        initPatientIDs(exportVariables);

    }

    /**
     * A null import path makes Path.of throw, which lands in the generic handler and becomes a
     * DataAccessException naming the path.
     */
    private void initBasePathsAndXMLs(@NonNull ExportVariables exportVariables) throws DataAccessException {
        // Basis-Pfad aus den ExportVariablen holen
        try {
            basePath = Path.of(exportVariables.aisImportPath());

            // Patientendaten initialisieren
            patientDataExtractor.initialize(basePath, threadLocalXmlHandler.get());

            // Praxisdaten initialisieren
            praxisDataHandler.initialize(basePath, threadLocalXmlHandler.get());

            // Archivordner initialisieren
            levelOneDataExtractor = new LevelOneDataExtractor(basePath.resolve(FOLDER_ARCHIVE));

            // Arzt-ID-Extractor
            physicianIdExtractor = new PhysicianIdExtractor(praxisDataHandler, levelOneDataExtractor);
        }
        catch (DataAccessException e) {
            // Rethrown as is so messages from the initialisers are not wrapped a second time.
            throw e;
        }
        catch (Exception e) {
            Logger.getInstance().error(this, "Invalid AIS import path: " + exportVariables.aisImportPath(), e);
            throw new DataAccessException("Unerwarteter Fehler beim Zugriff auf den AIS-Importpfad \n(\"" + exportVariables.aisImportPath() + "\"):\n" + e.getMessage(), e);
        }
    }

    /**
     * Parses the patient mapping file; parse and IO errors become a DataAccessException.
     */
    private void initPatientIDs(@NonNull ExportVariables exportVariables) throws DataAccessException {
        // Patienten UUIDs holen
        try {
            PatientIDReader patientIDReader = new PatientIDReader(new PatientMappingJsonReader());
            patientIDReader.parseIDs(Path.of(exportVariables.patientIdPath()));
        }
        catch (ParseException | IOException e) {
            Logger.getInstance().error(this, "Could not setup patient ID mapping, because: " + e.getMessage(), e);
            throw new DataAccessException("Fehler beim Einlesen der Patienten-ID-Zuordnung: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Delegates to the praxis data without passing activeOnly on.
     */
    @Override
    @NonNull
    public List<String> getBSNRsAndPracticeNames(boolean activeOnly) throws DataAccessException {
        // Get bsnrs and names
        return praxisDataHandler.getBSNRsAndPracticeNames();
    }

    /**
     * Only a changed import path triggers initialisation again; any other change, such as the
     * patient ID path, just replaces the cached variables.
     */
    @Override
    public void onVariablesUpdated(@NonNull ExportVariables exportVariables) throws DataAccessException {
        if (!variablesCache.equals(exportVariables)) {
            // Wenn sich die Pfade geändert haben, muss der Basispfad neu gesetzt werden
            if (!Objects.equals(variablesCache.aisImportPath(), exportVariables.aisImportPath())) {
                initBasePathsAndXMLs(exportVariables);
            }

            // Stored after a successful initialisation only; if it throws, the old cache stays and
            // the next call retries.
            variablesCache = exportVariables;
        }
    }

    /**
     * Key for the per-patient dedup set; record equality compares the case number and the module.
     */
    record CaseAndModule(@NonNull String caseNumber, @NonNull EDmpModule moduleType) {
    }

}
