package com.cg.cgsw.dmp.export.view;

import com.cg.cgsw.dmp.export.CombinedViewPanel;
import com.cg.cgsw.dmp.export.ExportViewController;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.records.ExportVariables;

import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Manages the event handling for the export view.
 */
public class ExportViewEventHandler
{
    // Components and dependencies
    private final ExportViewComponents components;
    private final ExportViewRenderer renderer;
    private final ExportDialogs dialogs;
    private final ExportViewController controller;
    @Setter
    @Getter
    private ExportVariables exportVariables;

    // Actions
    private final Actions actions;

    public ExportViewEventHandler(@NonNull ExportViewComponents components, @NonNull
    ExportViewRenderer renderer, @NonNull ExportDialogs dialogs, @NonNull ExportViewController controller, @NonNull
                                          ExportVariables exportVariables, @NonNull Actions actions)
    {
        // All fields are assigned before updateDataAccessIfNeeded runs, because it uses
        // controller, exportVariables and dialogs. A DataAccessException there only shows a dialog
        // and does not stop construction.
        this.components = components;
        this.renderer = renderer;
        this.dialogs = dialogs;
        this.controller = controller;
        this.exportVariables = exportVariables;
        this.actions = actions;

        // Initialize data access if needed.
        updateDataAccessIfNeeded();
    }

    /**
     * Initializes all event listeners for the export view.
     *
     * @param dialog The dialog to add listeners to.
     */
    public void initListeners(JDialog dialog)
    {
        // Main Buttons
        dialogs.enableHelpButton(components.getHelpButton());
        // The Runnable is fetched from actions on each click, not captured once.
        components.getStartButton().addActionListener(e -> actions.startVerificationAction().run());
        components.getAbortButton().addActionListener(e -> {
            if (dialogs.askUserConfirmAbort())
            {
                controller.abortExport();
            }
        });
        components.getDetailsButton().addActionListener(e -> actions.toggleDetailsAction().run());
        components.getCloseButton().addActionListener(e -> actions.closeAction().run());
        // Closing the window goes through the same close action as the Close button, so both exits
        // behave the same.
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                actions.closeAction().run();
            }
        });

        // File/Directory Pickers
        components.getChooseExportPathButton().addActionListener(e -> handleExportPathPicker());
        components.getChooseAISMappingButton().addActionListener(e -> handleAISMappingPicker());
        // The getters return null for the AIS import button and field unless that field was
        // created. All components must be initialized before this method is called.
        if (components.hasAISImportPathField())
        {
            components.getChooseAISImportPathButton().addActionListener(e -> handleAISImportPathPicker());
        }
        components.getChooseBSNRsButton().addActionListener(e -> handleBSNRPicker());

        // Text Fields
        bindText(components.getExportPathField(), ExportVariables::withExportDirectory,
                 String::trim, this::checkExportPath);
        bindText(components.getAisMappingPathField(), ExportVariables::withPatientIdPath,
                 String::trim, this::checkAisMappingPath);
        if (components.hasAISImportPathField())
        {
            bindText(components.getAisImportPathField(), ExportVariables::withAisImportPath,
                     String::trim, this::checkAisImportPath);
        }
        // BSNR text is parsed into a set by BSNRHelper, not just trimmed, before it is verified
        // and stored.
        bindText(components.getBsnrListArea(), ExportVariables::withBSNRs,
                 BSNRHelper::getBSNRsFromString, this::checkBSNRs);
    }

    /**
     * Handles the export path file picker action.
     */
    private void handleExportPathPicker()
    {
        // A null result means the picker was cancelled. The stored value stays, but the field is
        // still re-rendered and refocused.
        String selectedPath = dialogs.showExportPathFilePicker();
        if (selectedPath != null)
        {
            if (controller.isValidExportDirectory(selectedPath))
            {
                exportVariables = exportVariables.withExportDirectory(selectedPath);
            }
            else
            {
                // An invalid selection clears the stored directory rather than keeping the
                // previous valid one.
                exportVariables = exportVariables.withExportDirectory(null);
                dialogs.showInvalidExportPathDialog();
            }
        }

        renderer.setExportPathText(exportVariables.exportDirectory());
        renderer.focusExportPathField();
        updateUIState();
    }

    /**
     * Handles the AIS mapping file picker action.
     */
    private void handleAISMappingPicker()
    {
        String selectedPath = dialogs.showAISMappingFilePicker();
        if (selectedPath != null)
        {
            // Validity is checked on the value as stored in the new record. The record is kept
            // only if that check passes.
            ExportVariables variables = exportVariables.withPatientIdPath(selectedPath);
            if (controller.isValidPatientIDPath(variables.patientIdPath()))
            {
                exportVariables = variables;
            }
            else
            {
                exportVariables = exportVariables.withPatientIdPath(null);
                dialogs.showInvalidAISMappingDialog();
            }
        }

        renderer.setAISMappingPathText(exportVariables.patientIdPath());
        renderer.focusAISMappingPathField();
        updateUIState();
    }

    /**
     * Handles the AIS import path file picker action.
     */
    private void handleAISImportPathPicker()
    {
        String selectedPath = dialogs.showAISImportPathFilePicker();
        if (selectedPath != null)
        {
            if (controller.isValidAISImportDirectory(selectedPath))
            {
                exportVariables = exportVariables.withAisImportPath(selectedPath);
            }
            else
            {
                exportVariables = exportVariables.withAisImportPath(null);
                dialogs.showInvalidAISImportPathDialog();
            }
        }

        renderer.setAISImportPathText(exportVariables.aisImportPath());
        renderer.focusAISImportPathField();
        updateUIState();
        updateDataAccessIfNeeded();
    }

    /**
     * Handles the BSNR picker action.
     */
    private void handleBSNRPicker()
    {
        try
        {
            // A null BSNR set is passed to the picker as an empty set of preselected entries.
            Set<String> fixedBSNRs = exportVariables.bSNRs() != null ? exportVariables.bSNRs() : Set.of();
            // Loading the list or building the display string can throw DataAccessException. In
            // that case only an error dialog is shown, and updateUIState still runs.
            List<String> availableBSNRs = controller.getAvailableBSNRsAndPracticeNames(exportVariables.dataSource(),
                                                                                       true);

            Set<String> result = dialogs.showBSNRPickerDialog(availableBSNRs, fixedBSNRs);
            // A null result means the dialog was cancelled, and the BSNRs stay unchanged.
            if (result != null)
            {
                exportVariables = exportVariables.withBSNRs(result);
                String bsnrString = BSNRHelper.getBSNRDisplayString(exportVariables,
                                                                    controller::getAvailableBSNRsAndPracticeNames);
                renderer.setBSNRListText(bsnrString);
                renderer.focusBSNRListArea();
            }
        }
        catch (DataAccessException ex)
        {
            dialogs.showBSNRLoadErrorDialog(ex.getMessage());
        }
        updateUIState();
    }

    /**
     * Checks if the new export path is valid and highlights/places focus if not.
     *
     * @param textComponent The text component that triggered the check
     * @param value         The new value of the text component
     * @return true if the new value is valid
     */
    private boolean checkExportPath(JTextComponent textComponent, String value)
    {
        if (controller.isValidExportDirectory(value))
        {
            renderer.clearErrorIndication(textComponent);
            return true;
        }
        renderer.communicateErroneousInput(textComponent, "Der Ablageordner muss existieren und leer sein!");
        return false;
    }

    /**
     * Checks if the new AIS mapping path is valid and highlights/places focus if not.
     *
     * @param textComponent The text component that triggered the check
     * @param value         The new value of the text component
     * @return true if the new value is valid
     */
    private boolean checkAisMappingPath(JTextComponent textComponent, String value)
    {
        if (controller.isValidPatientIDPath(value))
        {
            renderer.clearErrorIndication(textComponent);
            return true;
        }
        renderer.communicateErroneousInput(textComponent,
                                           "Die AIS Patienten Mapping Datei ist ungültig oder nicht lesbar!");
        return false;
    }

    /**
     * Checks if the new AIS import path is valid and highlights/places focus if not.
     *
     * @param textComponent The text component that triggered the check
     * @param value         The new value of the text component
     * @return true if the new value is valid
     */
    private boolean checkAisImportPath(JTextComponent textComponent, String value)
    {
        if (controller.isValidAISImportDirectory(value))
        {
            renderer.clearErrorIndication(textComponent);
            return true;
        }
        renderer.communicateErroneousInput(textComponent,
                                           "Der AIS Import Pfad muss ein existierender, lesbarer Ordner sein!");
        return false;
    }

    /**
     * Checks if the new BSNRs are valid and highlights/places focus if not.
     *
     * @param textComponent The text component that triggered the check
     * @param value         The new value of the text component
     * @return true if the new value is valid
     */
    private boolean checkBSNRs(JTextComponent textComponent, Set<String> value)
    {
        if (controller.areValidBSNRs(value))
        {
            renderer.clearErrorIndication(textComponent);
            return true;
        }
        // Read only after areValidBSNRs has failed for this value. Keep it after that call.
        List<String> invalidBSNRs = controller.getInvalidBSNRs();
        String errorMessage = "Die folgenden BSNRs sind ungültig: " + String.join(", ", invalidBSNRs);
        renderer.communicateErroneousInput(textComponent, errorMessage);
        return false;
    }


    /**
     * Binds the given textComponent to the given export variables.
     * On focus loss or Enter, the input text is passed to the controller for parsing and validation.
     *
     * @param textComponent The text component to bind.
     * @param withThis      The method to call to update the export variables.
     * @param parser        A function that parses the input text into the desired variable type
     *                      for verification.
     * @param verifier      A function that verifies the parsed variable.
     * @param <T>           The type of the variable.
     */
    private <T> void bindText(@NonNull JTextComponent textComponent, @NonNull BiFunction<ExportVariables, T, ExportVariables> withThis,
                              @NonNull Function<String, T> parser, @NonNull BiPredicate<JTextComponent, T> verifier)
    {
        textComponent.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Reset error indication
                Container container = textComponent;
                // Walk up the ancestors and clear markings only on the nearest CombinedViewPanel.
                // If there is none, nothing is reset.
                while ((container = container.getParent()) != null)
                {
                    if (container instanceof CombinedViewPanel combinedViewPanel)
                    {
                        combinedViewPanel.resetErrorMarkings();
                        break;
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // Losing focus validates and stores the value and refreshes data access, as Enter does.
                exportVariables = controller.checkNewTextComponentValue(textComponent, exportVariables,
                                                                        withThis, parser, verifier);
                updateUIState();
                updateDataAccessIfNeeded();
            }
        });

        textComponent.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    exportVariables = controller.checkNewTextComponentValue(textComponent, exportVariables,
                                                                            withThis, parser, verifier);
                    updateUIState();
                    // This runs after exportVariables has been replaced, so data access is
                    // refreshed with the value just entered.
                    updateDataAccessIfNeeded();
                }
            }
        });
    }

    /**
     * Updates the data access if needed.
     * If an error occurs, it shows an option dialog to the user.
     */
    private void updateDataAccessIfNeeded()
    {
        try
        {
            controller.updateDataAccessIfNeeded(exportVariables);
        }
        catch (DataAccessException ex)
        {
            // The exception message is appended after the "Fehlermeldung:" line. The error is
            // shown once and not rethrown.
            dialogs.showOptionsDialog("""
                                          Fehler beim Zugriff auf die Datenquelle.
                                          Bitte überprüfen Sie Ihre Eingaben und versuchen Sie es erneut.\s
                                          Sollte das Problem weiterhin bestehen, wenden Sie sich bitte an den Support.
                                          Fehlermeldung:
                                          """ + ex.getMessage(), "Datenzugriffsfehler",
                                      JOptionPane.ERROR_MESSAGE, "OK");
        }
    }

    /**
     * Updates the UI state after variable changes.
     */
    private void updateUIState()
    {
        // Start is enabled only when the whole variable set is valid. The status label is updated
        // from the same result so both stay in step.
        boolean isValid = controller.areValidExportVariables(exportVariables);
        renderer.setStartButtonEnabled(isValid);
        renderer.updateStatusLabel(isValid);
    }

    /**
     * These callbacks are supplied by the owner and wired to the buttons and the window in
     * initListeners.
     */
    public record Actions(@NonNull Runnable closeAction, @NonNull Runnable toggleDetailsAction,
                          @NonNull Runnable startVerificationAction)
    {
    }
}
