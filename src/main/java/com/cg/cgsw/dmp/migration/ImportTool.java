/*
 * A SwingWorker that runs the whole migration off the event thread. It drives one Import instance
 * through backup, folder preparation and database setup, then imports each practice folder in
 * turn, and finally writes the protocols, closes the database and shows a success dialog. Status
 * reaches the UI through the progress value, the two labels and the text area. Each folder gets a
 * fresh MigrationTimeCalculator, so countAndCalculateTime, calculateStartTime and the count
 * setters only work once doInBackground has created the calculator for the current folder.
 */
package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.utilities.logger.Logger;

import java.awt.Toolkit;
import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ImportTool extends SwingWorker<Void, Void> {

    private JLabel label;
    private JTextArea area;
    private Collection<File> pathList;
    private Collection<String> nameList;
    private JLabel timeLabel;
    private MigrationExportProtocol protocol = null;
    private MigrationTimeCalculator timeCalculator = null;

    public ImportTool(JLabel label, JLabel lblTimeRemaining,
            JTextArea area, Collection<File> pathCollection, Collection<String> nameCollection) {
        // At least one folder must be given, because the loop in doInBackground is the only place
        // where imports happen.
        if (pathCollection == null || pathCollection.isEmpty()) throw new IllegalArgumentException("PathList should be filled");

        this.setProtocol( new MigrationExportProtocol() );
        this.setTimeLabel(lblTimeRemaining);
        this.setLabel(label);
        this.setArea(area);
        this.pathList = pathCollection;
        this.nameList = nameCollection;
    }

    @Override
    protected Void doInBackground() throws Exception {

        // The start time is taken before the backup, so the run time written to the protocol
        // includes backup and preparation.
        Timestamp startTime = new Timestamp(new Date().getTime());
        this.setProgress(0);

        Import importer = new Import(this);

        //Log
        this.area.append("Die Datenbank wird gesichert.\n");
        importer.backupDatabase();
        this.area.append("Ordnerstrukturen werden vorbereitet.\n");
        //create protocol folder
        importer.generateNewProtocolFolder();
        this.area.append("Die Datenbank wird für den Import vorbereitet.\n");
        // This has to come before the loop, because prepareDatabase creates the DAL handler that
        // importDMP passes to every importer.
        importer.prepareDatabase();
        this.setProgress(2);

        // There is one iteration per folder. A folder without PraxisData.xml or PatientData.xml is
        // only warned about inside importDMP, and the loop goes on.
        for (File path : this.pathList) {

            // A new calculator per folder restarts the counters and estimates at zero for each
            // practice.
            this.timeCalculator = new MigrationTimeCalculator(this);
            this.setProgress(3);

            // get the practice name from the path
            String practiceName = "";
            // The first name that occurs anywhere in the absolute path wins, so order matters:
            // with names "Nord" then "Nordost", a folder ".../Nordost" is assigned "Nord".
            for (String n : this.nameList) {
                Logger.getInstance().info(this, "Migrationsordner: " + path.getAbsolutePath());

                if (path.getAbsolutePath().contains(n)) {
                    practiceName = n;
                    break;
                }
            }
            // If no name matches, the folder is still imported, under the fallback name "PraxisX".
            if (practiceName.isEmpty()) {
                Logger.getInstance().warn(this, "practice name could not be read, so it it set to PraxisX");
                practiceName = "PraxisX";
            }

            Logger.getInstance().info(this, "Starting import for " + practiceName);
            Logger.getInstance().info(this, "-----------------------------------------------------");

            //Log
            this.area.append("Der Import für " + practiceName + " wird gestartet.\n");
            this.area.append("-----------------------------------------------------\n");

            // set practice name to protocol
            // Protocol entries written during this import are tagged with the practice; the tag is
            // cleared afterwards.
            this.getProtocol().setPractice(practiceName);

            importer.importDMP( path.getAbsolutePath(), practiceName );

            this.getProtocol().setPractice("");
        }

        // Progress stops at 99 during cleanup; 100 is set only after the user has closed the
        // dialog.
        this.setProgress(99);

        Logger.getInstance().info(this, "Cleanup Migration");

        // finishMigration stores the path that Import kept from the last folder imported.
        importer.finishMigration(startTime);
        // dispose all tables
        importer.closeDB(pathList);

        // invokeAndWait shows the dialog on the event thread and blocks this worker until it is
        // dismissed.
        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(null, "Praxisdaten wurden erfolgreich importiert."));


        this.setProgress(100);

        return null;
    }

    @Override
    protected void done() {
        // This runs on the event thread after doInBackground ends. get() rethrows its failure
        // wrapped in an ExecutionException, so getCause() is the original exception.
        try {
            get();
        } catch (Exception e) {
            this.area.append(
                    "Bei der Migration ist ein Fehler aufgetreten.\nDie Migration muss abgebrochen werden.\nBitte kontaktieren Sie ihren Systembetreuer.");
            Logger.getInstance().error(this, e.getMessage(), e);
            // Only an IllegalStateException gets a warning dialog and a beep; every other failure
            // is reported only in the text area and the log.
            if (e.getCause() instanceof IllegalStateException) {
                JOptionPane.showMessageDialog(null, e.getCause().getMessage(),
                        "Fehler beim Import",
                        JOptionPane.WARNING_MESSAGE);
                Toolkit.getDefaultToolkit().beep();
            }
        }

    }

    /**
     * Adds count and calculates status.
     */
    public void countAndCalculateTime() {
        // The counter is advanced before the estimate is recalculated, so the item just finished
        // is no longer counted as remaining.
        this.timeCalculator.incrementCounter();
        this.timeCalculator.calculateTime();
    }

    public void calculateStartTime() {
        this.timeCalculator.calculateStartTime();
    }

    /**
     * Set 0 to 100 percentage
     * @param percentage The value to set
     */
    public void setProgressPercentage(int percentage) {
        // Out-of-range values are logged and dropped, because SwingWorker.setProgress throws
        // IllegalArgumentException outside 0 to 100.
        if ( percentage < 0 || percentage > 100) {
            Logger.getInstance().error(this, "Could not set percent with the value: " + percentage);
        } else {
            this.setProgress(percentage);
        }
    }

    public void setLabel(JLabel label) {
        this.label = label;
    }

    public JLabel getLabel() {
        return label;
    }

    public void setArea(JTextArea area) {
        this.area = area;
    }

    public JTextArea getArea() {
        return area;
    }

    /**
     * calculateStartTime multiplies the patient and documentation counts, so both have to be set
     * for the current practice before it is called.
     */
    public void setImportPatientCount(int importPatientCount) {
        this.timeCalculator.setImportPatientCount(importPatientCount);
    }

    public void setProtocol(MigrationExportProtocol protocol) {
        this.protocol = protocol;
    }

    public MigrationExportProtocol getProtocol() {
        return this.protocol;
    }

    public void setImportDocumentationCount(int importDocumentationCount) {
        this.timeCalculator.setImportDocumentationCount(importDocumentationCount);
    }

    public void setTimeLabel(JLabel timeLabel) {
        this.timeLabel = timeLabel;
    }

    public JLabel getTimeLabel() {
        return timeLabel;
    }
}
