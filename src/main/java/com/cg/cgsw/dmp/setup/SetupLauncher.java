/*
 * Starts the migration setup. It sets the Windows look and feel, turns on debug mode for
 * "/verbose" and logs environment details. It then opens either the migration dialog for "/import"
 * or the export window. Only the first argument is checked, so "/verbose /import" enables debug
 * mode and opens the export window.
 */
package com.cg.cgsw.dmp.setup;

import com.cg.cgsw.dmp.migration.startup.MigrationStarter;
import com.cg.cgsw.dmp.setup.action.DMP4Action;
import com.cg.cgsw.utilities.logger.Logger;

import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

/**
 * Starter for the migration setup; opens the export view or, with "/import", the migration dialog
 * 
 */
public class SetupLauncher {

    /**
     * @param args Startparameter
     */
    public static void main(String[] args) {

        try {
            // If this fails, the error is logged and the program continues with the default look
            // and feel.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            Logger.getInstance().error(SetupLauncher.class, e);
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("/verbose")) {
            Logger.getInstance().info(SetupLauncher.class, "Set to debug mode");
            DMP4Action.getInstance().setDebug();
        }

        traceEnvironmentInfos();

        if (args.length > 0 && args[0].equalsIgnoreCase("/import")) {
            MigrationStarter migrationStarter = new MigrationStarter();
            migrationStarter.startMigrationDialog();
        } else {
            ExportV4View exportView = new ExportV4View();
            exportView.setVisible(true);
        }
    }

    /**
     * Logs the OS name and architecture, the user name, the Java version and the absolute temp
     * directory path at info level.
     */
    private static void traceEnvironmentInfos() {
        Logger.getInstance().info(SetupLauncher.class, "OS: " + SystemUtils.OS_NAME);
        Logger.getInstance().info(SetupLauncher.class, "OS Architektur: " + SystemUtils.OS_ARCH);
        Logger.getInstance().info(SetupLauncher.class, "User: " + SystemUtils.USER_NAME);
        Logger.getInstance().info(SetupLauncher.class, "Java Version: " + SystemUtils.JAVA_VERSION);
        Logger.getInstance()
              .info(SetupLauncher.class,
                    "Java Tmp Verzeichnis: " + SystemUtils.getJavaIoTmpDir().getAbsolutePath());
    }

}
