package com.cg.cgsw.dmp.export.threading;

import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.dmp.export.strategies.ExportRunStrategy;

import lombok.NonNull;

/**
 * Worker, welcher Exportdaten mithilfe der Export-Strategie verarbeitet.
 */
public class DMPExportWorker {

    /**
     * Every worker built by ExportWorkerThreadFactory shares one strategy instance, so export may
     * be called from several threads at once.
     */
    private final ExportRunStrategy strategy;

    protected DMPExportWorker(@NonNull ExportRunStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Verarbeitet die gegebenen Exportdaten über die Export-Strategie.
     */
    public ExportResult process(@NonNull Object[] exportData) {
        return strategy.export(exportData);
    }

}
