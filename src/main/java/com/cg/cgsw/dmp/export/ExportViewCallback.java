package com.cg.cgsw.dmp.export;

import lombok.NonNull;

/**
 * Calls from the export controller into the view. ExportView implements them by passing them on to
 * its renderer and dialogs.
 */
public interface ExportViewCallback {

    /**
     * Callback method that is called when the export is finished successfully.
     */
    void exportFinished();

    /**
     * Callback method that is called when the export is cancelled.
     */
    void exportCancelled();

    /**
     * Callback method that is called when the export failed because of an error.
     *
     * @param errorMessage The error message that describes why the export failed.
     */
    void exportFailed(final String errorMessage);

    /**
     * Locks the UI while an export is running.
     */
    void lockUI();

    /**
     * This callback method is called when the export has finished the verification run and is now starting the full run.
     * To indicate that, the status label will be updated, and the UI will be locked.
     */
    void startingFullRun();

    /**
     * Resets the UI for a new export run.
     */
    void resetGUIForNewExport();

    /**
     * Shows an options dialog with the provided details.
     *
     * @param details        the details to be displayed in the dialog.
     * @param title          the title of the dialog.
     * @param messageType    the type of message to be displayed.
     * @param initialButtons the initial buttons to be displayed in the dialog.
     * @return the index of the button that was selected.
     */
    int showOptionsDialog(@NonNull final String details, @NonNull final String title, final int messageType, final Object... initialButtons);

    /**
     * Adds a detail message to the export details.
     *
     * @param successCount      The count passed along with the message.
     * @param detailsMessages   The detail message to be added.
     */
    void addDetailMessage(final long successCount, final String detailsMessages);

    /**
     * Updates the progress of the export process.
     *
     * @param progress The current progress percentage.
     */
    void updateProgress(final int progress);

    /**
     * Updates the time remaining label.
     *
     * @param str The string representation of the time remaining.
     */
    void updateTimeRemaining(final String str);

    /**
     * Shows the dialog for an unknown amount of available disk space.
     *
     * @param formattedBytes the needed space, formatted for display.
     * @return the user's answer.
     */
    boolean showUnknownDiskSpaceDialog(final String formattedBytes);

    /**
     * Shows a message that the export was cancelled.
     */
    void showCancelledMessage();

    /**
     * ExportView passes this on to ExportDialogs with the given title.
     */
    void createSplashScreen(String title);

    /**
     * Removes the splash screen created by createSplashScreen, again through ExportDialogs in
     * ExportView.
     */
    void disposeSplashScreen();

}
