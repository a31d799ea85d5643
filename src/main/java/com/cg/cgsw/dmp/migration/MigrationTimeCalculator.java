/*
 * Estimates the remaining import time of one practice in milliseconds, using fixed costs of 100
 * per patient and 1250 per documentation. It turns that estimate into a progress percentage and a
 * time label on the ImportTool. Callers set both counts, call calculateStartTime once to fix the
 * total, then call incrementCounter and calculateTime per finished item. A single counter runs
 * through the patients first and then the documentations.
 */
package com.cg.cgsw.dmp.migration;

public class MigrationTimeCalculator {

    private int importPatientCount = 0;
    private int importDocumentationCount = 0;
    private int importCurrent = 0;
    private long importEndTime = 0;
    private long importTotalTime = 0;
    private String importTimeString = "";
    private final long DEFAULT_PATIENT = 100; //time for a patient
    private final long DEFAULT_DOCUMENTATION = 1250; //time for a documentation
    private ImportTool importTool = null;

    public MigrationTimeCalculator(ImportTool importTool) {
        this.importTool = importTool;
    }

    /**
     * Calculates the remaining time and updates the progress
     */
    public void calculateTime() {

        long time = 0;
        // Example with 10 patients and 4 documentations: at current 3 the estimate is 4*1250 +
        // 7*100 = 5700; at current 12 it is (14-12)*1250 = 2500.
        if (this.importCurrent < this.importPatientCount) {

            // add documentation
            time = time + (this.importDocumentationCount * DEFAULT_DOCUMENTATION);
            // add patient
            time = time + ((this.importPatientCount - this.importCurrent) * DEFAULT_PATIENT);

        } else {
            // add documentation
            time += ((this.importPatientCount + this.importDocumentationCount) - this.importCurrent) * DEFAULT_DOCUMENTATION;
        }

        this.importEndTime = time;
        this.importTimeString = createTimeString();
        calculatePercent();

    }

    private String createTimeString() {

        if (this.importEndTime <= 0) {
            return "0";
        }

        String timeString = "";
        // Whole minutes are shown only above 60 seconds, truncated: 125000 gives "2 Min.", while
        // 60000 still gives "60 Sek.".
        if ((this.importEndTime / 1000) > 60) {
            timeString = String.valueOf((this.importEndTime / 1000) / 60) + " Min.";
        } else {
            timeString = String.valueOf(this.importEndTime / 1000) + " Sek.";
        }

        return timeString;
    }

    private void calculatePercent() {

        // At zero remaining time the progress is held at 99, and the time label keeps its last
        // text.
        if (this.importEndTime <= 0) {
            importTool.setProgressPercentage(99);
        } else {

            // importTotalTime has to be non-zero here. With a total of 6000 and 5700 remaining,
            // this gives 100 - 95 = 5. If the remaining time exceeds the total, the result is
            // negative and setProgressPercentage drops it.
            int percent = 100 - (int) ((this.importEndTime * 100) / this.importTotalTime);
            if (this.importEndTime > 0 && percent >= 100) {
                percent = 99;
            }

            if (this.importTool.getTimeLabel() != null) {
                this.importTool.getTimeLabel()
                        .setText("geschätzte Restdauer dieser Praxis: " + this.importTimeString);
            }

            importTool.setProgressPercentage(percent);

        }

    }

    /*
     * Setter
     */
    public void setImportDocumentationCount(int importDocumentationCount) {
        this.importDocumentationCount = importDocumentationCount;
    }

    /*
    * increments counter
     */
    public void incrementCounter() {
        this.importCurrent++;
    }

    /**
     * Calculates totalTime
     */
    public void calculateStartTime() {
        this.importTotalTime = (this.importDocumentationCount * DEFAULT_DOCUMENTATION) + (this.importPatientCount * DEFAULT_PATIENT);
    }


    public void setImportPatientCount(int importPatientCount) {
        this.importPatientCount = importPatientCount;
    }




}
