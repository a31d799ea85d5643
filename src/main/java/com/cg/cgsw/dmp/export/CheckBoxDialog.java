package com.cg.cgsw.dmp.export;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lombok.NonNull;

/**
 * Static helper that shows a modal multi-column checkbox selection; the private constructor blocks
 * instantiation.
 */
public class CheckBoxDialog {

    private static final int MAX_OPTIONS_PER_COLUMN = 12;

    private CheckBoxDialog() {}

    /**
     * Zeigt einen JOptionPane Dialog an, mit Checkboxen die die Auswahl ermöglichen.
     * Rückgabewert ist null, wenn der User abbricht.
     *
     * @param parent Parent Component
     * @param title Titel des Dialogs
     * @param message Nachricht / Hinweis im Dialog
     * @param options Liste der verwendbaren Option-Strings
     * @param preselected Die "bereits" gewählten Optionen, mit denen der Dialog anfangen soll.
     * @return Ein Set mit den gewählten Optionen (bei "Alle auswählen" alle Optionen), oder null, wenn abgebrochen wurde.
     */
    public static Set<String> showCheckboxSelectionDialog(Component parent, @NonNull String title, @NonNull String message, @NonNull List<String> options, @NonNull Set<String> preselected) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(new JLabel(message), BorderLayout.NORTH);

        JPanel boxPanel = new JPanel();

        // Maximal MAX_OPTIONS_PER_COLUMN (12) Options per Spalte
        int columns = Math.max(1, (options.size() / MAX_OPTIONS_PER_COLUMN) + (options.size() % MAX_OPTIONS_PER_COLUMN == 0 ? 0 : 1));

        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
        List<JCheckBox> boxes = new ArrayList<>(options.size());

        // Columns hold at most 12 boxes each, e.g. 25 options give 3 columns (12, 12, 1); an empty
        // list still gets one empty column.
        for (int i = 0; i < columns; i++) {
            JPanel columnPanel = new JPanel();
            columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));
            boxPanel.add(columnPanel);
            int startIdx = i * MAX_OPTIONS_PER_COLUMN;
            int endIdx = Math.min(startIdx + MAX_OPTIONS_PER_COLUMN, options.size());
            for (int j = startIdx; j < endIdx; j++) {
                JCheckBox box = new JCheckBox(options.get(j));
                // An option starts checked if its text contains any preselected entry as a
                // substring, so preselected may hold fragments rather than full labels.
                box.setSelected(containsBSNR(preselected, options.get(j)));
                box.setFocusPainted(false);
                boxes.add(box);
                columnPanel.add(box);
            }
        }

        boxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(boxPanel, BorderLayout.CENTER);

        int result = JOptionPane.showOptionDialog(parent, mainPanel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, new String[]{"Alle auswählen", "OK", "Abbrechen"}, "OK");

        // The result index follows the button array order: 0 = "Alle auswählen", 1 = "OK", 2 =
        // "Abbrechen", and -1 when the window is closed. Reordering the buttons changes the
        // meaning.
        return switch (result) {
            case 0 -> new TreeSet<>(options); // Kopie von der Original Liste
            // Boxes were added in the same order as options, so box index i maps to
            // options.get(i). The TreeSet sorts and drops duplicate labels.
            case 1 -> IntStream.range(0, boxes.size())
                    .filter(index -> boxes.get(index).isSelected())
                    .mapToObj(options::get)
                    .collect(Collectors.toCollection(TreeSet::new));
            default -> null; // Bei 2 oder -1, also beim Abbrechen, Wird null zurück gegeben.
        };
    }

    /**
     * Prüft, ob die Option eine der vorausgewählten BSNRs enthält.
     */
    private static boolean containsBSNR(@NonNull Set<String> preselected, String opt) {
        // An empty preselected set never matches, so no box starts checked.
        for (String bsnr : preselected) {
            if (opt.contains(bsnr)) {
                return true;
            }
        }
        return false;
    }

}
