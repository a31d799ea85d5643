package com.cg.cgsw.dmp.export.strategies;

import com.cg.cgsw.dmp.export.dataaccess.ExportDataConverter;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import lombok.NonNull;

/**
 * The real deal, Creates and saves KBVXMLs and returns a
 * JSON String containing the patient information as well as the KBV XML path
 */
public class FullRunStrategy extends ExportRunStrategy {
    private final Path kbvAbsoluteDirectory;

    public FullRunStrategy(@NonNull ExportDataConverter exportDataConverter,
                           @NonNull final String exportPath)
            throws IOException {
        super(exportDataConverter);
        // The directory is created up front, so saves need not check for it. Failure to create it
        // aborts construction with IOException.
        kbvAbsoluteDirectory = Path.of(exportPath, KBV_XML_RELATIVE_DIRECTORY_NAME);
        // make sure the kbv_xmls folder exists inside the export path.
        Files.createDirectories(kbvAbsoluteDirectory);
    }

    @Override
    public void saveKBVXML(@NonNull final String kbvXmlFileName,
                           @NonNull final String kbvXML)
            throws IOException {
        Path kbvXmlFilePath = kbvAbsoluteDirectory.resolve(kbvXmlFileName);
        // CREATE_NEW throws if a file with this name already exists. A repeated file name
        // therefore fails that record instead of overwriting an earlier XML.
        Files.writeString(kbvXmlFilePath, kbvXML, StandardOpenOption.CREATE_NEW);
    }

    @Override
    protected String getJsonContent(@NonNull final FullExportData exportableData,
                                    @NonNull final String xmlKbvRelativePath) {
        return exportableData.toImportableJson(xmlKbvRelativePath);
    }

    @Override
    @NonNull
    public RunType getRunType() {
        return RunType.EXPORT;
    }

    @Override
    public boolean shouldWriteToFiles() {
        return true;
    }
}
