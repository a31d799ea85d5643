package com.cg.cgsw.dmp.setup;

import com.cg.cgsw.dmp.migration.startup.MigrationStarter;

/**
 * Drives ImportV5View: it migrates when the view is shown, then switches to the cleanup view.
 */
public class ImportV5Controller extends BaseController {

    private ImportV5View view;

    /**
     * Konstruktor
     * 
     * @param importV5View View, von der aus die Anzeige gestartet wurde
     */
    public ImportV5Controller(ImportV5View importV5View) {
        this.view = importV5View;
    }

    /**
     * Startet den Dialog für die Datenbereinigung
     */
    void startCleanup() {
        // Opens the cleanup view before disposing this one, so a frame stays visible throughout.
        CleanupView cleanupView = new CleanupView();
        cleanupView.setVisible(true);
        this.view.dispose();
    }

    /**
     * Startet die Migration der Daten
     */
    void startMigration() {
        MigrationStarter starter = new MigrationStarter();
        starter.startMigrationDialog();
        this.view.getBtnProceed().setEnabled(true);
        startCleanup();
    }
}
