/*
 * Keeps the export dialog's display state: details-panel visibility, UI lock, progress, time text
 * and status text, plus the fixed texts used for them. The renderer writes these fields each time
 * it changes the matching component, so the values mirror what the dialog shows.
 */
package com.cg.cgsw.dmp.export.view;

import lombok.Getter;
import lombok.Setter;

/**
 * Hält den Zustand der Export-Ansicht.
 */
public class ExportViewState {

    // UI-Konstanten
    public static final String DEFAULT_TIME_REMAINING_STRING = "Zeit verbleibend: --:--";
    public static final String STATUS_MESSAGE_READY = "Status: Bereit";
    public static final String STATUS_MESSAGE_NOT_READY = "Status: Fehlende / ungültige Parameter";
    /**
     * Maps the input-validation result to one of the two status texts.
     */
    public static String getStatusMessage(boolean isValid) {
        return isValid ? STATUS_MESSAGE_READY : STATUS_MESSAGE_NOT_READY;
    }

    @Getter
    @Setter
    private boolean detailsPanelVisible = true;

    @Getter
    @Setter
    private boolean uiLocked = false;

    @Getter
    @Setter
    private int progressPercentage = 0;

    @Getter
    @Setter
    private String timeRemainingText = DEFAULT_TIME_REMAINING_STRING;

    @Getter
    @Setter
    private String statusMessage = STATUS_MESSAGE_NOT_READY;

    /**
     * Leaves detailsPanelVisible and statusMessage unchanged, so a new export keeps the panel
     * layout and the last status text.
     */
    public void resetForNewExport() {
        progressPercentage = 0;
        timeRemainingText = DEFAULT_TIME_REMAINING_STRING;
        uiLocked = false;
    }
}
