package com.cg.cgsw.dmp.export.dataaccess;

import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.threading.Backlog;

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Subclasses feed the export Backlog and, through ExportDataConverter, also turn raw Object[]
 * records into FullExportData.
 */
public abstract class DataAccessor implements ExportDataConverter {

    public static final String DEFAULT_DOCUMENT_ID = "[UNKNOWN_ID]";
    public static final String DEFAULT_DISPLAY_NAME = "[Fehler beim Namenserhalt]";
    public static final int QUEUE_LIMIT = 1000;

    protected DataAccessor() {
    }

    /**
     * This method is responsible for submitting the data to the providedBacklog for further processing.
     */
    public abstract boolean submitDataToWorkers(@NonNull Backlog providedBacklog, @NonNull ExportVariables exportVariables)
            throws DataAccessException;

    /**
     * Determines the maximum number of simultaneous exports that can be done ("threads allowed")
     *
     * @return the maximum number of allowed threads
     */
    public abstract int getMultiThreadLimit();

    /**
     * Helper method that check if provided BSNR Exists
     */
    public abstract boolean doesBSNRExist(@NonNull String bsnr);

    /**
     * This method requests a very low quality estimate from the dataAccessor. This is only used for the final progress bar.
     * The implementation does not have to be accurate, it may be just relaying known information or providing a estimated
     * "average doc count per file" if necessary.
     *
     * @param bsnrs A set of strings representing all known BSNRs in the first level file
     * @param forceRead true to count again instead of returning a cached estimate
     * @return a long representing the estimated amount of units of work that still need to be accomplished.
     */
    public abstract long getTotalWorkEstimate(@NonNull Set<String> bsnrs, boolean forceRead)
            throws DataAccessException;

    /**
     * This method is for any additional data that the data accessor may need before the user actually starts the export
     * @param exportVariables the exportVariables that are valid at that time
     */
    public abstract void preRunSetup(@NonNull ExportVariables exportVariables) throws DataAccessException;

    /**
     * returns a list of all (distinct) BSNRs that this DataAccessor knows, along with their practice names
     *
     * @param demandPracticeNames if true, practice names have to be retrieved.
     * @return a list of BSNR-VALUES (demandPracticeNames == false) or "BSNR,NAME_OF_PRACTICE"(demandPracticeNames == true)
     */
    @NonNull
    public abstract List<String> getBSNRsAndPracticeNames(boolean demandPracticeNames)
            throws DataAccessException;


    // True once 53 days have passed since the end of the quarter the given date falls in
    protected boolean hasGracePeriodPassed(Date gracePeriodEnd) {

        // A null gracePeriodEnd throws NullPointerException here.
        final LocalDate gracePeriodEndCandidate = gracePeriodEnd.toLocalDate();

        // rangeRefinedBy gives this quarter's real length: 90 or 91 days for Q1 (leap year), 91
        // for Q2, and 92 for Q3 and Q4.
        final int lastDayNumberInQuarter = (int) IsoFields.DAY_OF_QUARTER.rangeRefinedBy(gracePeriodEndCandidate).getMaximum();

        final LocalDate quarterEnd = gracePeriodEndCandidate.with(IsoFields.DAY_OF_QUARTER, lastDayNumberInQuarter);

        // Example: 2024-02-10 lies in Q1, whose last day is 2024-03-31, so the grace period ends
        // on 2024-05-23.
        final LocalDate gracePeriodActualEnd = quarterEnd.plusDays(53); //has the potential to roll over a year - which is ok

        final LocalDate today = LocalDate.now();

        // The check is strictly after, so this returns false on the end day itself. "Today" uses
        // the system default time zone.
        return today.isAfter(gracePeriodActualEnd);
    }

}
