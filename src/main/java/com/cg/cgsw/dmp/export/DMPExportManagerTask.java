package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.records.ExportFinalState;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.strategies.ExportRunStrategy;
import com.cg.cgsw.dmp.export.threading.Backlog;
import com.cg.cgsw.dmp.export.threading.ExportWorkerThreadFactory;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.NonNull;

/**
 * Dieser Task führt den eigentlichen Export aus, kümmert sich um Parallelisierung und Fehlerbehandlung.
 * Der DMP Export läuft nur 1x gleichzeitig.
 * Außerdem könnte es sein, dass der Fortschritt nicht mehr eindeutig bestimmt werden kann, wenn mehrere solche Prozesse zur selben Zeit laufen.
 * Deswegen ist die statische Methode [DMPExportManagerTask#isRunning()] und der Boolean [DMPExportManagerTask#isRunning] gedacht, um das zu überprüfen.
 */
public class DMPExportManagerTask implements Runnable {


    /** How many detail messages to collect before the listener is updated with progress info. */
    public static final int UPDATE_COUNT = 10;

    /** Helper constant to convert nanos to seconds */
    private static final long NANOS_TO_SECONDS = 1000 * 1000 * 1000;

    /** Das MPK (EDmpModuleType) benötigt bestimmte Eigenschaften, die erst zur Laufzeit gelesen werden können.
     * Diese Boolean allows static initialization of it. */
    private static boolean enumsHaveBeenInitialized = false;

    /**
     * Static, so it is shared by all instances. It blocks a second run and processor changes while
     * any export runs.
     */
    @Getter // The lombok annotation adds the method [public static boolean isRunning]
    private static volatile boolean isRunning = false;

    @NonNull
    private final DataAccessor dataAccessor;

    @NonNull
    private final ExportRunStrategy exportStrategy;

    // Set in run() and then shut down in finally
    private ExecutorService workExecutor = null;

    private final ExportVariables exportVariables;

    /** Die Anzahl der erwarteten Exports zu denen dieser Task zum Laufzeitbeginn eingeplant wurde. */
    private long estimatedTotalWork = -1;
    /** Die Anzahl der laufenden oder durchgeführten Exports (oder Fehlernachrichten) */
    private long progressCounter = 0;
    /** Die Anzahl der erzeugten Fehlernachrichten bisher. */
    private long currentErrorCount = 0;

    // Provides info to the GUI listener code.
    private final ExportProgressListener progressListener;
    private final DiskChecker diskChecker = new DiskChecker();
    private ExportResultProcessor processor;

    // Nanoseconds timestamp of the start of the export run.
    private long startTime = 0;


    public DMPExportManagerTask(@NonNull DataAccessor dataAccessor, @NonNull ExportProgressListener progressListener, @NonNull ExportVariables exportVariables,
                                @NonNull ExportRunStrategy exportStrategy, ExportResultProcessor processor) {
        this.dataAccessor = dataAccessor;
        this.progressListener = progressListener;
        this.exportVariables = exportVariables;
        this.exportStrategy = exportStrategy;
        this.processor = processor;
        // Runs once per JVM; later instances return at once because of enumsHaveBeenInitialized.
        setEnumValues();
    }

    public void setResultProcessor(@NonNull ExportResultProcessor processor) throws IllegalStateException {
        if (isRunning) {
            Logger.getInstance().warn(this, "Cannot change processor while export is running." +
                    "Throwing exception and ignoring new value.");
            throw new IllegalStateException("Der Export läuft bereits, der Ergebnisprozessor kann nicht geändert werden.");
        }
        this.processor = processor;
    }

    /**
     *
     * @return Die Anzahl der Worker-Threads, abhängig von den Prozessorkernen und dem Limit des DataAccessors
     */
    private int calculateMaxWorkers() {

        int maxWorkers;
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Examples: 1 core gives 1 worker, 4 cores give 3, 8 cores give 6. The count is then
        // capped by the DataAccessor limit and kept at least 1, even when the limit is 0 or
        // negative.
        switch (availableProcessors) {
            case 1 -> maxWorkers = 1;
            case 2, 3, 4 -> maxWorkers = availableProcessors - 1;
            default -> maxWorkers = availableProcessors - 2;
        }
        int multiThreadLimit = dataAccessor.getMultiThreadLimit();
        maxWorkers = Math.max(1, Math.min(maxWorkers, multiThreadLimit));
        Logger.getInstance().info(this, "using " + maxWorkers + " worker threads.");
        return maxWorkers;
    }


    /**
     * - Fragt über den DataAccessor die erwartete Arbeit ab und prüft den Speicherplatz
     * - Extrahiere die Daten aus dem Produktivsystem und Verarbeite Sie am Client parallel
     * - Melde den Fortschritt in regelmäßigen Abständen ans GUI zur Anzeige
     * - Warte auf das Beenden aller Worker Threads und prüfe auf Fehler.
     * Das Ergebnis wird dem Listener über reportFinishedRun gemeldet.
     */
    @Override
    public void run() {
        // Returns before the try, so the finally does not reset the flag that belongs to the run
        // already in progress. The run is reported with an error count of 1.
        if (isRunning) {
            Logger.getInstance().warn(this, "DMP Export has already been started, aborting this new call.");
            progressListener.reportFinishedRun(new ExportFinalState(1, exportStrategy.getRunType(), ExportSuccessState.ALREADY_RUNNING, "Der Export wurde bereits gestartet."), exportVariables);
            return;
        }
        // Set before the try, so every later exit, including the early return on cancel, resets it
        // in the finally.
        isRunning = true;

        // Used to submit data to the Backlog
        ExecutorService submissionExecutor = Executors.newSingleThreadExecutor();

        long diskSpaceNeeded;

        int numberOfErrors = 0;
        String errorMessage = "";
        ExportSuccessState successState = ExportSuccessState.SUCCESS;
        try {
            diskSpaceNeeded = prepareForExport();

            // The return still runs the finally, which reports CANCELLED to the listener.
            if (!ensureEnoughDiskSpaceOrUserOverride(diskSpaceNeeded)) {
                successState = ExportSuccessState.CANCELLED;
                Logger.getInstance().info(this, "Export was cancelled by user due to unknown disk space.");
                return;
            }

            workExecutor = Executors.newFixedThreadPool(calculateMaxWorkers(), new ExportWorkerThreadFactory(exportStrategy));

            Backlog backlog = new Backlog(workExecutor, new ConcurrentLinkedQueue<>(), DataAccessor.QUEUE_LIMIT, false);

            Future<Boolean> submissionFuture = submissionExecutor.submit(() ->
                    dataAccessor.submitDataToWorkers(
                            backlog,
                            exportVariables
                    )
            );

            // Blocks until the backlog is processed and returns the error count. If anything
            // throws before this point, the count stays 0.
            numberOfErrors = processor.processResults(backlog, this::reportProgress);

            // If not done already, get the result from the submission future
            if (Boolean.FALSE.equals(submissionFuture.get())) {
                errorMessage = "Fehler beim Zugriff / Verarbeiten der Daten.";
                successState = ExportSuccessState.FAILURE;
            }

        } catch (NotEnoughDiskSpaceException ex) {
            successState = ExportSuccessState.FAILURE;
            errorMessage = "Nicht genügend Speicherplatz verfügbar. Bitte wählen Sie ein anderes Speichermedium. Benötigt werden " + diskChecker.prettyStringOf(ex.getNeededSpace(), 2);

            Logger.getInstance().error(this, "Not enough disk space for export: " +
                    diskChecker.prettyStringOf(ex.getAvailableSpace(), DiskChecker.FULL_PRECISION) + " available, " +
                    diskChecker.prettyStringOf(ex.getNeededSpace(), DiskChecker.FULL_PRECISION) + " needed.", ex);
        } catch (InterruptedException ignored) {
            successState = ExportSuccessState.CANCELLED;
            Logger.getInstance().info(this, "Export was cancelled.");
            Thread.currentThread().interrupt(); // Make sure the super-executor knows we've been interrupted.
        } catch (Exception ex) {
            // For an ExecutionException the cause's message is shown, since the wrapper's message
            // holds little for the user.
            String exceptionMessage = (ex instanceof ExecutionException executionException) ? executionException.getCause().getMessage() : ex.getMessage();
            errorMessage = "Ein unerwarteter Fehler ist aufgetreten: " + exceptionMessage;
            successState = ExportSuccessState.FAILURE;
            Logger.getInstance().error(this, "Unexpected Exception during execution: " + ex.getMessage(), ex);

        } finally {
            // Order: the flag is cleared, both executors are interrupted, the processor is closed,
            // and only then is the listener told the final state. workExecutor may still be null
            // here.
            isRunning = false;
            forceShutdownExecutors(submissionExecutor, workExecutor);

            processor.close();

            progressListener.reportFinishedRun(new ExportFinalState(numberOfErrors, exportStrategy.getRunType(), successState, errorMessage), exportVariables);
        }

    }

    /**
     * Gibt buchstäblich <code>false</code> zurück, wenn der Export abgebrochen werden soll.
     */
    private boolean ensureEnoughDiskSpaceOrUserOverride(long diskSpaceNeeded) throws NotEnoughDiskSpaceException {
        // The check throws NotEnoughDiskSpaceException when the space is known but too small. It
        // returns false only when the space is unknown, and only then is the user asked.
        if (!diskChecker.hasEnoughAvailableDiskSpace(Path.of(exportVariables.exportDirectory()), diskSpaceNeeded)
                && !progressListener.shouldContinueDespiteUnknownDiskSpace(diskChecker.prettyStringOf(diskSpaceNeeded, 2))) {
            // Queued on the Swing event thread, since the listener drives GUI code.
            SwingUtilities.invokeLater(progressListener::abortExport);
            return false;
        }
        return true;
    }

    private long prepareForExport() throws DataAccessException {
        startTime = System.nanoTime();
        long candidate = dataAccessor.getTotalWorkEstimate(exportVariables.bSNRs(), true);
        // An estimate of 0 becomes 1, so the percent and remaining-time divisions in updateView
        // never divide by zero.
        if (candidate == 0) {
            // getTotalWorkEstimate could not get an answer -> We do not know the real progress, but the UI still needs a value
            candidate = 1;
        }
        estimatedTotalWork = candidate;
        // Example: 100 exports need (14,336 + 5,200) × 100 × 110 / 100 = 2,148,960 bytes.
        return diskChecker.calculateNeededDiskSpace(estimatedTotalWork);
    }


    private void forceShutdownExecutors(ExecutorService... executorServices) {
        for (ExecutorService executorService : executorServices) {
            if (executorService != null) {
                executorService.shutdownNow();
            }
        }
    }

    public void reportProgress(long updateAmount, @NonNull Queue<String> detailsMessageCollector, boolean forceUpdate){
        this.progressCounter += updateAmount;
        updateView(detailsMessageCollector, forceUpdate);
    }

    public void updateView(@NonNull Queue<String> detailsMessageCollector, boolean forceUpdate) {
        // Update counter
        if ((forceUpdate) || detailsMessageCollector.size()>= UPDATE_COUNT) {
            StringBuilder message = new StringBuilder();
            while (detailsMessageCollector.peek() != null) {
                String detail = detailsMessageCollector.poll();
                // Every non-blank detail counts as one error; blank entries are dropped without
                // counting.
                if (!detail.isBlank()) {
                    message.append(detail).append("\n");
                    currentErrorCount++;
                }
            }
            long successCount = progressCounter - currentErrorCount;
            progressListener.addDetailMessage(successCount, message.toString());
            // Example: 37 of 150 done gives 3700 / 150 = 24 percent (integer division).
            progressListener.updateProgress((int) ((progressCounter * 100) / estimatedTotalWork));

            // Remaining time extrapolated from the average time per export so far
            long timeSinceStart = System.nanoTime()-startTime;

            // Example: 10 exports in 20 s take 2 s each; with 140 remaining that gives 280 s.
            // Nanoseconds are divided before converting to seconds.
            // Nothing done yet (e.g. nothing to export): no average, so no estimate.
            long estimateTimeRemaining = progressCounter == 0 ? 0 : ((timeSinceStart / progressCounter) * (estimatedTotalWork - progressCounter)) / NANOS_TO_SECONDS;

            progressListener.updateTimeRemaining(estimateTimeRemaining);

        }
    }


    /**
     * Setzt die Dateiendungen aller Module aus der Export-Property-Datei (Filter ohne das erste Zeichen).
     */
    private static void setEnumValues() {
        if (enumsHaveBeenInitialized) {
            return;
        }
        ResourceReader reader = new ResourceReader(EPathManager.PATH_KBV_XPM_EXPORT_PROPERTY);
        for (EDmpModuleType moduleType : EDmpModuleType.values()) {
            // Each module reads the key "<enum name>_FILE_FILTER", and the first character of its
            // value is dropped.
            moduleType.setFileEnding(reader.getValue(moduleType.name() + "_FILE_FILTER").substring(1));
        }
        enumsHaveBeenInitialized = true;
    }
}
