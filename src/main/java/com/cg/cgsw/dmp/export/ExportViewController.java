/*
 * Drives an export from the UI side: a verification run comes first, and its success result,
 * delivered through reportFinishedRun, starts the full export either right away when it found no
 * errors or after the user confirms a warning dialog. Each run builds a DMPExportManagerTask with
 * a run strategy and a JSON result processor, then submits it to a new single-thread executor; the
 * task calls the progress methods back from that background thread. The verification error count
 * is cached so that the export's final count can be compared against it. Aborting stops the
 * executor and waits for it on a SwingWorker before the view is reset. The validation helpers
 * delegate to the injected ready verifier.
 */
package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.dataaccess.UIResponsive;
import com.cg.cgsw.dmp.export.records.ExportFinalState;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.strategies.ExportRunStrategy;
import com.cg.cgsw.dmp.export.strategies.FullRunStrategy;
import com.cg.cgsw.dmp.export.strategies.RunType;
import com.cg.cgsw.dmp.export.strategies.VerificationRunStrategy;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import lombok.NonNull;
import lombok.Setter;

/**
 * This class is responsible for controlling the UI when an export process is run.
 * It passes information between the view and the export task back and forth.
 *
 */
public class ExportViewController implements ExportProgressListener {

    /**
     * Serializes abortExport calls so that repeated abort requests cannot start a second
     * ResetWorker while one is still waiting.
     */
    private final Object abortLock = new Object();

    /**
     * Executor of the latest run, replaced by each kickOffRun and read by abortExport and
     * ResetWorker; it stays null until the first run is started.
     */
    private ExecutorService exportTaskExecutor = null;
    @Setter
    private ExportViewCallback view;
    @NonNull
    private final ExportReadyVerifier readyVerifier;

    private ResetWorker resetWorker;

    /**
     * Error count of the last verification run, written on the event thread in
     * handleEndOfVerification and compared in handleEndOfExport to tell expected errors from new
     * ones.
     */
    private int validationErrorCountCache = 0;


    public ExportViewController(ExportViewCallback view, @NonNull ExportReadyVerifier readyVerifier) {
        this.view = view;
        this.readyVerifier = readyVerifier;
    }

    public boolean isExportRunning() {
        return DMPExportManagerTask.isRunning();
    }

    public void startVerificationRun(@NonNull ExportVariables exportVariables) {
        try {
            // The accessor is prepared with the run variables before the run starts;
            // createManagerTask asks the factory again for the accessor it hands to the task.
            var dataAccessor =
                    new DataAccessorFactory().getDataAccessor(exportVariables.dataSource());
            dataAccessor.preRunSetup(exportVariables);

            addDetailMessage(0L, "Ergebnis der Datenverifikation\t\t\t\t\n");

            kickOffRun(exportVariables, RunType.VERIFICATION);

        } catch (Exception ex) {
            // Any setup exception, including one from preRunSetup, ends here and is reported as a
            // FAILURE state with zero errors, so the view takes its failure path instead of
            // waiting for a run that never started.
            Logger.getInstance().error(this, "Unexpected Exception during patient ID parsing: " + ex.getMessage(), ex);
            // The run could not be set up. Report the run as failed
            reportFinishedRun(new ExportFinalState(0, RunType.VERIFICATION, ExportSuccessState.FAILURE,
                    "Unerwarteter Fehler w\u00e4hrend der Laufs Initialisierung:\n" + ex.getLocalizedMessage()),
                    exportVariables);
        }
    }

    public void startFullRun(@NonNull ExportVariables exportVariables) {
        // Called directly or from handleEndOfVerification; the leading newline separates the
        // export section from the verification output already in the detail view.
        addDetailMessage(0L, "\nErgebnis des Exports\t\t\t\t\n");
            kickOffRun(exportVariables, RunType.EXPORT);
    }

    private void kickOffRun(@NonNull ExportVariables exportVariables, @NonNull RunType runType) {
        try {
            // If task creation throws, for example because the JsonWriter rejects a non-empty
            // output file, no executor is created and the catch below reports FAILURE.
            DMPExportManagerTask managerTask = createManagerTask(runType, exportVariables);
            // The task runs on a single background thread, so progress callbacks arrive off the
            // event dispatch thread. The thread ends with the task.
            exportTaskExecutor = Executors.newSingleThreadExecutor();
            exportTaskExecutor.submit(managerTask);
            // shutdown lets the submitted task run to its end but accepts no further tasks, so the
            // executor reports terminated once the task finishes; abortExport relies on that to
            // detect a finished run.
            exportTaskExecutor.shutdown();
        } catch (Exception ex) {
            Logger.getInstance().error(this, "Unexpected Exception during task creation: " + ex.getMessage(), ex);
            reportFinishedRun(new ExportFinalState(0, runType, ExportSuccessState.FAILURE,
                    "Unerwarteter Fehler w\u00e4hrend der Laufs Initialisierung:\n" + ex.getLocalizedMessage()),
                    exportVariables);
        }
    }

    public DMPExportManagerTask createManagerTask(@NonNull RunType runType, @NonNull ExportVariables exportVariables)
            throws IOException, DataAccessException {
        var dataAccessor = new DataAccessorFactory().getDataAccessor(exportVariables.dataSource());
        // A switch expression over the enum must cover every constant, so adding a RunType fails
        // to compile here until it gets its own strategy.
        ExportRunStrategy strategy = switch (runType) {
            case VERIFICATION -> new VerificationRunStrategy(dataAccessor);
            case EXPORT -> new FullRunStrategy(dataAccessor, exportVariables.exportDirectory());
        };

        var managerTask = new DMPExportManagerTask(dataAccessor, this, exportVariables, strategy, null);
        // The writer is created for both run types; when the strategy writes no files,
        // preventActualWrite is true and the JsonWriter only checks that the output file is
        // absent, empty or holds whitelisted content, so even a verification run fails early on a
        // used export file.
        var resultProcessor = new ExportResultProcessor(
                new JsonWriter(java.nio.file.Path.of(exportVariables.exportDirectory()),
                        JsonWriter.DEFAULT_EXPORT_FILE_NAME,
                        !strategy.shouldWriteToFiles()));
        managerTask.setResultProcessor(resultProcessor);
        return managerTask;
    }

    @Override
    public void reportFinishedRun(@NonNull ExportFinalState finalState, @NonNull ExportVariables exportVariables) {
        // ALREADY_RUNNING only locks the UI and any other status is ignored; the CANCELLED,
        // FAILURE and ALREADY_RUNNING branches call the view on the calling thread, while only the
        // success paths move to the event thread.
        switch (finalState.status()) {
            case SUCCESS -> exportSuccessful(finalState.errorCount(), finalState.runType(), exportVariables);
            case CANCELLED -> view.exportCancelled();
            case FAILURE -> view.exportFailed(finalState.errorMessage());
            case ALREADY_RUNNING -> view.lockUI();
            default -> {
            }
        }
    }

    private void exportSuccessful(int errorCount, @NonNull RunType runType, @NonNull ExportVariables exportVariables) {
        switch (runType) {
            case VERIFICATION -> handleEndOfVerification(errorCount, exportVariables);
            case EXPORT -> handleEndOfExport(errorCount);
            default -> {
            }
        }
    }

    private void handleEndOfVerification(final int errorCount, @NonNull ExportVariables exportVariables) {
        // Runs on the event dispatch thread because it shows a modal dialog and may start the next
        // run; the cache write happens here too, so handleEndOfExport reads it on the same thread.
        SwingUtilities.invokeLater(() -> {
            validationErrorCountCache = errorCount;
            if (errorCount == 0) {
                view.startingFullRun();
                startFullRun(exportVariables);

            } else {
                int userInput =
                        view.showOptionsDialog("Es wurden " + errorCount + " Fehler bei der Datenverifikation gefunden."
                                + " Meist handelt es sich dabei um nicht versendete Dokumentationen.\n" +
                                "Bitte überprüfen Sie die Dokumentationen im DMP-Assist.\n" +
                                "(In der Detailansicht erhalten Sie genauere Informationen.)\n" +
                                "Wenn Sie bereits alle Dokumentation überprüft haben und Sie sicher sind, dass Sie trotzdem exportieren möchten,"
                                + " können Sie auf \"Fortfahren\" klicken.\nABER VORSICHT: Die fehlerhaften Dokumentation werden dabei NICHT exportiert.\n\n"
                                + "In jedem Falle notieren Sie sich bitte die Anzahl an Fehlern: " + errorCount,
                                "Warnmeldung", JOptionPane.WARNING_MESSAGE, new String[] { "Fortfahren", "Abbrechen" });
                // Index 0 is "Fortfahren" in the options array; any other return value resets the
                // GUI instead of exporting.
                if (userInput == 0) {
                    view.startingFullRun();
                    startFullRun(exportVariables);

                } else {
                    view.resetGUIForNewExport();
                }

            }
        });
    }

    private void handleEndOfExport(final int errorCount) {
        SwingUtilities.invokeLater(() -> {
            // Zero errors show no dialog, and all three branches reach exportFinished. Example:
            // verification found 3 and export finds 3, giving the information dialog; export finds
            // 5 instead, giving the error dialog that names 3 as the verification count.
            if (errorCount == 0) {

            } else if (validationErrorCountCache == errorCount) {
                view.showOptionsDialog("Der Export wurde erfolgreich abgeschlossen. Dabei wurden, wie in Datenverifikation gemeldet, "
                        + errorCount + " Fehler festgestellt.\n"
                        + "Bitte bedenken Sie, dass diese fehlerhaften Dokumentationen nicht exportiert wurden.\n\n"
                        + "In der Detailansicht finden Sie genauere Informationen.",
                         "Export mit zu erwartenden Fehlern abgeschlossen",
                        JOptionPane.INFORMATION_MESSAGE, new String[] {"OK"});

            } else {
                view.showOptionsDialog("Es gab " + errorCount + " Fehler bei der Ausführung des Exports.\n"
                        + "Dies weicht von der Anzahl der Fehler bei der Datenverifikation (" + validationErrorCountCache + ") ab.\n"
                        + "Bitte überprüfen Sie die Detailansicht für weitere Informationen.\n"
                        + "Wenn die angezeigten Fehler nicht durch Sie behoben werden können, kontaktieren Sie bitte den Kundensupport.\n\n"
                        + "Die fehlerhaften Dokumentationen wurden nicht exportiert.",
                        "Unerwartete(r) Fehler", JOptionPane.ERROR_MESSAGE, new String[] {"OK"});
            }

            view.exportFinished();
        });
    }

    @Override
    public void abortExport() {
        // Nothing to abort when no run was ever started or the last task already ended, because
        // kickOffRun shut the executor down right after submitting.
        if (exportTaskExecutor == null || exportTaskExecutor.isTerminated()) {
            return;
        }

        // The splash is shown before any waiting and is disposed by ResetWorker once the outcome
        // is known.
        view.createSplashScreen("Export wird abgebrochen...");

        synchronized (abortLock) {
            // shutdownNow interrupts the task thread; whether the task stops depends on it
            // reacting to that interrupt, which the worker then waits for.
            exportTaskExecutor.shutdownNow();

            // A new worker is started only if none exists or the previous one has finished or been
            // cancelled, so repeated abort clicks share one wait.
            ResetWorker localResetWorker = resetWorker;
            if (localResetWorker == null || localResetWorker.isCancelled() || localResetWorker.isDone()) {

                resetWorker = new ResetWorker();
                resetWorker.execute();
            }
        }
    }

    @Override
    public void addDetailMessage(long successCount, String message) {
        view.addDetailMessage(successCount, message);
    }

    @Override
    public void updateProgress(int percentage) {
        view.updateProgress(percentage);
    }

    @Override
    public void updateTimeRemaining(long estimateSecondsRemaining) {
        // Example: 3725 seconds gives hours 1 as "01:", minutes 125 / 60 = 2 as "02:", seconds
        // 3725 % 60 = 5 as "05", so "01:02:05"; under an hour the hours part is left out, so 125
        // seconds shows "02:05".
        int hours = (int) (estimateSecondsRemaining / 3600);
        String hoursString = "";
        if (hours > 0) {
            hoursString = hours < 10 ? "0" + hours : "" + hours;
            hoursString = hoursString + ":";
        }

        int minutes = (int) ((estimateSecondsRemaining % 3600) / 60);
        String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
        minutesString = minutesString + ":";

        int seconds = (int) (estimateSecondsRemaining % 60);
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;

        view.updateTimeRemaining(hoursString + minutesString + secondsString);
    }

    public boolean areValidExportVariables(@NonNull ExportVariables exportVariables) {
        return readyVerifier.areValidExportVariables(exportVariables);
    }

    public boolean areValidBSNRs(Set<String> bSNrs) {
        return readyVerifier.verifyBSNRs(bSNrs);
    }

    public List<String> getInvalidBSNRs() {
        return readyVerifier.getInvalidBSNRsCache();
    }

    /**
     * Checks an assumed export directory path string. Checks if the path can be used to store the exported data
     *
     * @param exportPath assumed export directory
     * @return if the directory can be used to store the exported data
     */
    public boolean isValidExportDirectory(String exportPath) {
        try {
            // Path.of throws for a null or malformed path string; that, like any exception from
            // the verifier, yields false.
            return readyVerifier.canWriteToEmptyDirectory(java.nio.file.Path.of(exportPath));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Checks whether a given assumed patientID file path is valid.
     *
     * @param patientIDPath assumed patientID file path
     * @return if the given assumed patientID file path is valid
     */
    public boolean isValidPatientIDPath(String patientIDPath) {
        return readyVerifier.isValidPatientIDPath(patientIDPath);
    }

    /**
     * Checks an assumed ais directory path string.
     *
     * @param aisImportPath assumed ais directory path
     * @return if the directory can be read
     */
    public boolean isValidAISImportDirectory(String aisImportPath) {
        return readyVerifier.canReadDirectory(aisImportPath);
    }

    @Override
    public boolean shouldContinueDespiteUnknownDiskSpace(String neededSpace) {
        try {
            // On the event thread the dialog is shown directly, since invokeAndWait throws when
            // called from that thread; elsewhere the caller blocks until the user answers and the
            // AtomicBoolean carries the answer out of the lambda.
            if (SwingUtilities.isEventDispatchThread()) {
                return view.showUnknownDiskSpaceDialog(neededSpace);
            } else {
                AtomicBoolean result = new AtomicBoolean();
                SwingUtilities.invokeAndWait(
                        () -> result.set(view.showUnknownDiskSpaceDialog(neededSpace)));
                return result.get();
            }

        } catch (InterruptedException ignored) {
            // Recreate interrupted status.
            Thread.currentThread().interrupt();

        } catch (InvocationTargetException ignored) {
            // The dialog could not be shown. Simply let the run abort.
        }
        // Reached only after an interrupt or a dialog exception, and false tells the caller not to
        // continue.
        return false;
    }

    @NonNull
    public List<String> getAvailableBSNRsAndPracticeNames(DataSource dataSource, boolean activeOnly)
            throws DataAccessException {
        // Each call builds a new factory and asks it for the accessor of the given data source.
        return new DataAccessorFactory().getDataAccessor(dataSource).getBSNRsAndPracticeNames(activeOnly);
    }

    /**
     * Parses the component text, checks it with the verifier and stores it through withThis; a
     * value that fails the check, or any exception while parsing or checking, stores null instead,
     * so the field is cleared rather than kept at its old value.
     */
    public <T> ExportVariables checkNewTextComponentValue(@NonNull JTextComponent textComponent,
            @NonNull ExportVariables exportVariables, @NonNull BiFunction<ExportVariables, T, ExportVariables> withThis,
            @NonNull Function<String, T> parser, @NonNull BiPredicate<JTextComponent, T> verifier) {
        try {
            String guiText = textComponent.getText();
            T result = parser.apply(guiText);
            if (!verifier.test(textComponent, result)) {
                result = null;
            }

            return withThis.apply(exportVariables, result);
        } catch (Exception ex) {
            Logger.getInstance().warn(this, "Exception during text component value parsing: " + ex.getMessage(), ex);
            return withThis.apply(exportVariables, null);
        }
    }

    public void updateDataAccessIfNeeded(ExportVariables exportVariables)
            throws DataAccessException {
        var dataAccessor = new DataAccessorFactory().getDataAccessor(exportVariables.dataSource());
        // Only accessors implementing UIResponsive are told about changed variables; other
        // accessors are left untouched.
        if (dataAccessor instanceof UIResponsive responsive) {
            responsive.onVariablesUpdated(exportVariables);
        }
    }

    /**
     * Waits off the event thread for the executor to stop after shutdownNow, then reports the
     * outcome to the view on the event thread.
     */
    private class ResetWorker extends SwingWorker<Boolean, Void> {

        @Override
        protected Boolean doInBackground() {
            if (exportTaskExecutor != null) {
                try {
                    // Returns false if the task is still running after 30 seconds, which done()
                    // treats as a failed abort.
                    return exportTaskExecutor.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Logger.getInstance().warn(this, "Interrupted while waiting for export termination", e);
                    // On interruption the splash is disposed here and the method falls through to
                    // return true, so done() still resets the GUI and shows the cancelled message.
                    SwingUtilities.invokeLater(ExportViewController.this.view::disposeSplashScreen);
                    Thread.currentThread().interrupt();
                }
            }
            // True also covers the case of no executor at all, which counts as a successful abort.
            return true;
        }

        @Override
        protected void done() {
            // get() does not block here because doInBackground has already finished; it throws
            // ExecutionException if doInBackground threw.
            SwingUtilities.invokeLater(() -> {
                view.disposeSplashScreen();
                try {
                    if (Boolean.TRUE.equals(this.get())) {
                        view.resetGUIForNewExport();
                        view.showCancelledMessage();
                        return;
                    }

                    // Reached when the wait timed out, so the task may still be running.
                    Logger.getInstance().error(this, "Export abort failed: export task did not terminate properly");

                } catch (InterruptedException ex) {
                    Logger.getInstance().error(this,
                            "Exception while finalizing export abort: " + ex.getMessage(), ex);
                    Thread.currentThread().interrupt();
                } catch (ExecutionException ex) {
                    Logger.getInstance().error(this,
                            "Exception while finalizing export abort: " + ex.getMessage(), ex);
                }
                // if we land here the abort failed in some way, and we need to tell the user about it.
                tellUserExportAbortFailed();
            });
        }

        private void tellUserExportAbortFailed() {
            // Shown after a timeout or an exception, because the export state is unknown and the
            // GUI was not reset.
            view.showOptionsDialog("Der Export konnte nicht ordnungsgemäß abgebrochen werden.\n"
                    + "Bitte schließen Sie das Programm und starten Sie es erneut.\n"
                    + "Falls das Problem weiterhin besteht, kontaktieren Sie bitte den Kundensupport.\n",
                    "Fehler beim Abbrechen", JOptionPane.ERROR_MESSAGE, new String[] {"OK"});
        }
    }
}
