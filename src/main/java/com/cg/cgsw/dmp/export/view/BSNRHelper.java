/*
 * Converts BSNR sets to and from the comma-separated text shown in the view. For display, a
 * selection that is empty or contains ALL is replaced by every BSNR the provider reports, sorted.
 * Each entry is then cut down to its first nine-digit run and joined with ", ". Parsing goes the
 * other way: split on commas, trim, and return a sorted set.
 */
package com.cg.cgsw.dmp.export.view;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

public final class BSNRHelper {
    public static final String BSNR_VIEW_DELIMITER = ",";
    private static final Pattern BSNR_REGEX = Pattern.compile("\\d{9}");

    private BSNRHelper() {}

    public static String getBSNRDisplayString(@NonNull ExportVariables exportVariables, @NonNull BSNRProvider bsnrProvider) {
        // A null selection shows as an empty string without asking the provider.
        if (exportVariables.bSNRs() == null) {
            return "";
        } else {
            Set<String> bsnrs = exportVariables.bSNRs();
            if (exportVariables.bSNRs().contains("ALL") || exportVariables.bSNRs().isEmpty()) {
                try {
                    // The TreeSet sorts and removes duplicates; activeOnly is false, so inactive
                    // BSNRs are listed too.
                    bsnrs = new TreeSet<>(bsnrProvider.getAvailableBSNRs(exportVariables.dataSource(), false));
                } catch (DataAccessException e) {
                    Logger.getInstance().error(BSNRHelper.class, "Could not retrieve available BSNRs from data source " + exportVariables.dataSource() + ": " + e.getMessage(), e);
                    // After a failed lookup the display falls back to an empty string instead of
                    // propagating the error.
                    bsnrs = new TreeSet<>();
                }
            }
            return formatBSNRsToString(bsnrs);
        }
    }

    public static Set<String> getBSNRsFromString (String str) {
        if (str == null || str.trim().isEmpty()) {
            return Set.of();
        } else {
            // Example: " 2 , 1,2" gives parts "2", "1", "2", which become the sorted set {1, 2};
            // an empty segment such as in "1,,2" becomes an empty string entry.
            String[] parts = str.split(BSNR_VIEW_DELIMITER);
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            return new TreeSet<>(List.of(parts));
        }
    }

    public static String formatBSNRsToString(@NonNull Set<String> bsnrs) {
        StringBuilder sb = new StringBuilder();
        for (String bsnr : bsnrs) {
            formatBSNR(sb, bsnr);
        }
        String result = sb.toString();
        // Each entry ends in ", ", so cutting at the last comma removes the trailing delimiter:
        // {111111111, 222222222} becomes "111111111, 222222222". An empty set yields "" and is
        // left as it is.
        if (result.lastIndexOf(BSNR_VIEW_DELIMITER) != -1) {
            result = result.substring(0, result.lastIndexOf(BSNR_VIEW_DELIMITER));
        }
        return result;
    }

    public static void formatBSNR (StringBuilder sb, String bsnr) {
        Matcher m = BSNR_REGEX.matcher(bsnr);
        String extracted = bsnr;
        // find takes the first nine consecutive digits anywhere, so "BSNR 123456789 (A)" gives
        // "123456789" and "1234567890" gives "123456789". An entry without such a run is appended
        // unchanged.
        if (m.find()) {
            extracted = m.group();
        }
        sb.append(extracted).append(BSNR_VIEW_DELIMITER).append(" ");
    }

    @FunctionalInterface
    public interface BSNRProvider {
        List<String> getAvailableBSNRs (DataSource dataSource, boolean activeOnly) throws DataAccessException;
    }

}
