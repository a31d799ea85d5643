package com.cg.cgsw.dmp.export.strategies;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.ExportDataConverter;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;
import com.cg.cgsw.dmp.export.records.ExportResult;

import java.io.IOException;
import java.nio.file.Path;

import lombok.NonNull;

/**
 * Strategy for exporting data.
 *
 * Implementing classes handle XML writing and JSON content generation.
 */
public abstract class ExportRunStrategy {
    /**
     * Subdirectory under the export path that holds the KBV XMLs. JSON content refers to the XMLs
     * relative to the export path.
     */
    public static final String KBV_XML_RELATIVE_DIRECTORY_NAME = "kbv_xmls";
    protected final ExportDataConverter exportDataConverter;

    protected ExportRunStrategy(@NonNull ExportDataConverter exportDataConverter) {
        this.exportDataConverter = exportDataConverter;
    }

    /**
     * Extracts information from the export and puts it into JSON and KBV XML files.
     *
     * @param data the data from a table.
     * @return The information formatted in export result.
     */
    @NonNull
    public ExportResult export(@NonNull final Object[] data) {
        ExportResult result = null;
        // Read before conversion so that failed records can still be reported with their ID and
        // name.
        String docID = exportDataConverter.tryGetDocumentationID(data);
        String displayName = exportDataConverter.tryGetDisplayName(data);
        FullExportData exportableData = null;

        // capturing errors in conversion.
        try {
            exportableData = exportDataConverter.convertToExportableData(data);
        } catch (IllegalArgumentException | NullPointerException ex) {
            String errorMessage = getNonBlankErrorMessage(ex.getMessage(), ex);
            result = new ExportResult(true,
                    docID,
                    displayName,
                    errorMessage,
                    "");
        } catch (DataAccessException ex) {
            // For data access errors the message is taken from the wrapped cause.
            String errorMessage = getNonBlankErrorMessage(ex.getCause().getMessage(), ex);
            result = new ExportResult(true,
                    docID,
                    displayName,
                    errorMessage,
                    "");
        }

        // capturing errors in XML and JSON writing
        if (exportableData != null) {
            // Reached only when conversion succeeded. The conversion-error result is left
            // untouched otherwise.
            try {
                String kbvXmlFileName = exportableData.generateKbvXmlFileName();
                String xmlKbvRelativePath = Path.of(KBV_XML_RELATIVE_DIRECTORY_NAME, kbvXmlFileName).toString();

                // The XML is saved before JSON is built. If saving throws, no JSON is produced and
                // the record counts as failed.
                saveKBVXML(kbvXmlFileName, exportableData.getKbvXML());
                String jsonContent = getJsonContent(exportableData, xmlKbvRelativePath);
                result = new ExportResult(false,
                        docID,
                        displayName,
                        "",
                        jsonContent);

            // if there was any error at all in file creation, catch it.
            } catch (Exception ex) {

                String errorMessage =
                        "File writing failed: "
                        + getNonBlankErrorMessage(ex.getMessage(), ex);
                result = new ExportResult(true,
                        docID,
                        displayName,
                        errorMessage,
                        "");
            }
        }
        return result;
    }

    /**
     * @param errorMessage The error message you want to return first, unless it returns blank.
     * @param ex           The exception from which the error message is extracted.
     * @return The error message inside the exception if present. If no error message is present,
     * the next best error message is returned instead, containing the name of the error
     */
    @NonNull
    protected String getNonBlankErrorMessage(String errorMessage, @NonNull Exception ex) {
        // A null or blank message falls back to, for example, "An unexpected NullPointerException
        // occurred.", which keeps the ExportResult constructor from rejecting it.
        if (errorMessage == null || errorMessage.isBlank()) {
            errorMessage = "An unexpected " + ex.getClass().getSimpleName() + " occurred.";
        }
        return errorMessage;
    }

    /**
     * Implementing classes write to file/console as they like.
     *
     * @param kbvXmlFileName name of XML.
     * @param kbvXML         content of kbv XML.
     * @throws IOException the Error that can happen while writing to file.
     */
    protected abstract void saveKBVXML(@NonNull final String kbvXmlFileName,
                                       @NonNull final String kbvXML)
            throws IOException;

    /**
     * @param exportableData     The data to convert to JSON
     * @param xmlKbvRelativePath relative path of kbv xml within JSON
     * @return the JSON content. Empty string means that JSON will not be written.
     */
    protected abstract String getJsonContent(@NonNull final FullExportData exportableData,
                                             @NonNull final String xmlKbvRelativePath);

    /**
     * @return The {@link RunType} of this.
     */
    @NonNull
    public abstract RunType getRunType();

    /**
     * @return Whether this export strategy writes to files
     */
    public abstract boolean shouldWriteToFiles();
}
