/*
 * Shows a fixed window telling the user that an external program is exporting the DMP-Assist 4
 * data, with a proceed button that starts out disabled. The constructor builds the Swing
 * components, registers the frame as its own component listener and creates an ExportV4Controller
 * that holds a reference back to the frame. When the frame becomes visible, componentShown hands
 * control to the controller's startExportTool. A click on the proceed button goes to startImport,
 * and a close request goes to closeApplication. getBtnProceed is the only way code outside the
 * class can reach the button, so anything that enables it must go through that getter.
 */
package com.cg.cgsw.dmp.setup;

import java.awt.Dimension;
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

/**
 * Anzeige während des Exports aus der alten DMP-Assist- Version
 * 
 */
public class ExportV4View extends JFrame implements ComponentListener {

    /**
     * Starts disabled, and nothing in this class enables it; outside code reaches it through
     * getBtnProceed.
     */
    private JButton btnProceed;

    private JLabel lblIcon;

    private JLabel lblHeader;

    private JLabel lblInformation;

    private JPanel pnlBody;

    private JPanel pnlFooter;

    private JPanel pnlHeader;

    private static final long serialVersionUID = 1L;

    /**
     * Created in the constructor after the listener is registered. The handlers that use it fire
     * only after the frame is shown or clicked, so by then it is set.
     */
    private ExportV4Controller controller = null;

    /**
     * Konstruktor
     */
    public ExportV4View() {
        // ImageFactory resolves the name against the com/cg/cgsw/dmp/setup/images/ folder on the
        // classpath, so Icon.png must exist there.
        setIconImage(ImageFactory.getInstance().getIcon("Icon.png").getImage());
        // Must run before the last line of the constructor, because btnProceed is only created
        // inside initComponents.
        initComponents();
        // This registration is what makes componentShown, and with it the export tool start, fire
        // once the frame is made visible.
        addComponentListener(this);
        controller = new ExportV4Controller(this);
        // Comes after the pack call in initComponents, so the frame is centred using its final
        // packed size.
        setLocationRelativeTo(null);
        // Disabled to match the label text, which asks the user to wait. Only code calling
        // getBtnProceed can enable it again.
        btnProceed.setEnabled(false);
    }

    /**
     * Creates the header, body and footer panels and gives each its own GroupLayout. It then
     * stacks the three panels in the content pane and packs the frame to their preferred sizes.
     */
    private void initComponents() {

        pnlHeader = new JPanel();
        lblHeader = new JLabel();
        pnlBody = new JPanel();
        lblInformation = new JLabel();
        lblIcon = new JLabel();
        pnlFooter = new JPanel();
        btnProceed = new JButton();

        // With DO_NOTHING_ON_CLOSE the frame stays open when the close box is clicked. The window
        // listener below forwards the request to formWindowClosing, so the controller decides what
        // happens.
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
        lblHeader.setText("Export DMP-Assist 4");

        GroupLayout pnlHeaderLayout = new GroupLayout(pnlHeader);
        pnlHeader.setLayout(pnlHeaderLayout);
        // The header label prefers a width of 356 pixels and may grow without limit. The header's
        // natural width is therefore 356 plus the two container gaps.
        pnlHeaderLayout.setHorizontalGroup(
                pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlHeaderLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblHeader,
                                                GroupLayout.DEFAULT_SIZE,
                                                356, Short.MAX_VALUE)
                                        .addContainerGap()));
        pnlHeaderLayout.setVerticalGroup(
                pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlHeaderLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblHeader,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addContainerGap()));

        pnlBody.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // This fixed preferred size of 380 by 176 pixels overrides the size the body's GroupLayout
        // would compute. The constraints below only place components inside that area.
        pnlBody.setPreferredSize(new Dimension(380, 176));

        // The html wrapper makes the label wrap the long text over several lines instead of
        // cutting it off at the label width.
        lblInformation
                .setText("<html>Es wurde ein externes Programm gestartet, das die Daten aus dem DMP-Assist 4 exportiert. Bitte warten Sie, bis dieses Programm beendet ist, um fortfahren zu k\u00f6nnen.</html>");
        lblInformation.setMinimumSize(new Dimension(60, 14));
        // This 657 by 14 preferred size does not decide the label's size in the body layout. There
        // its preferred width is overridden to 310 and its height is fixed at 110; only the
        // 60-pixel minimum width still applies.
        lblInformation.setPreferredSize(new Dimension(657, 14));
        lblIcon.setIcon(ImageFactory.getInstance().getIcon("data_out.png"));

        GroupLayout pnlBodyLayout = new GroupLayout(pnlBody);
        pnlBody.setLayout(pnlBodyLayout);
        // From left to right: a fixed 18-pixel gap, the icon, a small related gap, and then the
        // text label. The label prefers 310 pixels and absorbs any extra width, followed by the
        // container gap.
        pnlBodyLayout.setHorizontalGroup(
                pnlBodyLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                pnlBodyLayout
                                        .createSequentialGroup()
                                        .addGap(18, 18, 18)
                                        .addComponent(lblIcon)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(lblInformation, GroupLayout.DEFAULT_SIZE, 310,
                                                Short.MAX_VALUE).addContainerGap()));
        // Icon and text sit in two parallel columns with top offsets of 64 and 30 pixels. The text
        // height is fixed at 110, and the growable bottom gap prefers 32 pixels. Example: the text
        // column needs 30 + 110 + 32 = 172 pixels unless the icon column is taller.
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
                                                                        .addGap(30, 30, 30)
                                                                        .addComponent(lblInformation,
                                                                                      GroupLayout.PREFERRED_SIZE,
                                                                                      110,
                                                                                      GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap(32, Short.MAX_VALUE)));

        pnlFooter.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        btnProceed.setText("Weiter >>");
        // The anonymous listener only forwards to btnProceedActionPerformed, which keeps the
        // controller call in one named method.
        btnProceed.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnProceedActionPerformed(evt);
            }
        });

        GroupLayout pnlFooterLayout = new GroupLayout(pnlFooter);
        pnlFooter.setLayout(pnlFooterLayout);
        // The growable leading gap, 283 pixels by preference, pushes the button against the right
        // edge of the footer.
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

        // The three panels share the full width of the content pane. Vertically each panel has
        // min, preferred and max equal to its preferred height, so extra window height goes only
        // into the growable 24-pixel gap at the bottom.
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
                                        .addContainerGap(24, Short.MAX_VALUE)));

        // Sizes the frame from the preferred sizes computed above. The constructor relies on this
        // when it centres the frame afterwards.
        pack();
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
     * Delegates the click to the controller's startImport. The button can only be clicked after
     * something has enabled it through getBtnProceed.
     */
    private void btnProceedActionPerformed(ActionEvent evt) {
        controller.startImport();
    }

    /**
     * Every close request lands here, because the default close operation does nothing. What
     * happens next is left to the controller's closeApplication, which receives this frame.
     */
    private void formWindowClosing(WindowEvent evt) {
        controller.closeApplication(this);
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
     * Fires when the frame becomes visible; in the start path shown, that happens through the
     * setVisible call in SetupLauncher. The event arrives on the Swing event dispatch thread, so
     * startExportTool is called on that thread.
     */
    @Override
    public void componentShown(ComponentEvent e) {
        controller.startExportTool();
    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

}
