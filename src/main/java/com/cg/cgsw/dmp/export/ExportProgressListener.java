/*
 * Receives progress, detail messages, remaining time and the final state of an export run, and
 * answers whether to go on when the free disk space cannot be determined.
 */
package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.records.ExportFinalState;
import com.cg.cgsw.dmp.export.records.ExportVariables;

import lombok.NonNull;

public interface ExportProgressListener {

    void reportFinishedRun(@NonNull ExportFinalState finalState, @NonNull ExportVariables exportVariables);

    void addDetailMessage(long successCount, String message);

    void updateProgress(int progressInPercent);

    void updateTimeRemaining(long remainingTimeSeconds);

    boolean shouldContinueDespiteUnknownDiskSpace(String neededSpacePretty);

    void abortExport();
}
