/*
 * Shows the export view's modal dialogs over the parent component. Most messages go through
 * showOptionsDialog, and confirmations return true only when the first button is chosen. The file
 * pickers return an absolute path, or null when the user cancels. The splash screen is kept in
 * splashWindow, and both splash methods move their work onto the event dispatch thread, so that
 * field is only touched there.
 */
package com.cg.cgsw.dmp.export.view;

import com.cg.cgsw.communication.help.Help;
import com.cg.cgsw.dmp.export.CheckBoxDialog;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDReader;
import com.cg.cgsw.utilities.logger.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.NonNull;

/**
 * Collection of the dialogs used by the export view.
 */
public class ExportDialogs {

    /**
     * Shared title of the three invalid-path dialogs.
     */
    public static final String INVALID_PATH = "Ungültiger Pfad";
    private final Component parent;
    private JWindow splashWindow;

    public ExportDialogs(@NonNull Component parent) {
        this.parent = parent;
    }

    /**
     * Returns the index of the pressed button, or JOptionPane.CLOSED_OPTION (-1) when the dialog
     * is closed without a choice. The first option is preselected.
     */
    @SuppressWarnings("SameParameterValue")
    public int showOptionsDialog (@NonNull String message, @NonNull String title, int messageType, Object... options) {
        int optionType = JOptionPane.DEFAULT_OPTION;
        // With no options given, "Ja" and "Nein" are supplied and the option type becomes
        // YES_NO_OPTION. Otherwise the custom buttons decide what is shown.
        if (options.length == 0) {
            options = new Object[] { "Ja", "Nein" };
            optionType = JOptionPane.YES_NO_OPTION;
        }
        return JOptionPane.showOptionDialog(
                this.parent,
                message, title,
                optionType, messageType,
                null, options, options[0]);
    }

    public boolean askUserConfirmAbort() {
        int userChoice = this.showOptionsDialog(
                "Möchten Sie den laufenden Export wirklich abbrechen?",
                "Export abbrechen?",
                JOptionPane.WARNING_MESSAGE,
                "Ja", "Nein");
        // YES_OPTION is 0, which matches the index of "Ja"; "Nein" or closing the dialog gives
        // false.
        return userChoice == JOptionPane.YES_OPTION;
    }

    public boolean askUserConfirmClose() {
        int userChoice = this.showOptionsDialog(
                "Der Export ist noch im Gange. Möchten Sie diesen abbrechen und Beenden?",
                "Möchten Sie Abbrechen und Beenden?",
                JOptionPane.ERROR_MESSAGE,
                "Ja", "Nein");
        return userChoice == JOptionPane.YES_OPTION;
    }

    /**
     * Asks whether all work in the application has stopped, and returns true only for "Ja".
     */
    public boolean isWorkPaused() {
        int userInput = this.showOptionsDialog(
                "Um die Datenintegrität sicherzustellen, darf nicht am DMP-Assist gearbeitet werden während des Exports.\n" +
                        "Sind alle Arbeiten am DMP-Assist beendet?",
                "Arbeiten beendet?",
                JOptionPane.QUESTION_MESSAGE,
                "Ja", "Nein");
        return userInput == JOptionPane.YES_OPTION;
    }

    public void showAlreadyRunningDialog() {
        this.showOptionsDialog(
                "Der Export wird bereits ausgeführt.", "Hinweis",
                JOptionPane.INFORMATION_MESSAGE,
                "OK");
    }

    public void showAskForMissingDataDialog () {
        this.showOptionsDialog(
                "Bitte wählen Sie valide Werte für die benötigten Parameter.",
                "Invalide Werte",
                JOptionPane.WARNING_MESSAGE,
                "OK");
    }

    public void showMissingDataDialog() {
        this.showOptionsDialog(
                "Bitte füllen Sie alle benötigten Felder mit gültigen Werten aus, damit Sie den Export starten können.",
                "Fehlende / ungültige Daten",
                JOptionPane.WARNING_MESSAGE,
                "OK");
    }

    public void showCancelledMessage() {
        this.showOptionsDialog("Der Export wurde abgebrochen.", "Abgebrochen",
                JOptionPane.INFORMATION_MESSAGE,
                "OK");
    }

    public boolean showUnknownDiskSpaceDialog (String neededSpace) {
        // OK_OPTION is 0, the index of "Fortfahren"; "Abbrechen" or closing the dialog returns
        // false, meaning the export should not proceed.
        return JOptionPane.OK_OPTION == showOptionsDialog(
                "Der verfügbare Speicher konnte nicht ermittelt werden.\nSie können dennoch fortfahren wenn Sie sich sicher sind, dass auf dem gewählten Laufwerk genügend Speicherplatz vorhanden ist.\nEs werden " + neededSpace + " benötigt",
                "Fehler beim Ermitteln des verfügbaren Speicherplatzes.",
                JOptionPane.WARNING_MESSAGE,
                "Fortfahren", "Abbrechen");
    }

    public void showExportFailedDialog(String errorMessage) {
        // The error message is inserted verbatim after the fixed text.
        this.showOptionsDialog(
                "Der Export wurde aufgrund eines Fehlers abgebrochen.\nVersuchen Sie es bitte erneut, oder kontaktieren Sie den Kundensupport, sollte das Problem weiterhin bestehen.\nFehlermeldung: " + errorMessage,
                "Fehler",
                JOptionPane.ERROR_MESSAGE,
                "OK");
    }

    public void showBSNRLoadErrorDialog(String errorMessage) {
        this.showOptionsDialog(
                "Die verfügbaren BSNRs konnten nicht geladen werden.\nFehlermeldung: " + errorMessage + "\n\nSie können die BSNRs auch manuell eingeben.\nSollten Sie weiterhin Probleme haben, kontaktieren Sie bitte den Kundensupport.",
                "Fehler beim Laden der BSNRs",
                JOptionPane.ERROR_MESSAGE,
                "OK");
    }

    public void showInvalidExportPathDialog () {
        this.showOptionsDialog(
                "Der gewählte Pfad ist kein gültiger Ablageordner. \nBitte wählen Sie einen leeren Ordner aus.",
                INVALID_PATH,
                JOptionPane.ERROR_MESSAGE,
                "OK");
    }

    public void showInvalidAISMappingDialog() {
        this.showOptionsDialog(
                "Der gewählte Pfad ist keine gültige AIS Mapping Datei. \nBitte wählen Sie eine gültige Datei aus.",
                INVALID_PATH,
                JOptionPane.ERROR_MESSAGE,
                "OK");
    }

    public void showInvalidAISImportPathDialog () {
        this.showOptionsDialog(
                "Der gewählte Pfad ist kein gültiger AIS Import Ordner. \nBitte wählen Sie einen existierenden, lesbaren Ordner aus.",
                INVALID_PATH,
                JOptionPane.ERROR_MESSAGE,
                "OK");
    }

    public void enableHelpButton (JButton helpButton) {
        // Any failure while setting up help is only logged as a warning, so the caller continues
        // and the button simply has no help attached.
        try {
            Help.getInstance().enableHelp(helpButton, "EXPORT_VIEW");
        } catch (Exception ex) {
            Logger.getInstance().warn(this, "Fehler beim Initialisieren der Hilfe für die Export View.", ex);
        }
    }

    public String showExportPathFilePicker() {
        // Only directories can be chosen here; whether the folder is empty is not checked by the
        // picker.
        return showDirectoryOnlyFilePicker("Wählen Sie bitte den leeren Ablageordner aus.");
    }

    public String showAISMappingFilePicker () {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Wählen Sie bitte den Pfad zu der vom AIS generierten Liste.");

        // nur Mapping Dateien anschauen
        FileNameExtensionFilter aisMappingFilter = new FileNameExtensionFilter("Nur AIS Mapping Datei Erweiterungen.", PatientIDReader.EXTENSIONS_WITHOUT_DOT);
        // The filter is both added to the list and made the active one; JFileChooser's accept-all
        // filter stays selectable, so other files can still be picked.
        fileChooser.addChoosableFileFilter(aisMappingFilter);
        fileChooser.setFileFilter(aisMappingFilter);

        int returnValue = fileChooser.showOpenDialog(this.parent);
        // Cancel and error results of showOpenDialog both map to null.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    public String showAISImportPathFilePicker () {
        return showDirectoryOnlyFilePicker("Wählen Sie bitte den Importordner für den AIS Import aus.");
    }

    private String showDirectoryOnlyFilePicker (String dialogTitle) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValue = fileChooser.showOpenDialog(this.parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // Converts the selection to an absolute path string via Path.
            return fileChooser.getSelectedFile().getAbsoluteFile().toPath().toString();
        } else {
            return null;
        }
    }

    public Set<String> showBSNRPickerDialog (@NonNull List<String> options, @NonNull Set<String> preselected) {
        return CheckBoxDialog.showCheckboxSelectionDialog(
                this.parent,
                "BSNR Auswahl", "Wählen Sie die BSNRs aus, deren Dokumentationen exportiert werden sollen.",
                options,
                preselected);
    }

    public void createSplashScreen (String message) {
        // When called from another thread, the call re-posts itself with invokeLater and returns
        // before the window exists.
        if (SwingUtilities.isEventDispatchThread()) {
            // code runs in EDT --> create window directly
            splashWindow = new JWindow();
            // Kept on top so the splash stays above the parent while the work runs.
            splashWindow.setAlwaysOnTop(true);

            JPanel content = new JPanel(new BorderLayout());
            content.setBackground(Color.WHITE);

            // setup title label
            JLabel titleLabel = new JLabel(message, SwingConstants.CENTER);
            titleLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
            content.add(titleLabel, BorderLayout.CENTER);

            // setup progress bar
            JProgressBar splashProgressBar = new JProgressBar();
            splashProgressBar.setIndeterminate(true);
            // 400 matches the window width set below, so the bar spans the whole window.
            splashProgressBar.setPreferredSize(new Dimension(400, 20));
            content.add(splashProgressBar, BorderLayout.SOUTH);

            // quasi "place" it in the frame
            splashWindow.getContentPane().add(content);
            // The size is set before positioning because the centering uses getSize.
            splashWindow.setSize(400, 200);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers on the screen: for a 1920x1080 screen the window is placed at (760, 440).
            splashWindow.setLocation((screenSize.width - splashWindow.getSize().width) / 2,
                    (screenSize.height - splashWindow.getSize().height) / 2);

            splashWindow.setVisible(true);
        } else {
            // re-dispatch on EDT
            SwingUtilities.invokeLater(() -> createSplashScreen(message));
        }
    }

    public void disposeSplashScreen () {
        if (SwingUtilities.isEventDispatchThread()) {
            // The null check covers calls made before any splash screen was created.
            if (splashWindow != null) {
                splashWindow.setVisible(false);
                splashWindow.dispose();
            }
        } else {
            // The event dispatch thread runs posted events in order, so a dispose posted after a
            // create from the same thread runs after the window was built.
            SwingUtilities.invokeLater(this::disposeSplashScreen);
        }
    }
}
