package com.cg.cgsw.dmp.export.view;

import com.cg.cgsw.dmp.export.CombinedViewPanel;
import com.cg.cgsw.utilities.path.EPathManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

import lombok.Getter;

/**
 * Contains all UI components for the export view.
 * Only initializes and stores them.
 */
@Getter
public class ExportViewComponents
{
    // Icons
    private static final Dimension OVERLAY_BUTTON_SIZE = new Dimension(28, 24);

    /**
     * Icons load when the object is constructed. If any image file is missing, createIcon throws
     * and the object cannot be constructed at all.
     */
    private final ImageIcon folderFindIcon = createIcon(EPathManager.PATH_IMAGE_MEDIUM, "folder_view.png");
    private final ImageIcon documentFindIcon = createIcon(EPathManager.PATH_IMAGE_MEDIUM, "document_view.png");
    private final ImageIcon bsnrFindIcon = createIcon(EPathManager.PATH_IMAGE_MEDIUM, "preferences_edit.png");
    private final ImageIcon startIcon = createIcon(EPathManager.PATH_IMAGE_LARGE, "databaseMigration_start.gif");
    private final ImageIcon progressIcon = createIcon(EPathManager.PATH_IMAGE_LARGE, "databaseMigration_progress.gif");
    private final ImageIcon finishedOkIcon = createIcon(EPathManager.PATH_IMAGE_LARGE,
                                                        "databaseMigration_ok.gif");

    // Panels
    private JPanel mainPanel;
    private JPanel statusPanel;
    private JPanel choicePanel;
    private JPanel detailsPanel;
    private JPanel buttonPanel;

    // Status Panel Components
    private JTextArea statusLabel;
    private JLabel timeRemaining;
    private JProgressBar progressBar;
    private JLabel animationLabel;

    // Choice Panel Components
    private JTextField exportPathField;
    private JTextField aisMappingPathField;
    private JTextField aisImportPathField;
    private JTextArea bsnrListArea;
    private JButton chooseExportPathButton;
    private JButton chooseAISMappingButton;
    private JButton chooseAISImportPathButton;
    private JButton chooseBSNRsButton;

    // Button Panel Components
    private JButton helpButton;
    private JButton startButton;
    private JButton abortButton;
    private JButton detailsButton;
    private JButton closeButton;

    // Details Panel Components
    private JTextArea detailTextArea;

    /**
     * Initializes the main panel.
     */
    public void initMainPanel()
    {
        // Call this first. initStatusPanel, initButtonPanel and initDetailsPanel all add to
        // mainPanel and would fail on a null mainPanel.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    }

    /**
     * Initializes the status panel.
     *
     * @param initialStatusMessage The initial status message to display.
     */
    public void initStatusPanel(String initialStatusMessage)
    {
        // Call this before initVariablesChoicePanel, which adds choicePanel to this panel.
        statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);

        // First row: Status Label | Empty Spacer | Animation
        gbc.gridx = 0;
        gbc.gridy = 0;

        statusLabel = new JTextArea(initialStatusMessage);
        statusLabel.setLineWrap(true);
        statusLabel.setWrapStyleWord(true);
        statusLabel.setEditable(false);
        // A read-only, wrapping JTextArea styled like the panel stands in for a label so long
        // status messages break over lines.
        statusLabel.setBackground(statusPanel.getBackground());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.33; // Allow textbox to expand
        statusPanel.add(statusLabel, gbc);

        // The same constraints object is reused, so the weight must be reset here. Otherwise the
        // spacer and animation cells would also grow.
        gbc.weightx = 0.0; // Reset weight for other components
        gbc.gridx = 1;
        // The empty label keeps column 1 occupied in the first row. This lets the progress bar in
        // the second row line up under columns 1 and 2.
        statusPanel.add(new JLabel(""), gbc);

        // Animation Label (right-aligned no-expand)
        animationLabel = new JLabel(startIcon);
        gbc.gridx = 2;
        JPanel animationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        animationPanel.add(animationLabel);
        statusPanel.add(animationPanel, gbc);

        // Second row: Time Remaining Label | Progress Bar
        gbc.gridx = 0;
        // fill is still HORIZONTAL and gridwidth still 1 from the first row, so the label fills
        // only column 0.
        gbc.gridy = 1;
        timeRemaining = new JLabel("Zeit verbleibend: --:--");
        statusPanel.add(timeRemaining, gbc);

        // Progress Bar beside the time remaining label
        gbc.gridx = 1;
        // The progress bar covers columns 1 and 2, matching the spacer and animation cells above
        // it.
        gbc.gridwidth = 2; // Span across two columns
        gbc.fill = GridBagConstraints.BOTH;
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true); // Enable the display of the percentage string
        statusPanel.add(progressBar, gbc);

        // Add padding around the status panel
        statusPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.add(statusPanel, BorderLayout.NORTH);
    }

    /**
     * Initializes the variables choice panel.
     *
     * @param showAISImportPath Whether to show the AIS import path field.
     * @param exportPath        This parameter is used only for repopulating filled fields.
     * @param patientIdPath     This parameter is used only for repopulating filled fields.
     * @param aisImportPath     This parameter is used only for repopulating filled fields.
     * @param bsnrString        This parameter is used only for repopulating filled fields.
     */
    public void initVariablesChoicePanel(boolean showAISImportPath,
                                         String exportPath,
                                         String patientIdPath,
                                         String aisImportPath,
                                         String bsnrString)
    {
        // One row, filled left to right in the order the panels are added: export path, mapping
        // file, optional AIS import path, then BSNRs.
        GridLayout gridLayout = new GridLayout(1, 3, 1, 1);
        choicePanel = new JPanel(gridLayout);

        // Path Overlay
        exportPathField = new JTextField();
        exportPathField.setToolTipText("Geben Sie hier den leeren Ablageordner für die zu exportierten Dokumentationen an.");
        chooseExportPathButton = createVariablesButton(folderFindIcon);
        choicePanel.add(new CombinedViewPanel("Ablagepfad", exportPathField, false,
                                              chooseExportPathButton,
                                              CombinedViewPanel.SidePosition.RIGHT));
        // A null argument leaves the field empty.
        if (exportPath != null)
        {
            exportPathField.setText(exportPath);
        }

        // Patient ID Path Overlay
        aisMappingPathField = new JTextField();
        aisMappingPathField.setToolTipText("""
                                              <html>Geben Sie hier bitte den Pfad zur AIS-Patienten-Mapping-Datei an.<br>\
                                              Diese Datei ist eine vom AIS generierte JSON Datei, die meist "patientIDs.json" heißt.</html>""");
        chooseAISMappingButton = createVariablesButton(documentFindIcon);
        choicePanel.add(new CombinedViewPanel("AIS Patienten Mapping Datei",
                                              aisMappingPathField, false,
                                              chooseAISMappingButton,
                                              CombinedViewPanel.SidePosition.RIGHT));
        if (patientIdPath != null)
        {
            aisMappingPathField.setText(patientIdPath);
        }

        // AIS Import Path Overlay (Optional)
        if (showAISImportPath)
        {
            gridLayout.setColumns(gridLayout.getColumns() + 1);
            aisImportPathField = new JTextField();
            aisImportPathField.setToolTipText("""
                                                 <html>Geben Sie hier den Ordner mit den AIS Exportdaten an.<br>\
                                                 Darin sollten sich die Unterordner DMPConvert und VersandArchiv befinden.</html>""");
            chooseAISImportPathButton = createVariablesButton(folderFindIcon);
            choicePanel.add(new CombinedViewPanel("AIS Import Pfad", aisImportPathField, false,
                                                  chooseAISImportPathButton,
                                                  CombinedViewPanel.SidePosition.RIGHT));
            if (aisImportPath != null)
            {
                aisImportPathField.setText(aisImportPath);
            }
        }

        // BSNR List Overlay
        bsnrListArea = new JTextArea(3, 10);
        bsnrListArea.setLineWrap(true);
        bsnrListArea.setWrapStyleWord(true);
        bsnrListArea.setToolTipText("""
                                       <html>Geben Sie hier die BSNRs der Praxen an, deren Dokumentationen exportiert werden sollen.<br>\
                                       Trennen Sie mehrere BSNRs mit Kommas.</html>""");
        chooseBSNRsButton = createVariablesButton(bsnrFindIcon);
        choicePanel.add(new CombinedViewPanel("BSNRs", new JScrollPane(bsnrListArea),
                                              true,
                                              chooseBSNRsButton,
                                              CombinedViewPanel.SidePosition.RIGHT));
        bsnrListArea.setText(bsnrString);

        // Add choice grid to the status grid
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        // Row 2 sits below the status row and the progress row. A gridwidth of 3 spans all three
        // status columns.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.weighty = 0.2;
        gbc.fill = GridBagConstraints.BOTH;
        statusPanel.add(choicePanel, gbc);
    }

    /**
     * Initializes the button panel.
     *
     * @param startEnabled Whether the start button should be enabled.
     */
    public void initButtonPanel(boolean startEnabled)
    {
        // Button Panel
        buttonPanel = new JPanel();
        // The glue after the help button pushes the remaining buttons to the right edge.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        helpButton = new JButton("Hilfe");
        buttonPanel.add(helpButton);
        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.add(Box.createHorizontalStrut(10));
        startButton = new JButton("Starten");
        buttonPanel.add(startButton);

        abortButton = new JButton("Abbrechen");
        buttonPanel.add(abortButton);
        // Abort starts hidden, so only Start is shown next to Details and Close at first.
        abortButton.setVisible(false);

        startButton.setEnabled(startEnabled);

        buttonPanel.add(detailsButton = new JButton("Details >>"));
        buttonPanel.add(closeButton = new JButton("Schließen"));

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Initializes the details panel.
     */
    public void initDetailsPanel()
    {
        detailsPanel = new JPanel(new BorderLayout());
        detailTextArea = new JTextArea();
        detailTextArea.setEditable(false);
        // ALWAYS_UPDATE moves the caret to the end even when text is added outside the event
        // dispatch thread. The scroll pane then follows the newest output.
        DefaultCaret caret = (DefaultCaret) detailTextArea.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        detailsPanel.add(new JScrollPane(detailTextArea), BorderLayout.CENTER);
        mainPanel.add(detailsPanel, BorderLayout.CENTER);
    }

    /**
     * Creates a button for the variable choice panel with the given icon.
     *
     * @param icon The icon to set on the button.
     * @return The created JButton.
     */
    private JButton createVariablesButton(ImageIcon icon)
    {
        JButton button = new JButton();
        button.setIcon(icon);
        // Every picker button gets the same 28x24 preferred size, so the three or four overlays
        // look alike.
        button.setPreferredSize(OVERLAY_BUTTON_SIZE);
        return button;
    }

    /**
     * Creates an ImageIcon from the specified path.
     *
     * @param ePathManager The EPathManager instance to get the image path.
     * @param filename     The filename of the image.
     * @return The created ImageIcon.
     */
    private ImageIcon createIcon(EPathManager ePathManager, String filename)
    {
        // The resource is looked up from the classpath root. getPath() is concatenated without a
        // separator, so it must end with "/".
        return new ImageIcon(
                Objects.requireNonNull(getClass().getClassLoader().getResource(ePathManager.getPath() + filename),
                                       "Konnte das Icon " + filename + " nicht laden."));
    }

    /**
     * Checks if the AIS import path field is initialized.
     *
     * @return True if the AIS import path field is initialized. False otherwise.
     */
    public boolean hasAISImportPathField()
    {
        // This field is only set when initVariablesChoicePanel ran with showAISImportPath true. It
        // is false before that method is called.
        return aisImportPathField != null;
    }
}
