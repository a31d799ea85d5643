package com.cg.cgsw.dmp.export.records;

import com.cg.cgsw.dmp.export.dataaccess.DataSource;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.With;

/**
 * The variables that will be given to the export process
 *
 * @param exportDirectory The directory in which all data will be saved, including JSON and KBV XMLs.
 * @param bSNRs           The BSNRs that identify the practice.
 * @param patientIdPath   Path to file containing patient-ids to be imported. Empty for no filtering.
 * @param aisImportPath   Path to file of records that have already been exported. Empty for no merging.
 * @param dataSource      The {@link DataSource} that will fetch the data for the export.
 */
@With
public record ExportVariables(String exportDirectory,
                              Set<String> bSNRs,
                              String patientIdPath,
                              String aisImportPath,
                              DataSource dataSource) {
    /**
     * Replaces the Lombok-generated wither. Entries without nine consecutive digits are dropped,
     * and the rest are deduplicated and sorted. Null is passed through unchanged.
     */
    public ExportVariables withBSNRs(Set<String> bSNRs) {
        Set<String> filteredBSNRs = bSNRs;
        if (bSNRs != null) {
            // find() rather than matches(), so "BSNR 123456789-A" becomes "123456789" and
            // "1234567890" becomes "123456789".
            Pattern bsnrPattern = Pattern.compile("\\d{9}"); //keeps the first 9-digit sequence of each entry
            filteredBSNRs = bSNRs.stream()
                    .map(bsnrPattern::matcher)
                    .filter(Matcher::find)
                    .map(Matcher::group)
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        return new ExportVariables(exportDirectory, filteredBSNRs, patientIdPath, aisImportPath, dataSource);
    }
}
