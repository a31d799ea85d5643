package com.cg.cgsw.dmp.export.records;

import lombok.NonNull;

/**
 * Contains information specific to the current export attempt.
 * If <code>hadErrors</code> is true, there was an error and <code>jsonString</code> is empty.
 */
public record ExportResult(boolean hadErrors,
                           @NonNull String documentationID,
                           @NonNull String displayName,
                           @NonNull String errorMessage,
                           @NonNull String jsonString) {
    /**
     * Blank IDs are rejected because the documentation ID is the display name's fallback and
     * identifies the record.
     */
    public ExportResult {
        if (documentationID.isBlank()) {
            throw new IllegalArgumentException("documentationID cannot be blank");
        }
        if (hadErrors) {
            if (errorMessage.isBlank()) {
                throw new IllegalArgumentException("errorMessage cannot be blank if there was an error.");
            }
            // An errored result never carries JSON, whatever the caller passed in.
            jsonString = "";
        }
        // if the display name is blank, just use the documentation ID as display name.
        if (displayName.isBlank()) {
            displayName = documentationID;
        }
    }
}
