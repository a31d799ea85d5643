package com.cg.cgsw.dmp.export.dataaccess;

import com.cg.cgsw.dmp.export.records.ExportVariables;

import lombok.NonNull;

/**
 * onVariablesUpdated may throw DataAccessException, so the calling component has to handle a
 * failed update.
 */
public interface UIResponsive {
    /**
     * This method is called by the parent component when the underlying variables have been changed and the UI has to be redrawn
     *
     * @param properExportVariables The updated ExportVariables
     */
    void onVariablesUpdated(@NonNull ExportVariables properExportVariables) throws DataAccessException;

}
