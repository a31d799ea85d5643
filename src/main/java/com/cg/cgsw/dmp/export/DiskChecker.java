package com.cg.cgsw.dmp.export;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import lombok.NonNull;

/**
 * Stores information about the needed disk space for calculating the needed disk space and for finding out the remaining (available) disk space.
 */
public class DiskChecker {

    // These constants are meant to be good estimates of the file sizes per export.
    public static final long PER_EXPORT_KBV_XML_SIZE_ESTIMATE = 14_336; // 14 KiB in bytes
    /**
     * Together with the XML estimate, each export needs 19,536 bytes.
     */
    public static final long PER_EXPORT_JSON_SIZE_ESTIMATE = 5_200; // 5,1 KiB in bytes

    /**
     * Applied by multiplying before dividing, e.g. 1,953,600 × 110 / 100 = 2,148,960, so no
     * precision is lost to integer division.
     */
    public static final long SAFETY_MARGIN = 10; // percent added to the calculated sizes
    // Used for pretty string
    private static final long MAGNITUDE_DIVISOR = 1024; // Same as FileUtils.ONE_KB

    private static final Map<Integer, String> MAGNITUDE_LOOKUP = Map.of(
            0,  "B",
            1,  "KB",
            2,  "MB",
            3,  "GB",
            4,  "TB",
            5,  "PB",
            6,  "EB",
            7,  "ZB",
            8,  "YB"
    );

    /**
     * 9, so every non-zero magnitude is shown.
     */
    public static final int FULL_PRECISION = MAGNITUDE_LOOKUP.size();



    /**
     * Überprüft das angegebene Laufwerk auf genügend verfügbaren Speicherplatz.
     *
     * @return <code>true</code>, wenn es sich um ein gültiges Verzeichnis auf einem gültigen FileStore handelt und dieser genügend verfügbaren Speicherplatz aufweist
     */
    public boolean hasEnoughAvailableDiskSpace(@NonNull Path diskPath, long diskSpaceNeeded) throws NotEnoughDiskSpaceException {
        // Three outcomes: true when space is enough, false when the space cannot be read, and an
        // exception when it is known to be too small.
        try {
            FileStore fileStore = Files.getFileStore(diskPath);
            long usableSpace = fileStore.getUsableSpace();
            Logger.getInstance().info(this, "The chosen disk has " + usableSpace + " bytes available and " + diskSpaceNeeded + " bytes are needed.");
            if (usableSpace < diskSpaceNeeded) {
                Logger.getInstance().error(this, "The chosen disk has not enough free space.");
                throw new NotEnoughDiskSpaceException("The chosen disk does not have enough space for the export.", usableSpace, diskSpaceNeeded);
            }
        } catch (SecurityException | IOException e) {
            // Disk space unknown -> the caller decides whether to continue
            Logger.getInstance().error(this, "Could not get the disk space for the chosen disk.");
            return false;
        }

        return true;
    }

    /**
     * Calculates the needed disk space for this export.
     *
     * @return Estimated total disk space usage of this export in bytes.
     */
    public long calculateNeededDiskSpace(long estimatedTotalWork) {
        // We estimate SAFETY_MARGIN percent more than actual needed...
        return (  PER_EXPORT_KBV_XML_SIZE_ESTIMATE
                + PER_EXPORT_JSON_SIZE_ESTIMATE
               )
                * estimatedTotalWork
                * (100 + SAFETY_MARGIN) / 100; // Safety margin
    }

    /**
     * Generiert einen schön lesbaren String mit den Einheiten ("MB", "GB" ...) aus einer Größe in Bytes.
     * Speicherwerte sollten so angegeben werden.
     *
     * @param diskSpace Speicher in Bytes
     * @param precision Amount of different magnitudes to show in the String
     * @return Schön formatierter String, der den Speicherplatzbedarf mit den benötigten Einheiten enthält
     */
    public String prettyStringOf(long diskSpace, int precision) {
        if (precision < 1){
            throw new IllegalArgumentException("precision values < 1 are not allowed.");
        }

        StringBuilder result = new StringBuilder();

        // The input is already in bytes.
        long bytesRemaining = diskSpace;

        long[] magnitudes = new long[MAGNITUDE_LOOKUP.size()];
        int magnitude = 0;
        // Splits the value into base-1024 digits, least significant first. A long needs at most 7
        // of them, so the array of 9 always suffices.
        while (bytesRemaining > 0){
            magnitudes[magnitude] = bytesRemaining % MAGNITUDE_DIVISOR;
            bytesRemaining /= MAGNITUDE_DIVISOR; // Keep the modulo and divide by the base value
            magnitude++;
        }
        int precisionCount = 0;
        for (int i = magnitudes.length - 1; i >= 0; i--) {
            // Zero magnitudes are skipped and do not use up precision, e.g. 1GB + 5KB + 1B at
            // precision 2 gives "1GB 6KB".
            if (precisionCount < precision && magnitudes[i] > 0) {
                precisionCount++;
                if (precisionCount == precision && diskSpace % (1L << (10 * i)) != 0) {
                    // Round up in the last step when lower digits are cut off
                    magnitudes[i]++;
                }
                result.append(magnitudes[i]).append(MAGNITUDE_LOOKUP.get(i)).append(" ");
            }
        }

        // Für den Fall dass der diskSpace = 0 ist
        if (result.isEmpty()) {
            // 0 and negative values produce no digits and end up here.
            result.append("0B");
        }

        return result.toString().trim();
    }


}
