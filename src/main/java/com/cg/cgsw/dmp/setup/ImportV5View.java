/*
 * Shows the window for importing the exported data into DMP-Assist 5 and drives this step through
 * ImportV5Controller. The constructor builds and centres the frame, registers it as its own
 * component listener, disables the proceed button and creates the controller last. When the frame
 * becomes visible, componentShown calls startMigration. That call runs MigrationStarter's
 * migration dialog, enables the button through getBtnProceed and then calls startCleanup, which
 * opens a CleanupView and disposes this frame. A button click goes straight to startCleanup, and a
 * close request goes to closeApplication.
 */
package com.cg.cgsw.dmp.setup;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class ImportV5View extends JFrame implements ComponentListener {

    private JButton btnProceed;

    private JLabel lblIcon;

    private JLabel lblHeader;

    private JLabel lblInformation;

    private JPanel pnlBody;

    private JPanel pnlFooter;

    private JPanel pnlHeader;

    private static final long serialVersionUID = 1L;

    /**
     * Created as the last step of the constructor. The handlers that use it fire only after the
     * frame is shown or clicked, so it is set by then.
     */
    private ImportV5Controller controller = null;

    /**
     * Konstruktor
     */
    public ImportV5View() {
        // Uses the same title-bar icon as the export window, loaded from the setup images folder
        // on the classpath.
        setIconImage(ImageFactory.getInstance().getIcon("Icon.png").getImage());
        initComponents();
        // Runs after initComponents has packed the frame, so the final size is used to centre it.
        setLocationRelativeTo(null);
        // Without this registration componentShown would never run, and the migration would not
        // start when the frame appears.
        addComponentListener(this);
        // Stays disabled until ImportV5Controller.startMigration enables it, which happens once
        // the migration dialog call has returned.
        btnProceed.setEnabled(false);

        // The controller keeps this frame so it can later enable the button and dispose the frame.
        this.controller = new ImportV5Controller(this);
    }

    /**
     * Builds the same three-panel structure as the export window, with the header text, icon and
     * message for the import step, and packs the frame.
     */
    private void initComponents() {

        pnlHeader = new JPanel();
        lblHeader = new JLabel();
        pnlBody = new JPanel();
        lblIcon = new JLabel();
        lblInformation = new JLabel();
        pnlFooter = new JPanel();
        btnProceed = new JButton();

        // Closing the frame does nothing by itself. The window listener below routes the request
        // to formWindowClosing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("DMP-Assist Migration");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pnlHeader.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        lblHeader.setFont(new Font("Tahoma", Font.PLAIN, 24));
        lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeader.setIcon(ImageFactory.getInstance().getIcon("DMP4To5.png"));
        lblHeader.setText("Import DMP-Assist 5");

        GroupLayout pnlHeaderLayout = new GroupLayout(pnlHeader);
        pnlHeader.setLayout(pnlHeaderLayout);
        pnlHeaderLayout.setHorizontalGroup(
                pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlHeaderLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblHeader,
                                                GroupLayout.DEFAULT_SIZE,
                                                356, Short.MAX_VALUE)
                                        .addContainerGap()));
        // The header label prefers a height of 53 pixels and may grow, with a container gap above
        // and below it.
        pnlHeaderLayout.setVerticalGroup(
                pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlHeaderLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblHeader,
                                                GroupLayout.DEFAULT_SIZE, 53,
                                                Short.MAX_VALUE)
                                        .addContainerGap()));

        // Unlike the export window, the body gets no fixed preferred size, so its size comes only
        // from the GroupLayout constraints below.
        pnlBody.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        lblIcon.setIcon(ImageFactory.getInstance().getIcon("data_into.png"));

        // The html wrapper lets the label wrap the message over several lines within its width.
        lblInformation
                .setText("<html>Die exportierten Daten werden in den DMP-Assist5 importiert. Bitte warten Sie, bis dieser Vorgang  beendet ist, um fortfahren zu k\u00f6nnen.</html>");

        GroupLayout pnlBodyLayout = new GroupLayout(pnlBody);
        pnlBody.setLayout(pnlBodyLayout);
        // From left to right: a fixed 18-pixel gap, the icon, an unrelated-size gap, and then the
        // text. The text prefers 306 pixels and takes any extra width.
        pnlBodyLayout.setHorizontalGroup(
                pnlBodyLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlBodyLayout
                                        .createSequentialGroup()
                                        .addGap(18, 18, 18)
                                        .addComponent(lblIcon)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(lblInformation, GroupLayout.DEFAULT_SIZE, 306,
                                                Short.MAX_VALUE).addContainerGap()));
        // Icon and text sit in parallel columns with top offsets of 64 and 29 pixels. The text
        // height is fixed at 115, and the growable bottom gap prefers 28 pixels. Example: the text
        // column needs 29 + 115 + 28 = 172 pixels unless the icon column is taller.
        pnlBodyLayout.setVerticalGroup(
                pnlBodyLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlBodyLayout
                                        .createSequentialGroup()
                                        .addGroup(
                                                pnlBodyLayout
                                                        .createParallelGroup(Alignment.LEADING)
                                                        .addGroup(
                                                                pnlBodyLayout
                                                                        .createSequentialGroup()
                                                                        .addGap(64, 64, 64)
                                                                        .addComponent(lblIcon))
                                                        .addGroup(
                                                                pnlBodyLayout
                                                                        .createSequentialGroup()
                                                                        .addGap(29, 29, 29)
                                                                        .addComponent(lblInformation,
                                                                                      GroupLayout.PREFERRED_SIZE,
                                                                                      115,
                                                                                      GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap(28, Short.MAX_VALUE)));

        pnlFooter.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        btnProceed.setText("Weiter >>");
        btnProceed.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnProceedActionPerformed(evt);
            }
        });

        GroupLayout pnlFooterLayout = new GroupLayout(pnlFooter);
        pnlFooter.setLayout(pnlFooterLayout);
        // The growable leading gap, 283 pixels by preference, pushes the button to the right edge
        // of the footer.
        pnlFooterLayout.setHorizontalGroup(
                pnlFooterLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                Alignment.TRAILING,
                                pnlFooterLayout
                                        .createSequentialGroup()
                                        .addContainerGap(283, Short.MAX_VALUE)
                                        .addComponent(btnProceed)
                                        .addContainerGap()));
        pnlFooterLayout.setVerticalGroup(
                pnlFooterLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlFooterLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(btnProceed)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // The panels stretch across the full width but keep their preferred heights. The bottom
        // container gap is the only part that grows vertically.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                Alignment.TRAILING,
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout.createParallelGroup(Alignment.TRAILING)
                                                        .addComponent(pnlFooter,
                                                                Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(pnlBody,
                                                                Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(pnlHeader,
                                                                Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(pnlHeader,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(pnlBody,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(pnlFooter,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // Sets the frame size from the preferred sizes above. The constructor centres the frame
        // only after this has run.
        pack();
    }

    /**
     * Goes directly to startCleanup, which opens the cleanup window and disposes this frame. The
     * button is enabled only after startMigration has run the migration dialog.
     */
    private void btnProceedActionPerformed(ActionEvent evt) {
        this.controller.startCleanup();

    }

    /**
     * Every close request lands here, because the default close operation does nothing. The
     * controller's closeApplication receives this frame.
     */
    private void formWindowClosing(WindowEvent evt) {
        this.controller.closeApplication(this);
    }

    /**
     * Getter von btnProceed
     * 
     * @return {@link #btnProceed} Button
     */
    public JButton getBtnProceed() {
        return btnProceed;
    }

    /**
     * Resize, move and hide events are not used. The listener interface requires these empty
     * bodies.
     */
    @Override
    public void componentResized(ComponentEvent e) {

    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    /**
     * Fires when the frame becomes visible and runs the whole migration step on the Swing event
     * dispatch thread. startMigration continues only after MigrationStarter.startMigrationDialog
     * has returned. It then enables the button, opens the cleanup window and disposes this frame.
     */
    @Override
    public void componentShown(ComponentEvent e) {
        this.controller.startMigration();
    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

}
