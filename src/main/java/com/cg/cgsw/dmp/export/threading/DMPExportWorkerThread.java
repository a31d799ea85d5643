package com.cg.cgsw.dmp.export.threading;

import lombok.Getter;

/**
 * Thread of the export pool that carries its own {@link DMPExportWorker}.
 */
public class DMPExportWorkerThread extends Thread {

    @Getter
    private final DMPExportWorker worker;

    public DMPExportWorkerThread(Runnable r, DMPExportWorker worker, String name) {
        super(r, name);
        this.worker = worker;
    }
}
