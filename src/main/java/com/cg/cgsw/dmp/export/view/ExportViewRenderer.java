package com.cg.cgsw.dmp.export.view;

import com.cg.cgsw.dmp.export.CombinedViewPanel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.NonNull;

/**
 * Pushes export progress, timing, detail text and lock state into the export dialog and mirrors
 * each value into ExportViewState. Some methods post their work through SwingUtilities.invokeLater
 * and others set components directly.
 */
public class ExportViewRenderer {

    /**
     * Only tabs and a newline, so it does not show in the text area. addDetailMessage treats the
     * line after its last occurrence as the success line to rewrite.
     */
    public static final String INVISIBLE_SEPARATOR = "\t\t\t\t\n";
    private static final String SUCCESSFUL_EXPORT_MESSAGE_PREFIX = "Es wurden erfolgreich ";
    private static final String SUCCESSFUL_EXPORT_MESSAGE_SUFFIX = " Einträge exportiert.\n";

    private final ExportViewComponents components;
    private final ExportViewState state;

    public ExportViewRenderer(@NonNull ExportViewComponents components, @NonNull ExportViewState state) {
        this.components = components;
        this.state = state;
    }

    /**
     * Aktualisiere den Fortschrittsbalken und den internen Zustand.
     */
    public void updateProgress(int percentage) {
        // Out-of-range input is pinned to the bar's range, e.g. 130 becomes 100 and -5 becomes 0.
        int clampedPercentage = Math.max(0, Math.min(100, percentage));
        // No event is queued when the bar already shows this value and no other one is pending.
        // The state is updated either way, before the bar itself changes.
        if (clampedPercentage != components.getProgressBar().getValue()
                || clampedPercentage != state.getProgressPercentage()) {
            SwingUtilities.invokeLater(() -> components.getProgressBar().setValue(clampedPercentage));
        }
        state.setProgressPercentage(clampedPercentage);
    }

    /**
     * Aktualisiere die "Zeit verbleibend" Anzeige und den internen Zustand.
     */
    public void updateTimeRemaining(String time) {
        String text = "Zeit verbleibend: " + time;
        state.setTimeRemainingText(text);
        SwingUtilities.invokeLater(() -> components.getTimeRemaining().setText(text));
    }

    /**
     * Füge eine Detail-Nachricht hinzu. Handhabt spezielle Fälle für "Erfolg".
     */
    public void addDetailMessage(long successCount, String msg) {
        // The read of the current text and its rewrite run together in one event, so other queued
        // updates cannot fall between them.
        SwingUtilities.invokeLater(() -> {
            // With no successes the message is only appended and the success line is left as it
            // is.
            if (successCount == 0) {
                components.getDetailTextArea().append(msg);
            } else {
                String currentText = components.getDetailTextArea().getText();
                // Without a separator the rewrite starts at the top of the whole text. With one,
                // it starts just past its trailing newline.
                int invisibleSeparatorIndex = currentText.lastIndexOf(INVISIBLE_SEPARATOR);
                if (invisibleSeparatorIndex == -1) {
                    invisibleSeparatorIndex = 0;
                } else {
                    invisibleSeparatorIndex += INVISIBLE_SEPARATOR.length();
                }
                // Worked case: the text "A", then the separator, then "Es wurden erfolgreich 2
                // Einträge exportiert.\nX\n", with count 3. The line after the separator becomes
                // "...3 Einträge exportiert.\n", "X\n" is kept, and msg is appended.
                int firstLineEnd = currentText.indexOf('\n', invisibleSeparatorIndex);
                String newFirstLine = SUCCESSFUL_EXPORT_MESSAGE_PREFIX + successCount + SUCCESSFUL_EXPORT_MESSAGE_SUFFIX;
                String currentTextBeforeFirstNewLine = currentText.substring(0, invisibleSeparatorIndex);
                String currentTextAfterFirstNewLine = "";
                // If no newline follows the start index, everything from there on is dropped and
                // replaced by the new success line.
                if (firstLineEnd != -1) {
                    currentTextAfterFirstNewLine = currentText.substring(firstLineEnd + 1);
                }
                components.getDetailTextArea().setText(
                        currentTextBeforeFirstNewLine + newFirstLine + currentTextAfterFirstNewLine
                );
                components.getDetailTextArea().append(msg);
            }
        });
    }

    /**
     * Aktualisiere das Status-Label basierend auf der Input-Validierung und dem internen Zustand.
     */
    public void updateStatusLabel(boolean isValid) {
        String message = ExportViewState.getStatusMessage(isValid);
        state.setStatusMessage(message);
        components.getStatusLabel().setText(message);
    }

    /**
     * Setze eine spezifische Status-Nachricht (z.B. für Export-Ergebnis).
     */
    public void setStatusMessage(String message) {
        state.setStatusMessage(message);
        components.getStatusLabel().setText(message);
    }

    /**
     * Zeige Progress-Animation.
     */
    public void showProgressAnimation() {
        components.getAnimationLabel().setIcon(components.getProgressIcon());
    }

    /**
     * Zeige Start-Animation.
     */
    public void showStartAnimation() {
        components.getAnimationLabel().setIcon(components.getStartIcon());
    }

    /**
     * Zeige Finished-Animation.
     */
    public void showFinishedAnimation() {
        components.getAnimationLabel().setIcon(components.getFinishedOkIcon());
    }

    /**
     * Sperre die UI während des Exports und aktualisiere den internen Zustand.
     */
    public void lockUI() {
        // Start is swapped for Abort while the export runs.
        components.getStartButton().setVisible(false);
        components.getAbortButton().setVisible(true);
        // Gruppe der Auswahl-Elemente sperren (alle Komponenten im ChoicePanel)
        setEnabledRecursively(components.getChoicePanel(), false);
        state.setUiLocked(true);
    }

    /**
     * Entsperre die UI und aktualisiere den internen Zustand.
     */
    public void unlockUI(boolean startEnabled) {
        components.getStartButton().setVisible(true);
        // Start becomes visible again but is clickable only when startEnabled is true.
        components.getStartButton().setEnabled(startEnabled);
        components.getAbortButton().setVisible(false);
        // Gruppe der Auswahl-Elemente entsperren (alle Komponenten im ChoicePanel)
        setEnabledRecursively(components.getChoicePanel(), true);
        state.setUiLocked(false);
    }

    /**
     * Aktiviere oder deaktiviere alle Elemente recursiv in einem Container.
     */
    private void setEnabledRecursively(@NonNull Component root, boolean enabled) {
        // In Swing every component is a Container; leaves return no children, which ends the
        // recursion.
        root.setEnabled(enabled);
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                setEnabledRecursively(child, enabled);
            }
        }
    }

    /**
     * Toggle die Sichtbarkeit des Details-Panels und aktualisiere den internen Zustand.
     */
    public void toggleDetailsPanel(JDialog dialog) {
        JPanel detailsPanel = components.getDetailsPanel();
        // The height is read before the toggle and only used when hiding.
        int detailsPanelHeight = detailsPanel.getHeight();

        boolean newVisibility = !detailsPanel.isVisible();
        detailsPanel.setVisible(newVisibility);
        state.setDetailsPanelVisible(newVisibility);

        if (newVisibility) {
            components.getDetailsButton().setText("Details <<");
            // Showing the panel lets pack() recompute the dialog size from its contents.
            dialog.pack();
        } else {
            components.getDetailsButton().setText("Details >>");
            // Hiding keeps the width and shrinks the dialog by the panel's height, e.g. 600 high
            // with a 200 high panel leaves 400.
            dialog.setSize(dialog.getWidth(), dialog.getHeight() - detailsPanelHeight);
        }
    }

    /**
     * Lösche den Detail-Text.
     */
    public void clearDetails() {
        components.getDetailTextArea().setText("");
    }

    /**
     * Setze die GUI für einen neuen Export zurück.
     */
    public void resetGUIForNewExport(boolean startEnabled) {
        // All of the steps run in one event. The state reset comes last and leaves the status
        // message and details visibility unchanged.
        SwingUtilities.invokeLater(() -> {
            showStartAnimation();
            unlockUI(startEnabled);
            components.getTimeRemaining().setText(ExportViewState.DEFAULT_TIME_REMAINING_STRING);
            state.resetForNewExport();
        });
    }

    /**
     * Zeige das Ende des Exports an.
     */
    public void showExportFinished() {
        SwingUtilities.invokeLater(() -> {
            setStatusMessage("Status: Abgeschlossen");
            showFinishedAnimation();
            // Start stays disabled after a finished export.
            unlockUI(false);
            setEnabledRecursively(components.getChoicePanel(), true);
        });
    }

    /**
     * Setze den Enabled-Status des Start-Buttons.
     */
    public void setStartButtonEnabled(boolean enabled) {
        components.getStartButton().setEnabled(enabled);
    }

    /**
     * Setze den Text des Export-Pfad-Feldes.
     */
    public void setExportPathText(String path) {
        components.getExportPathField().setText(path != null ? path : "");
    }

    /**
     * Setze den Text des AIS-Mapping-Pfad-Feldes.
     */
    public void setAISMappingPathText(String path) {
        components.getAisMappingPathField().setText(path != null ? path : "");
    }

    /**
     * Setze den Text des AIS-Import-Pfad-Feldes.
     */
    public void setAISImportPathText(String path) {
        // The AIS import field may be absent. Without it the call does nothing, and a null path
        // becomes an empty field.
        if (components.hasAISImportPathField()) {
            components.getAisImportPathField().setText(path != null ? path : "");
        }
    }

    /**
     * Setze den Text der BSNR-Liste.
     */
    public void setBSNRListText(String text) {
        components.getBsnrListArea().setText(text);
    }

    /**
     * Mache einen Fehler auf ein Element im CombinedViewPanel auffällig.
     *
     * @param component    das Component, das markiert werden soll
     * @param errorMessage die Fehlermeldung
     */
    public void communicateErroneousInput(Component component, String errorMessage) {
        // The search starts at the parent, not the component itself. Only the nearest enclosing
        // CombinedViewPanel is marked, and nothing happens if there is none.
        for (Container container = component.getParent(); container != null; container = container.getParent()) {
            if (container instanceof CombinedViewPanel) {
                ((CombinedViewPanel) container).markAsError(errorMessage);
                return;
            }
        }
    }

    /**
     * Setze die Fehlermarkierung zurück.
     *
     * @param component ein Component, das Teil des CombinedViewPanels ist
     */
    public void clearErrorIndication(Component component) {
        // Same ancestor walk as above; the nearest CombinedViewPanel has its markings cleared.
        for (Container container = component.getParent(); container != null; container = container.getParent()) {
            if (container instanceof CombinedViewPanel) {
                ((CombinedViewPanel) container).resetErrorMarkings();
                return;
            }
        }
    }

    public void focusExportPathField() {
        components.getExportPathField().requestFocusInWindow();
    }

    public void focusAISMappingPathField() {
        components.getAisMappingPathField().requestFocusInWindow();
    }

    public void focusAISImportPathField() {
        if (components.hasAISImportPathField()) {
            components.getAisImportPathField().requestFocusInWindow();
        }
    }

    public void focusBSNRListArea() {
        components.getBsnrListArea().requestFocusInWindow();
    }
}
