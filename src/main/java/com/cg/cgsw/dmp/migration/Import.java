package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dao.DaoConnectionPool;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.migration.documentation.DocumentationImporter;
import com.cg.cgsw.dmp.migration.patient.PatientImporter;
import com.cg.cgsw.dmp.migration.practice.PracticeImporter;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.migration.protocols.TotalProtocolDataAggretator;
import com.cg.cgsw.dmp.migration.protocols.entities.ProtocolContentForPractice;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/*
 *
 * Holds all methods to import DMP noris data.
 *
 */
public class Import {

    /**
     * Each fragment starts with the platform separator so it can be appended directly to a
     * practice folder path, e.g. path + DMPCONVERT.
     */
    private static final String DMPCONVERT = File.separator + "DMPConvert";
    private static final String EINSTELLUNG = File.separator + "Einstellung";
    private static final String ARCHIVE = File.separator + "VersandArchiv";
    private static final String PROTOCOL_NAME = "MigrationsProtokolle";

    /**
     * Set only in prepareDatabase, which must run before importDMP, finishMigration and closeDB
     * use it.
     */
    private IDalHandler DALHANDLER;
    private DaoConnectionPool.EDaoDatabase dbType = DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED;


    private ImportTool importTool;
    private TotalProtocolDataAggretator totalProtocol;
    private String path;
    private String practiceName;

    /*
     * ctor
     * @param importTool the worker running the import
     */
    public Import(ImportTool importTool){

        this.importTool = importTool;

        this.totalProtocol = new TotalProtocolDataAggretator();

    }
    /*
     * Prepare DataBase
     */
    public void prepareDatabase(){

        Logger.getInstance().info(this, "Prepare Database...");

        DatabaseUtil tmpDatabaseUtil = new DatabaseUtil();
        // The database path has to be set on dbType before the DalHandler is built from it.
        this.dbType.setDatabasePath( tmpDatabaseUtil.getAddonDir() );
        this.DALHANDLER = new DalHandler(this.dbType);

    }
    /*
     * Backup Database
     */
    public void backupDatabase(){

        Logger.getInstance().info(this, "Backup Database..");

        // backup database file
        DatabaseUtil databaseUtil = new DatabaseUtil();
        databaseUtil.backup();

    }
    /*
     * Generate Protocol folder structure
     */
    public void generateNewProtocolFolder() throws IOException{

        Logger.getInstance().info(this, "Generate Folder..");

        DatabaseUtil databaseUtil = new DatabaseUtil();
        databaseUtil.generateProtocolFolder();

    }
    /*
     * Start the import, get the data from DMP, start the migration, runs in separate thread
     * @param currentPath path to the practice folder
     * @param currentPracticeName name of the practice
     * @throws IllegalStateException
     */
    public void importDMP(String currentPath, String currentPracticeName) throws IllegalStateException {

        // Kept in fields because finishMigration records the path of the last practice imported.
        this.path = currentPath;
        this.practiceName = currentPracticeName;

        // writeLabelText prefixes practiceName, so the field must be assigned before the first
        // status text.
        writeLabelText("Praxis Import starten");

        //------------------------------------------------------------------------------
        // PRACTICE
        // create practiceImport
        PracticeImporter practiceImport = new PracticeImporter(this.practiceName, importTool,
                this.DALHANDLER);
        //------------------------------------------------------------------------------
        // PATIENT
        writeLabelText("Patienten Import starten");
        // create patientImport
        PatientImporter patientImport = new PatientImporter(importTool, DALHANDLER);
        //------------------------------------------------------------------------------
        // DOCUMENTATION
        writeLabelText("Dokumentations Import starten");
        // create documentationImport
        DocumentationImporter documentationImport = new DocumentationImporter(this.practiceName,
                this.path + ARCHIVE, DALHANDLER);
        //------------------------------------------------------------------------------
        // DATA
        // practice warnings
        writeLabelText("Einstellungsimport starten");
        // All three importers are already created, but the actual import runs only when both
        // PraxisData.xml and PatientData.xml exist; otherwise the practice is skipped with a
        // warning.
        writeLabelText("Praxisstammdaten einlesen");
        // get practice data file
        File practiceData = new File(this.path + DMPCONVERT + File.separator + "PraxisData.xml");
        Logger.getInstance().info(this, practiceData.getAbsolutePath());
        // get patient data file
        File patientData = new File(this.path + DMPCONVERT + File.separator + "PatientData.xml");
        Logger.getInstance().info(this, patientData.getAbsolutePath());
        // check if practice data file exists
        if (practiceData.exists()) {
            // check if patient data file exists
            if (patientData.exists()) {
                // import practice
                practiceImport.importPractice(practiceData.getAbsolutePath());
                // set patient path
                patientImport.setPatientXml(patientData.getAbsolutePath());
                // set documentation path
                documentationImport.setDocumentationPath(this.path + DMPCONVERT, importTool);
                // calculate the estimated total time
                importTool.calculateStartTime();

                writeLabelText("Einstellungen werden übernommen");

                // patient
                writeLabelText("Patientendaten werden eingelesen");
                // The returned count feeds the per-practice entry of the total protocol below.
                int totalImportedPatients = patientImport.importPatientData(importTool);
                // release patientImport
                patientImport = null;

                // documentation
                writeLabelText("Dokumentationen werden eingelesen");
                // Documentations are read from the DMPConvert folder and the VersandArchiv folder
                // of the same practice.
                int totalImportedDocumentations = documentationImport.importDocumentation(
                        this.path + DMPCONVERT, this.path + ARCHIVE, importTool);
                // release documentationImport
                documentationImport = null;

                // logout current practice user
                practiceImport.logOffUser();

                writeLabelText("Datenübernahme abgeschlossen");


                // Only fully imported practices get an entry in the total protocol; skipped ones
                // show up only as warnings in the import protocol.
                ProtocolContentForPractice importedContent = new ProtocolContentForPractice(
                        totalImportedPatients, totalImportedDocumentations);
                this.totalProtocol.addMigrationProtocol(currentPracticeName, importedContent);

            } else {
                // add warning to protocol
                importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, "PatientData.xml",
                        "PatientData nicht gefunden",
                        "PatientData.xml existiert nicht für " + currentPracticeName, importTool);
                // write warning to log
                Logger.getInstance().warn(this, "No PatientData.xml, skipping " + currentPracticeName);
            }
        } else {
            // add warning to protocol
            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, "PraxisData.xml",
                    "PraxisData nicht gefunden",
                    "PraxisData.xml existiert nicht für " + currentPracticeName, importTool);
            // write warning to log
            Logger.getInstance().warn(this, "No PraxisData.xml, skipping " + currentPracticeName);
        }

    }
    /*
     * Finish the migration and save all needed data
     * @param startTime timestamp of the start of the migration
     */
    void finishMigration(Timestamp startTime) {
        Timestamp endTime = new Timestamp(new Date().getTime());

        // The runtime entry must be added before the import protocol is saved below, or it would
        // be missing from the file.
        writeTimeToProtocol(startTime, endTime);

        // The protocols of the run go to the folder DatabaseUtil prepared beside the addon folder.
        String sourceDirectory = new File(new DatabaseUtil().getAddonDir()).getParent() + File.separator + PROTOCOL_NAME + File.separator;
        this.createMigrationFolder(sourceDirectory);

        File importProtocol = new File(sourceDirectory + "DMP5_Protocol.xml");
        // Built from the counts aggregated over all practices by importDMP.
        File totalProtocol = this.createTotalProtocol(sourceDirectory + "Total_Protocol.xml");

        importTool.getProtocol().saveProtocol(importProtocol.getAbsolutePath());


        // Save migration to database
        DALHANDLER.MigrationDal_setMigrated(totalProtocol, importProtocol, startTime, endTime,
                this.path);

    }
    /*
     * Close database to disposes all connected tables
     */
    protected void closeDB(Collection<File> pathList) {

        // A failure while disposing is only logged, so the caller carries on as if the database
        // were closed.
        try {
            this.DALHANDLER.getConnectionPool().disposeAll();

        } catch (DaoException exception) {
            Logger.getInstance().error(this, exception.getMessage(), exception);
        }

    }
    /*
     * Creates a new folder in the root dir for the DMP protocols
     * @param sourceDirectory the directory in the addon to save the protocols
     */
    private void createMigrationFolder(String sourceDirectory) {

        File migrationFolderDestination = new File( sourceDirectory );
        // Protocol templates are copied only when the folder is new; an existing folder is left as
        // it is.
        if( !migrationFolderDestination.exists() ){

            migrationFolderDestination.mkdirs();
            // A relative path, resolved against the current working directory.
            File migrationFolderSource = new File( PROTOCOL_NAME );
            try {

                FileUtils.copyDirectory(migrationFolderSource, migrationFolderDestination);

            } catch (IOException e) {
                // Without the copied xsl files the migration still continues; the protocols are
                // simply written into the empty folder.
                Logger.getInstance().warn(this, "Could not copy the migration protocol folder with the beloning xsl files", e);
                migrationFolderDestination.mkdirs();
            }

        }

    }

    /**
     * Returns the file even when writing failed (the failure is only logged), so the database
     * entry is always made.
     */
    private File createTotalProtocol(String protocolPath) {

        File totalProtocolFile = new File( protocolPath);

        try {

            this.totalProtocol.createTotalProtocol(totalProtocolFile);

        } catch (IOException e) {

            Logger.getInstance().error(this, "Could not create total protocol", e);
        }

        return totalProtocolFile;
    }

    private void writeTimeToProtocol(Timestamp startTime, Timestamp endTime) {

        long miliseconds = endTime.getTime() - startTime.getTime();
        // Hours are not reduced modulo 24. Example: 3,725,000 ms gives "1 Stunden, 2 Minuten und 5
        // Sekunden".
        String timeDifference = TimeUnit.MILLISECONDS.toHours(miliseconds)+" Stunden, "+((TimeUnit.MILLISECONDS.toMinutes(miliseconds)) % 60L)+" Minuten und "+((miliseconds / 1000L) % 60L) + " Sekunden";

        importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.INFO, "Allgemein", "Laufzeit des Imports",
                "Start: " + startTime + ", Ende: " + endTime+"\nDauer: " + timeDifference, importTool);
    }
    /*
     * Override the label text of 'importTool'
     * @param text text to print into
     * @param writePractice if true, print 'practiceName' into the text
     */
    private void writeLabelText(String text, boolean writePractice) {
        // The label may be null when there is no UI; then the status only goes to the log.
        if (importTool.getLabel() != null) {
            if (writePractice)
                importTool.getLabel().setText(this.practiceName + ": " + text);
            else
                importTool.getLabel().setText(text);
        }

    }
    /*
     * Write actual status to the statuslabel AND log
     * @param text text to print
     */
    private void writeLabelText(String text) {

        Logger.getInstance().info(this, "- Migrationsstatus: " + text);

        this.writeLabelText(text, true);
    }
    /*
     * Get name of the praxis
     * @param pathList paths, that should contain the practice name
     * @return practice name
     */
    private String getPraxisName(Collection<File> pathList) {
        // Relies on the "[...]" format of Collection.toString and takes the text from 7 characters
        // after "Praxis" up to the first "]", e.g. "[/data/Praxis_Nord]" gives "Nord".
        String name = pathList.toString();
        if (name.contains("Praxis"))
            name = name.substring(name.indexOf("Praxis") + 7, name.indexOf("]"));
        else
            name = "";
        return name;
    }
}
