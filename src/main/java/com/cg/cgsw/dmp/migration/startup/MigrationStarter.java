/*
 * Reads command-line arguments and picks one of three start modes: the export tool, an automatic
 * migration of a given folder, or the interactive migration dialog. main passes every argument
 * through checkForExport, which folds recognized export parameters into an ExportVariables value
 * through its with- methods and sets the static isExport flag, while main itself handles /fm,
 * /hostId and /doNotReportImportedDocumentations. Export takes precedence over auto migration. The
 * export path loads its data accessor on a background thread while the view is built, and a
 * start-up failure is logged, shown in a dialog and ends the process with status 1.
 */
package com.cg.cgsw.dmp.migration.startup;

import com.cg.cgsw.dmp.export.ExportReadyVerifier;
import com.cg.cgsw.dmp.export.ExportView;
import com.cg.cgsw.dmp.export.ExportViewController;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.migration.DatabaseUtil;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

/**
 * Entry point to the migration tools: either the Swing-based Migration or the Export.
 */
public class MigrationStarter {

  private static final String BSNRS_DELIMITER = ",";
  private static final String EXPORT_TOGGLE_ARG_NAME = "/doexport";
  private static final String BSNRS_ARG_NAME = "/bsnrs";
  private static final String EXPORT_PATH_ARG_NAME = "/exportpath";
  private static final String PATIENT_ID_ARG_NAME = "/patientidpath";
  private static final String DATA_SOURCE_ARG_NAME = "/datasource";
  private static final String AIS_IMPORT_PATH_ARG_NAME = "/aisimportpath";
  /**
   * find locates the leftmost spot where any of the six names occurs anywhere in the argument, and
   * group then holds exactly that name for the switch; none of the names is a prefix of another.
   */
  private static final Pattern EXPORT_ARG_NAMES_PATTERN = Pattern.compile("(%s|%s|%s|%s|%s|%s)".formatted(
      EXPORT_TOGGLE_ARG_NAME,
      BSNRS_ARG_NAME,
      EXPORT_PATH_ARG_NAME,
      PATIENT_ID_ARG_NAME,
      DATA_SOURCE_ARG_NAME,
      AIS_IMPORT_PATH_ARG_NAME
  ));

  /**
   * Starting value in main: every field null, so checkForExport can tell whether a data source has
   * already been set.
   */
  private static final ExportVariables NULL_VARIABLES = new ExportVariables(null, null, null, null, null);
  /**
   * Set once /doexport is seen and never reset, so a single such argument anywhere selects export
   * mode.
   */
  private static boolean isExport = false;

  public void showExportToMerkurDialog(@NonNull ExportVariables exportVariables) {
    Logger.getInstance().info(this, "Starting Merkur export tool...");
    // One worker builds the DataAccessor while the view appears; get blocks until it finishes and
    // rethrows its failure wrapped in ExecutionException.
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    ExportView exportView = null;
    try {
      Future<DataAccessor> accessorFuture = executorService.submit(() -> new DataAccessorFactory().getDataAccessor(exportVariables.dataSource()));

      ExportReadyVerifier readyVerifier = new ExportReadyVerifier(null);
      ExportViewController exportController = new ExportViewController(null, readyVerifier);
      exportView = new ExportView(null, exportController, exportVariables);
      exportController.setView(exportView);

      exportView.setVisible(true);

      exportView.createSplashScreen("Vorbereitung, bitte warten...");
      // The verifier needs the accessor before areValidExportVariables can run, so the splash
      // stays up until get returns.
      readyVerifier.setDataAccessor(accessorFuture.get());
      exportView.disposeSplashScreen();

      if (readyVerifier.areValidExportVariables(exportVariables)) {
        exportView.startVerificationRun(true);
      } else {
        exportView.showAskForMissingDataDialog();
      }
    } catch (InterruptedException e) {
      exportView.disposeSplashScreen();
      Thread.currentThread().interrupt();
      informUserAndExit(exportVariables.dataSource(), e);
    } catch (Exception e) {
      // exportView is still null if its construction failed, so the splash is only disposed when
      // the view exists.
      if (exportView != null) {
        exportView.disposeSplashScreen();
      }
      informUserAndExit(exportVariables.dataSource(), e);
    } finally {
      executorService.shutdown();
    }
  }

  private void informUserAndExit(@NonNull DataSource dataSource, @NonNull Exception ex) {
    // Unwraps so the log and the dialog show the failure raised inside the accessor task rather
    // than the wrapper.
    if (ex instanceof ExecutionException executionException) {
      ex = (Exception) executionException.getCause();
    }

    Logger.getInstance()
        .error(this, "Could not initialize Export with data source %s: %s".formatted(dataSource, ex.getMessage()), ex);

    // The dialog is modal, so the exit below only happens after the user closes it.
    JOptionPane.showOptionDialog(
        null,
        "Fehler beim Initialisieren des Exports:\n(%s)\n\nWenn das Problem weiterhin besteht, kontaktieren Sie bitte den Kundensupport.\n\nDas DMP Export Tool wird nun beendet.".formatted(ex.getMessage()),
        "Fehler beim Starten des Export Tools",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.ERROR_MESSAGE,
        null,
        new Object[]{"OK"},
        "OK");
    SystemExitHandler.exit(1);
  }

  /**
   * Starts the migration tool from the command line arguments.
   *
   * @param args command line arguments
   */
  public static void main(final String[] args) {

    // Stays empty unless a /fm argument appears, which leaves the interactive dialog as the
    // fallback.
    String migrationFolderPath = "";
    ExportVariables exportVariables = NULL_VARIABLES;

    for (String arg : args) {
      exportVariables = checkForExport(arg, exportVariables);

      // The value follows the prefix with no separator, so /fmdata gives data; a later /fm
      // argument overwrites an earlier one.
      if (arg.startsWith("/fm")) {
        migrationFolderPath = StringUtils.substringAfter(arg, "/fm");
      }

      if (arg.startsWith("/hostId")) {
        DtoStartParameter.setHostIdAis(StringUtils.substringAfter(arg, "/hostId"));
      }

      // Presence alone switches reporting off; any text after the name is ignored.
      if (arg.startsWith("/doNotReportImportedDocumentations")) {
        DtoStartParameter.setReportImportedDocumentations(false);
      }
    }

    if (isExport) {
      new MigrationStarter().showExportToMerkurDialog(exportVariables);
    } else if (!migrationFolderPath.isEmpty()) {
      new MigrationStarter().startAutoMigration(migrationFolderPath);
    } else {
      new MigrationStarter().startMigrationDialog();
    }
  }

  @NonNull
  private static DataSource autoDetectDataSource() {
    DataSource dataSource;
    try {
      new DatabaseUtil().getAddonDir();
      dataSource = DataSource.DAO_DERBY;
    } catch (Exception ignored) {
      dataSource = DataSource.AIS_EXPORT_DATA;
    }

    Logger.getInstance().info(MigrationStarter.class, "Auto-detected data source: " + dataSource);
    return dataSource;
  }

  /**
   * Wertet einen Startparameter fuer den Export aus. Erkannt werden '/doexport' (schaltet den Export ein),
   * '/bsnrs' (komma-separierte Liste der Bsnrs), '/exportpath', '/patientidpath', '/datasource' und
   * '/aisimportpath'; der jeweilige Wert folgt direkt auf den Parameternamen.
   *
   * @param arg
   *          Startparameter
   * @param exportVariables
   *          bisher gesetzte Export-Variablen
   * @return exportVariables, ergaenzt um den Wert des Startparameters
   */
  private static ExportVariables checkForExport(String arg, @NonNull ExportVariables exportVariables) {
    // Quotes are removed first, so /exportpath"out dir" yields the path out dir.
    arg = arg.replace("\"", "");
    Matcher matcher = EXPORT_ARG_NAMES_PATTERN.matcher(arg);

    var result = exportVariables;

    if (matcher.find()) {
      switch (matcher.group()) {
        case EXPORT_TOGGLE_ARG_NAME -> {
          isExport = true;
          // Auto-detection only fills an empty data source; a /datasource given later still
          // overrides it because it is processed afterwards.
          if (exportVariables.dataSource() == null) {
            result = exportVariables.withDataSource(autoDetectDataSource());
          }
        }
        case EXPORT_PATH_ARG_NAME -> {
          String exportFolderPath = StringUtils.substringAfter(arg, EXPORT_PATH_ARG_NAME);
          result = exportVariables.withExportDirectory(exportFolderPath);
        }
        case BSNRS_ARG_NAME -> {
          // Example: /bsnrs 111, 222,111 splits into " 111", " 222" and "111", trimming gives 111,
          // 222, 111, and the TreeSet keeps the sorted distinct values 111 and 222; an empty value
          // gives a set holding one empty string.
          String[] arrayBSNRs = StringUtils.substringAfter(arg, BSNRS_ARG_NAME).split(BSNRS_DELIMITER);
          for (int i = 0; i < arrayBSNRs.length; i++) {
            arrayBSNRs[i] = arrayBSNRs[i].trim();
          }
          result = exportVariables.withBSNRs(new TreeSet<>(Arrays.stream(arrayBSNRs).toList()));
        }
        case PATIENT_ID_ARG_NAME -> {
          String patientIdPath = StringUtils.substringAfter(arg, PATIENT_ID_ARG_NAME);
          result = exportVariables.withPatientIdPath(patientIdPath);
        }
        case DATA_SOURCE_ARG_NAME -> {
          String dataSourceString = StringUtils.substringAfter(arg, DATA_SOURCE_ARG_NAME);
          try {
            // Matching is case-insensitive on the constant name, so /datasourceais_export_data
            // selects AIS_EXPORT_DATA; an unknown name only logs a warning and leaves the data
            // source as it was.
            DataSource dataSource = DataSource.valueOf(dataSourceString.toUpperCase());
            result = exportVariables.withDataSource(dataSource);
          } catch (IllegalArgumentException ignored) {
            Logger.getInstance().warn(MigrationStarter.class, dataSourceString + " is not a valid data source");
          }
        }
        case AIS_IMPORT_PATH_ARG_NAME -> {
          String aisImportPath = StringUtils.substringAfter(arg, AIS_IMPORT_PATH_ARG_NAME);
          result = exportVariables.withAisImportPath(aisImportPath);
        }
        default -> {
        }
      }
    }

    return result;
  }

  /**
   * In dieser Methode wird der Migrations Dialog erzeugt und sichtbar gemacht
   */
  public void startMigrationDialog() {
    Logger.getInstance().info(this, "Starting Migration Tool");
    final MigrationToolDialog tool = new MigrationToolDialog();
    tool.startImportFindingDmp4();
    tool.setVisible(true);
  }

  public void startAutoMigration(String migrationFolder) {
    // The folder-taking constructor is used for auto start with "/fm"; it already starts the import
    // of that folder, so no automatic detection runs beside it.
    final MigrationToolDialog autoTool = new MigrationToolDialog(migrationFolder);
    autoTool.setVisible(true);
  }
}
