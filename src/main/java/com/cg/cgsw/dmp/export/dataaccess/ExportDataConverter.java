package com.cg.cgsw.dmp.export.dataaccess;

import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;

import lombok.NonNull;

public interface ExportDataConverter {

    /**
     * Converts the raw data from the data source into a FullExportData object.
     *
     * @return a nonNull FullExportData instance
     */
    @NonNull
    FullExportData convertToExportableData(@NonNull Object[] rawData)
            throws IllegalArgumentException, OldInvalidDocumentationException, DataAccessException;


    /**
     * This method tries to get the officiation/documentation ID from the rawData
     */
    @NonNull
    String tryGetDocumentationID(@NonNull Object[] rawData);

    /**
     * This method tries to get a human-readable display name from the rawData
     */
    @NonNull
    String tryGetDisplayName(@NonNull Object[] rawData);

}
