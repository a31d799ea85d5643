package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDReader;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.utilities.logger.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Checks export settings before a run. The result of the last verifyBSNRs call stays in
 * invalidBSNRsCache until the next call replaces it.
 */
public class ExportReadyVerifier {
    @Setter
    private DataAccessor dataAccessor;
    /**
     * Contains the invalid BSNRs that have caused the last verification to fail.
     * If verification was successful, this list will be empty.
     * If verification failed, this list will contain the invalid BSNRs.
     * -- GETTER --
     *  Returns the invalid BSNRs that have caused the last verification to fail.
     */
    @Getter
    private List<String> invalidBSNRsCache;

    /**
     * Constructor for the ExportReadyVerifier class.
     * Initializes the verifier with the provided DataAccessor.
     *
     * @param dataAccessor The DataAccessor implementation to use for data access.
     */
    public ExportReadyVerifier(final DataAccessor dataAccessor) {
        this.invalidBSNRsCache = new ArrayList<>();
        this.dataAccessor = dataAccessor;
    }

    /**
     * Method to verify the existence of the provided list of BSNRs in the data source.
     * If the provided array contains "ALL", the method returns true immediately.
     * If any BSNR in the array is not found in the data source, the method will return false, and the invalid BSNRs will be cached.
     * If all BSNRs are valid, the method returns true.
     *
     * @param BSNRs The array of BSNRs to be verified.
     * @return true if all provided BSNRs are found in the data source or if the array contains "ALL", false otherwise.
     */
    public boolean verifyBSNRs(final Set<String> BSNRs) {
        if (BSNRs == null) {
            // A null set is reported as one descriptive message instead of a BSNR. Callers of
            // getInvalidBSNRsCache then see a single entry that is not a real number.
            invalidBSNRsCache = Collections.singletonList("BSNRs array is null");
            return false;
        }

        // "ALL" anywhere in the set overrides every other entry and leaves the cache empty.
        for (final String bsnr : BSNRs) {
            if ("ALL".equals(bsnr)) {
                invalidBSNRsCache = Collections.emptyList();
                return true;
            }
        }

        final List<String> failedBSNRs = new ArrayList<>();
        // Every entry is checked, not just those up to the first failure, so the cache lists all
        // missing BSNRs. An empty set passes with an empty cache.
        for (final String bsnr : BSNRs) {
            if (!dataAccessor.doesBSNRExist(bsnr)) {
                failedBSNRs.add(bsnr);
            }
        }

        // The cache is replaced on each call, never appended to, and callers get a read-only view.
        invalidBSNRsCache = Collections.unmodifiableList(failedBSNRs);

        if (!failedBSNRs.isEmpty()) {
            Logger.getInstance().error(this, "BSNRs don't exist: " + failedBSNRs);
            return false;
        }

        return true;
    }

    /**
     * Verifies the validity of the provided ExportVariables.
     * This includes checking the BSNRs, export directory, patient ID path, and AIS import path.
     *
     * @param exportVariables The ExportVariables to verify.
     * @return true if the ExportVariables are valid, false otherwise.
     * @throws NullPointerException if exportVariables is null.
     */
    public boolean areValidExportVariables(@NonNull final ExportVariables exportVariables) {
        try {
            // The checks short-circuit in this order, so a failing BSNR check skips the directory
            // checks. Path.of throws on a null or malformed directory string, and that exception
            // ends in the catch below as false.
            return verifyBSNRs(exportVariables.bSNRs())
                    && canWriteToEmptyDirectory(Path.of(exportVariables.exportDirectory()))
                    && isValidPatientIDPath(exportVariables.patientIdPath())
                    && isValidAISImportDirectory(exportVariables.aisImportPath(), exportVariables.dataSource());
        } catch (Exception ex) {
            Logger.getInstance().warn(this, "Exception during export variable verification: " + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Verifies the provided patient ID path with the PatientIDReader.
     *
     * @param patientIdPath The path to the patient ID directory.
     * @return true if the path passes the verification, false otherwise.
     */
    public boolean isValidPatientIDPath(final String patientIdPath) {
        boolean validPatientIDPath;
        try {
            // verifyPath reports a bad path by throwing. Any exception counts as invalid, and its
            // message is dropped.
            PatientIDReader.verifyPath(Path.of(patientIdPath));
            validPatientIDPath = true;
        } catch (Exception ignored) {
            validPatientIDPath = false;
        }
        return validPatientIDPath;
    }

    /**
     * Verifies if the provided AIS import path is a valid, readable directory.
     * If the data source is DAO Derby, the method always returns true, as the data is stored locally.
     *
     * @param aisImportPath The path to the AIS import directory.
     * @param dataSource    The data source being used.
     * @return true if the AIS import path is valid, false otherwise.
     */
    public boolean isValidAISImportDirectory(final String aisImportPath, final DataSource dataSource) {
        // For DAO_DERBY the path is not looked at at all, so even a null or empty path passes.
        if (dataSource == DataSource.DAO_DERBY) {
            return true; // There will be no AIS files because the data is stored locally
        } else {
            return canReadDirectory(aisImportPath);
        }
    }

    /**
     * Checks if a directory exists and can be read from.
     *
     * @param directoryPath The path to the directory to check.
     * @return true if the directory exists and can be read from, false otherwise.
     */
    public boolean canReadDirectory(final String directoryPath) {
        if (directoryPath == null || directoryPath.isEmpty()) {
            return false;
        }

        try {
            final Path path = Path.of(directoryPath);
            return Files.exists(path) && Files.isDirectory(path) && Files.isReadable(path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if a given target directory exists, if it is empty, and if it is writable.
     *
     * @param targetDirectory The path to the target directory.
     * @return true if the directory exists, is empty, and is writable, false otherwise.
     */
    public boolean canWriteToEmptyDirectory(final Path targetDirectory) {
        if (targetDirectory == null) {
            return false;
        }

        // Files.list throws for a missing path or a non-directory, which gives false. At most one
        // entry is read, so a large directory is not listed in full. try-with-resources closes the
        // directory stream.
        try (Stream<Path> filesInDir = Files.list(targetDirectory)) {
            return !filesInDir.iterator().hasNext() && Files.isWritable(targetDirectory);
        } catch (Exception e) {
            return false;
        }
    }
}
