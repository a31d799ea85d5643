package com.cg.cgsw.dmp.export.records;

import com.cg.cgsw.dmp.export.ExportSuccessState;
import com.cg.cgsw.dmp.export.strategies.RunType;

import lombok.NonNull;

/**
 * Contains some final information on how the export went.
 *
 * @param errorCount   The amount of times any export attempt had an error
 * @param runType      The type of run that is currently active.
 * @param status       Whether the export was successful.
 * @param errorMessage The error message to display, contains an empty string if there was no error message.
 */
public record ExportFinalState(int errorCount,
                               @NonNull RunType runType,
                               @NonNull ExportSuccessState status,
                               @NonNull String errorMessage) {
}
