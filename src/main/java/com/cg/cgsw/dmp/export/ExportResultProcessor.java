package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.dataaccess.OldInvalidDocumentationException;
import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.dmp.export.threading.Backlog;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * Collects the futures of export tasks, writes successful results as one JSON array and counts
 * failures. processResults resets the count, collector and reporter, so accept must only run
 * inside processResults.
 */
@EqualsAndHashCode
@ToString
public class ExportResultProcessor implements Consumer<Future<ExportResult>>, AutoCloseable {
    /**
     * Only a starting size; ArrayDeque grows past it when more messages arrive.
     */
    public static final int MESSAGE_QUEUE_INITIAL_CAPACITY = 50; // Initial capacity to ensure the queue can hold a reasonable number of messages

    @NonNull
    private final JsonWriter jsonWriter;

    private int errorCount;
    private Queue<String> detailsMessageCollector;
    private Reporter reporter;

    @FunctionalInterface
    public interface Reporter {
        void reportProgress(final long progressIncrement, @NonNull Queue<String> detailsMessages, final boolean finished);
    }

    public ExportResultProcessor(final @NonNull JsonWriter jsonWriter) {
        super();
        this.errorCount = 0;
        this.jsonWriter = jsonWriter;
    }

    /**
     * Returns the number of failed documentations. Skipped old invalid documentations are not
     * counted.
     */
    public int processResults(@NonNull final Backlog backlog, @NonNull final Reporter progressReporter) throws InterruptedException, IOException {
        this.errorCount = 0;
        this.detailsMessageCollector = new ArrayDeque<>(MESSAGE_QUEUE_INITIAL_CAPACITY);
        this.reporter = progressReporter;
        jsonWriter.append("[\n");

        // consume the backlog of export tasks
        while (!backlog.isFinished()) {
            // accept restores the interrupt flag after an InterruptedException, so this check
            // stops the loop on its next pass.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Result processing interrupted.");
            }
            backlog.consumeNext(this);
        }

        // Each successful result is appended with a trailing separator, so the last one has to go
        // before the list is closed.
        jsonWriter.removeTrailingElementSeparatorIfPresent();
        // Close the JSON list
        jsonWriter.append("\n]\n");

        // Send the final trailing progress report to signal that the export is finished.
        progressReporter.reportProgress(0L, detailsMessageCollector, true);

        return errorCount;
    }

    /**
     * Accepts a future representing a single export operation and processes its result.
     *
     * @param future The future to process.
     */
    @Override
    public void accept(final Future<ExportResult> future) {
        try {
            // Adds 1 for a failed result and 0 for a successful one. The finally block ticks
            // progress by one for every future, even when a cancellation is rethrown.
            this.errorCount += this.waitForAndProcess(future, detailsMessageCollector) ? 0 : 1;
        } catch (final InterruptedException e) {
            Logger.getInstance().info(this, "Export was cancelled.", e);
            // Restores the interrupt flag so that the loop in processResults sees it.
            Thread.currentThread().interrupt();
            return;
        } catch (final CancellationException e) {
            Logger.getInstance().info(this, "Export was cancelled.");
            // Cancellation is passed on through consumeNext and aborts processResults.
            throw e;
        } catch (final ExecutionException e) {
            this.errorCount += handleExecutionException(e, detailsMessageCollector);
            return;
        } catch (final Exception e) {
            errorCount++;

            final String logMessage = "An unexpected error occurred during export result processing: " + e.getMessage();
            Logger.getInstance().error(this, logMessage, e);
            detailsMessageCollector.add("Ein unerwarteter Fehler ist aufgetreten.");

            return;
        } finally {
            // Tick the progress (details are handled above, so we just increment the counter here)
            reporter.reportProgress(1L, detailsMessageCollector, false);
        }
    }

    /**
     * Logs the cause and adds exactly one user message. Returns 0 for an
     * OldInvalidDocumentationException and 1 for any other cause.
     */
    private int handleExecutionException(@NonNull final ExecutionException e, @NonNull Queue<String> detailsMessageCollector) {
        final String logMessage;
        final String userMessage;
        final int error;

        // An OldInvalidDocumentationException is not counted as an error; the documentation is only skipped.
        if (e.getCause() instanceof OldInvalidDocumentationException exception) {
            logMessage = "Ignoring old invalid documentation: " + exception.getMessage();
            userMessage = exception.getMessage() + " wurde übersprungen.";
            error = 0;
        } else { // Some other unexpected error has occurred.
            logMessage = "An Export has unexpectedly failed because: " + e.getCause().getMessage() + " ----- " + e.getMessage();
            userMessage = "Ein unerwarteter Fehler ist aufgetreten.";
            error = 1;
        }

        Logger.getInstance().warn(this, logMessage, e.getCause());
        detailsMessageCollector.add(userMessage);
        return error;
    }

    /**
     * Waits for a future to complete and processes its result.
     *
     * @param future                  The future to wait for.
     * @param detailsMessageCollector The queue to collect detail messages for the export process.
     * @return true if the result was successfully processed, false if the export failed.
     * @throws ExecutionException    if an exception occurred during the export process.
     * @throws CancellationException if the export was cancelled.
     * @throws InterruptedException  if the export was interrupted.
     * @throws IOException           if an IO error occurred while writing the result.
     */
    private boolean waitForAndProcess(@NonNull final Future<ExportResult> future, @NonNull final Queue<String> detailsMessageCollector) throws ExecutionException, CancellationException, InterruptedException, IOException {
        // Blocks until the task ends. Exceptions thrown by the task arrive wrapped in
        // ExecutionException.
        final ExportResult exportResult = future.get();

        final boolean result;
        if (exportResult.hadErrors()) { // The export failed.
            final String logMessage = "The export for the documentation with ID '" + exportResult.documentationID() + "' has failed because: " + exportResult.errorMessage();
            Logger.getInstance().warn(this, logMessage);
            detailsMessageCollector.add(exportResult.displayName() + " ist fehlgeschlagen: " + exportResult.errorMessage());
            result = false;
        } else { // The export was successful, so write the result to the json output stream.
            // Every processed future adds exactly one detail message, so the details grow by one
            // entry per task.
            detailsMessageCollector.add(""); // Add an empty message to show a tick in the status log

            // Progress result retrieved - add it to JsonWriter:
            jsonWriter.append(exportResult.jsonString()).append(",\n");
            result = true;
        }

        return result;
    }

    @Override
    public void close() {
        // Close failures are logged and not thrown, so close() never fails the caller.
        try {
            this.jsonWriter.close();
        } catch (final Exception e) {
            Logger.getInstance().error(this, "An error occurred while closing the JsonWriter: " + e.getMessage(), e);
        }
    }
}
