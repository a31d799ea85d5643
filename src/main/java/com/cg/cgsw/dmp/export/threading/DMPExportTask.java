/*
 * Carries one array of export data into a pool thread. call looks up the DMPExportWorker bound to
 * the current DMPExportWorkerThread and lets it process the data, so the task only works in an
 * executor whose threads come from ExportWorkerThreadFactory. Equality, hash and text form are
 * based on array contents.
 */
package com.cg.cgsw.dmp.export.threading;

import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;

import lombok.NonNull;

/**
 * Implementiert das {@link Callable} Interface, um die eigentliche Aufgabe des Callable auf
 * einen {@link java.util.concurrent.ThreadPoolExecutor} und somit {@link DMPExportWorker} auslagern.
 */
public record DMPExportTask (@NonNull Object[] data) implements Callable<ExportResult> {

    @Override
    public ExportResult call() {
        Thread currentThread = Thread.currentThread();
        if (currentThread instanceof DMPExportWorkerThread workerThread) {
            DMPExportWorker worker = workerThread.getWorker();
            return worker.process(this.data);
        } else {
            // On any other thread the error is logged and thrown, so the future for this task
            // completes with the exception.
            var ex = new IllegalStateException("Current thread is not a DMPExportWorkerThread instance. Is: " + currentThread.getClass().getName());
            Logger.getInstance().error(this, ex.getMessage());
            throw ex;
        }
    }

    /**
     * A record's generated equals would compare the array by reference, so two tasks with equal
     * contents would differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DMPExportTask that = (DMPExportTask) o;
        // deepEquals also compares nested arrays element by element.
        return Objects.deepEquals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "DMPExportTask{data=" + Arrays.toString(data) + "}";
    }

}
