/*
 * Builds a bordered panel in two rows. The top row holds a centered name and a hidden error icon.
 * The second row holds a base component next to a side component, and SidePosition decides whether
 * the side component sits on the left or the right. markAsError and resetErrorMarkings switch
 * between two looks: the error look shows the icon, sets a shared tooltip and draws a red 2px
 * border, and the normal look draws a black 1px border. Callers may call either method in any
 * order as the validation state changes.
 */
package com.cg.cgsw.dmp.export;

import com.cg.cgsw.utilities.path.EPathManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class CombinedViewPanel extends JPanel {

    private final JLabel nameLabel = new JLabel();

    private final JComponent baseComponent;

    private final JComponent sideComponent;

    private final JLabel errorIconLabel = new JLabel();

    /**
     * Loaded once when the class is initialized; if the resource is missing, requireNonNull throws
     * with the given message and the class fails to initialize.
     */
    private static final ImageIcon errorIcon = new ImageIcon(Objects.requireNonNull(CombinedViewPanel.class.getClassLoader().getResource(EPathManager.PATH_IMAGE_SMALL.getPath() + "help.png"), "Konnte das Fehler Icon nicht laden."));


    public CombinedViewPanel(@NonNull String name, @NonNull JComponent baseComponent, boolean baseMayGrowVertically, @NonNull JComponent sideComponent, @NonNull SidePosition sidePosition){
        super(new GridBagLayout());

        nameLabel.setText(name);
        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);

        this.baseComponent = baseComponent;

        this.sideComponent = sideComponent;
        // Setting the minimum size to the preferred size stops GridBagLayout from shrinking the
        // side component when the panel is too narrow.
        this.sideComponent.setMinimumSize(this.sideComponent.getPreferredSize());

        errorIconLabel.setVisible(false); // Startet Unsichtbar
        errorIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        errorIconLabel.setFocusable(false);
        errorIconLabel.setIcon(errorIcon);

        GridBagConstraints gbc = new GridBagConstraints();

        // One constraints object is reused for every cell, so each later add must overwrite any
        // value set for an earlier cell that should not carry over.
        gbc.insets = new Insets(3, 3, 3, 3);

        /* Set name label */
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        this.add(nameLabel, gbc);

        /* Error icon in der ersten Zeile */
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        this.add(errorIconLabel, gbc);

        /* Add Base Component*/
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // weightx is still 0.0 from the icon cell, so the base column widens only through the name
        // label's weight in column 0. For example, RIGHT puts the base in column 0 and LEFT puts
        // it in column 1, under the icon.
        gbc.gridx = sidePosition.getBasePosition();
        if (baseMayGrowVertically){
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 0.8;
        }
        this.add(baseComponent, gbc);

        /* Add side component */
        gbc.gridx = sidePosition.getSidePosition();
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        // Reset here so the side component does not inherit the base component's vertical weight.
        gbc.weighty = 0.0;
        this.add(sideComponent, gbc);

        this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
    }


    public void markAsError(String tooltipText){
        setToolTipTexts(tooltipText);

        errorIconLabel.setVisible(true);
        this.setBorder(BorderFactory.createLineBorder(Color.RED, 2, true));
    }

    private void setToolTipTexts(String tooltipText) {
        this.setToolTipText(tooltipText);
        errorIconLabel.setToolTipText(tooltipText);
        nameLabel.setToolTipText(tooltipText);
    }

    public void resetErrorMarkings(){
        // Passing null tooltip text removes the tooltips that markAsError set.
        setToolTipTexts(null);
        errorIconLabel.setVisible(false);
        this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
    }

    /**
     * Each constant holds the grid column of the side component and then the column of the base
     * component, so the two always take columns 0 and 1 on opposite sides.
     */
    @Getter
    public enum SidePosition {
        LEFT(0, 1),
        RIGHT(1, 0),
        ;

        private final int sidePosition;
        private final int basePosition;

        SidePosition(int sidePosition, int basePosition) {
            this.sidePosition = sidePosition;
            this.basePosition = basePosition;
        }
    }
}
