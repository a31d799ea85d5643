/*
 * Creates pool threads that each carry their own DMPExportWorker over the one shared export
 * strategy, so a DMPExportTask can reach its worker through the current thread.
 */
package com.cg.cgsw.dmp.export.threading;

import com.cg.cgsw.dmp.export.strategies.ExportRunStrategy;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;

/**
 * Erzeugt Threads für den Export
 */
public class ExportWorkerThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, so the first thread is named DMPExportWorker-1; getAndIncrement keeps names
     * unique when threads are created concurrently.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    private final ExportRunStrategy exportStrategy;

    public ExportWorkerThreadFactory(@NonNull ExportRunStrategy exportStrategy) {
        this.exportStrategy = exportStrategy;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        String workerName = "DMPExportWorker-" + count.getAndIncrement();
        DMPExportWorker worker = new DMPExportWorker(exportStrategy);
        return new DMPExportWorkerThread(r, worker, workerName);
    }

}
