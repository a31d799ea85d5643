package com.cg.cgsw.dmp.export;

import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.view.BSNRHelper;
import com.cg.cgsw.dmp.export.view.ExportDialogs;
import com.cg.cgsw.dmp.export.view.ExportViewComponents;
import com.cg.cgsw.dmp.export.view.ExportViewEventHandler;
import com.cg.cgsw.dmp.export.view.ExportViewRenderer;
import com.cg.cgsw.dmp.export.view.ExportViewState;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serial;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import lombok.NonNull;

/**
 * Non-modal dialog that drives the export and receives the controller's callbacks. Closing it ends
 * the whole process.
 */
public class ExportView extends JDialog implements ExportViewCallback {
    @Serial
    private static final long serialVersionUID = 1L;
    /**
     * Extra pixels added to the minimum height.
     */
    private static final int WINDOW_BORDER_SIZE = 50;

    private final transient ExportViewComponents components;
    private final transient ExportViewRenderer renderer;
    private final transient ExportDialogs dialogs;
    private transient ExportViewEventHandler eventHandler;
    private final transient ExportViewController controller;
    private transient ExportVariables exportVariables;

    public ExportView(final Frame owner, @NonNull final ExportViewController controller, @NonNull final ExportVariables exportVariables) {
        super(owner, false);

        // Keep the ExportDialog on top of other windows
        setAlwaysOnTop(true);

        this.exportVariables = exportVariables;
        this.controller = controller;

        components = new ExportViewComponents();
        final ExportViewState state = new ExportViewState();
        renderer = new ExportViewRenderer(components, state);
        dialogs = new ExportDialogs(this);

        // Runs only after every final field is set, because it uses the controller, components,
        // renderer and dialogs.
        initGUI();
    }

    private void initGUI() {
        // Set the look and feel to match the operating system
        try {
            // This Windows look and feel class is not present everywhere. If loading fails, the
            // default look and feel stays.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            SwingUtilities.updateComponentTreeUI(this);
        } catch (final Exception e) {
            // Keep the default look and feel
        }

        // Verify the export variables
        final boolean isValid = controller.areValidExportVariables(exportVariables);

        // Get the initial BSNR string to preload the combo box with
        final String initialBSNRString = BSNRHelper.getBSNRDisplayString(exportVariables, controller::getAvailableBSNRsAndPracticeNames);

        // Initialize the GUI components
        components.initMainPanel();
        // The status text and enabled buttons both follow the initial validation result.
        components.initStatusPanel(ExportViewState.getStatusMessage(isValid));
        // The first flag is false only for DAO_DERBY, which needs no AIS import directory.
        components.initVariablesChoicePanel(
                exportVariables.dataSource() != DataSource.DAO_DERBY,
                exportVariables.exportDirectory(),
                exportVariables.patientIdPath(),
                exportVariables.aisImportPath(),
                initialBSNRString
        );
        components.initButtonPanel(isValid);
        components.initDetailsPanel();

        // Create the event handler for the view and connect it to the controller
        final ExportViewEventHandler.Actions actions = new ExportViewEventHandler.Actions(
                this::tryCloseDialog,
                this::toggleDetailsPanel,
                () -> startVerificationRun(false)
        );
        // Needs the initialized components. startVerificationRun later reads the edited export
        // variables back from this handler.
        eventHandler = new ExportViewEventHandler(components, renderer, dialogs, controller, exportVariables, actions);
        eventHandler.initListeners(this);

        // Initialize the dialog itself
        initDialogItself();

        // Toggle the details panel after the GUI is shown
        SwingUtilities.invokeLater(this::toggleDetailsPanel);
    }

    private void initDialogItself() {
        setTitle("DMP-Assist Export Tool");
        setContentPane(components.getMainPanel());
        setResizable(false);
        // By default, nothing should happen when the user clicks on the close button,
        // because we need to show a confirmation dialog first if the export is running.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Example: a status panel of 80 px and a button panel of 40 px give 80 + 40 + 50 = 170 px.
        final int minHeight = (int) (
                components.getStatusPanel().getPreferredSize().getHeight() +
                        components.getButtonPanel().getPreferredSize().getHeight() +
                        // Add some extra space to ensure that the variables panel is not cut off
                        // when first opening the dialog.
                        WINDOW_BORDER_SIZE
        );

        setMinimumSize(new Dimension(600, minHeight));
        // Set the minimum size of the parent to the same as the dialog, because the parent keeps the
        // previous size of the dialog if it's bigger, so allowing a smaller dialog will have no impact.
        getParent().setMinimumSize(new Dimension(600, minHeight));

        // Open in the 4:3 format
        setPreferredSize(new Dimension(800, 600));

        // Must come before centering, because getWidth and getHeight only hold the real size after
        // pack.
        pack();

        // Center horizontally and vertically on the current screen that the mouse is on
        final Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
        final GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (final GraphicsDevice device : devices) {
            final GraphicsConfiguration config = device.getDefaultConfiguration();
            final Rectangle bounds = config.getBounds();
            if (bounds.contains(mouseLocation)) {
                // Example: a screen at x 1920, 1920 wide, and an 800 px dialog give x = 1920 + 560
                // = 2480.
                final int x = bounds.x + ((bounds.width - getWidth()) / 2);
                final int y = bounds.y + ((bounds.height - getHeight()) / 2);
                setLocation(x, y);
                break;
            }
        }
        // default fallback
        if (getLocation().x == 0 && getLocation().y == 0) {
            // Used when no screen contains the pointer. A dialog really placed at 0,0 also lands
            // here.
            setLocationRelativeTo(null); // Center the dialog on the screen
        }
    }

    private void toggleDetailsPanel() {
        renderer.toggleDetailsPanel(this);
    }

    /**
     * Both the confirmed path and the idle path end the process with exit code 0. Declining leaves
     * the dialog open and the export running.
     */
    public void tryCloseDialog() {
        // If the export is running, ask the user if they really want to cancel it
        if (controller.isExportRunning()) {
            if (dialogs.askUserConfirmClose()) {
                controller.abortExport();
                dispose();
                SystemExitHandler.exit(0);
            }
        } else {
            dispose();
            SystemExitHandler.exit(0);
        }

        // Else the Dialog stays open
    }

    @Override
    public void updateTimeRemaining(final String timeRemaining) {
        renderer.updateTimeRemaining(timeRemaining);
    }

    public void startVerificationRun(final boolean automaticRun) {
        // A manual start only proceeds while dialogs.isWorkPaused() is true. Automatic runs skip
        // that check.
        if (!automaticRun && !dialogs.isWorkPaused()) {
            return;
        }

        if (controller.isExportRunning()) {
            dialogs.showAlreadyRunningDialog();
            return;
        }

        // Stored here so that resetGUIForNewExport revalidates exactly these values.
        exportVariables = eventHandler.getExportVariables();

        if (!controller.areValidExportVariables(exportVariables)) {
            renderer.updateStatusLabel(false); // Update to require attention
            dialogs.showAskForMissingDataDialog();
            return;
        }

        // The UI is locked before the run starts, so the settings cannot change during
        // verification.
        renderer.setStatusMessage("Schritt 1 von 2: Verifzierung der Daten...");
        renderer.showProgressAnimation();
        renderer.clearDetails();
        lockUI();

        controller.startVerificationRun(exportVariables);
    }

    @Override
    public void lockUI() {
        renderer.lockUI();
    }

    @Override
    public void startingFullRun() {
        renderer.setStatusMessage("Schritt 2 von 2: Exportieren der Dokumentationen...");
        lockUI();
    }

    @Override
    public void updateProgress(final int progress) {
        renderer.updateProgress(progress);
    }

    @Override
    public void addDetailMessage(final long successCount, final String message) {
        renderer.addDetailMessage(successCount, message);
    }

    @Override
    public void exportFinished() {
        renderer.showExportFinished();
    }

    @Override
    public void exportCancelled() {
        // Reset the componentsView to indicate that the export has been cancelled
        SwingUtilities.invokeLater(this::resetGUIForNewExport);
    }

    @Override
    public void exportFailed(final String errorMessage) {
        dialogs.showExportFailedDialog(errorMessage);
        resetGUIForNewExport();
    }

    @Override
    public void resetGUIForNewExport() {
        // Revalidated because the export directory is no longer empty after a run. The view then
        // asks for attention until the settings change.
        final boolean isValid = controller.areValidExportVariables(exportVariables);
        renderer.resetGUIForNewExport(isValid);
        renderer.updateStatusLabel(isValid);
    }

    @Override
    public int showOptionsDialog(@NonNull final String message, @NonNull final String title, final int messageType, final Object... options) {
        return dialogs.showOptionsDialog(message, title, messageType, options);
    }

    @Override
    public boolean showUnknownDiskSpaceDialog(final String neededSpace) {
        return dialogs.showUnknownDiskSpaceDialog(neededSpace);
    }

    @Override
    public void showCancelledMessage() {
        dialogs.showCancelledMessage();
    }

    public void showAskForMissingDataDialog() {
        dialogs.showMissingDataDialog();
    }

    @Override
    public void createSplashScreen(final String title) {
        dialogs.createSplashScreen(title);
    }

    @Override
    public void disposeSplashScreen() {
        dialogs.disposeSplashScreen();
    }
}
