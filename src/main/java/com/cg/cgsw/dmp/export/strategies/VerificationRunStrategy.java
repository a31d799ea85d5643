/*
 * Strategy for dry runs: it converts data and builds the JSON as a full run does, so conversion
 * and JSON errors still reach the ExportResult, but it writes no KBV XML files and always returns
 * empty JSON.
 */
package com.cg.cgsw.dmp.export.strategies;

import com.cg.cgsw.dmp.export.dataaccess.ExportDataConverter;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;

import lombok.NonNull;

public class VerificationRunStrategy extends ExportRunStrategy  {

    public VerificationRunStrategy(@NonNull ExportDataConverter exportDataConverter) {
        super(exportDataConverter);
    }

    @Override
    public void saveKBVXML(@NonNull final String kbvXmlFileName,
                           @NonNull final String kbvXML) {
        // no operation
    }
    @Override
    protected String getJsonContent(@NonNull final FullExportData exportableData,
                                    @NonNull final String xmlKbvRelativePath) {
        // Built only so that any exception it throws is caught in export and reported; the
        // resulting string is discarded.
        exportableData.toImportableJson(xmlKbvRelativePath);
        return "";
    }

    @Override
    @NonNull
    public RunType getRunType() {
        return RunType.VERIFICATION;
    }

    @Override
    public boolean shouldWriteToFiles() {
        return false;
    }
}
