/*
 * Shows the three cleanup steps, each as a status icon beside a label, above an indeterminate
 * progress bar, and owns the CleanupController that runs them. The controller is created in the
 * constructor, but the work only starts when the frame is shown, when componentShown calls
 * startCleanupAction. The action then reports back through the controller, which calls
 * setMoveToDirectory, setIconMoveFinished and setIconRegistryFinished here. At the end it changes
 * the installation icon and the progress bar through the getters. Closing the window goes to the
 * controller's confirmation prompt instead of closing the frame.
 */
package com.cg.cgsw.dmp.setup;

import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class CleanupView extends JFrame implements ComponentListener {
	private JLabel							lblDMP4Directory;
	private JLabel							lblHeader;
	private JLabel							lblIconInstallationDMP5;
	private JLabel							lblIconMove;
	private JLabel							lblIconRegistry;
	private JLabel							lblTextRegistry;
	private JLabel							lblTextInstallationDMP5;
	private JLabel							lblTextMove;
	private JPanel							pnlBody;
	private JPanel							pnlFooter;
	private JPanel							pnlHeader;
	private JProgressBar					progressBar;
	private static final long				serialVersionUID	= 1L;
	/**
	 * Package-visible and set once in the constructor; both the closing handler and componentShown
	 * dereference it.
	 */
	CleanupController							controller			= null;

	/**
	 * Creates the CleanupView.
	 */
	public CleanupView() {
		setIconImage(ImageFactory.getInstance().getIcon("Icon.png").getImage());
		// The pack call inside initComponents fixes the frame size, which the centering on the
		// next line needs, so initComponents must come first.
		initComponents();
		// Open Viewer in the middle of the Screen
		setLocationRelativeTo(null);
		// Registering before the controller exists is fine, because componentShown only fires once
		// the frame becomes visible, and the constructor never makes it visible.
		addComponentListener(this);
		controller = new CleanupController(this);
	}

	private void initComponents() {
		pnlHeader = new JPanel();
		lblHeader = new JLabel();
		pnlBody = new JPanel();
		lblIconMove = new JLabel();
		lblTextMove = new JLabel();
		lblIconRegistry = new JLabel();
		lblTextRegistry = new JLabel();
		lblTextInstallationDMP5 = new JLabel();
		lblIconInstallationDMP5 = new JLabel();
		lblDMP4Directory = new JLabel();
		pnlFooter = new JPanel();
		progressBar = new JProgressBar();

		// Without this, the default close operation would hide the frame before the confirmation
		// prompt appears; with it, only the window listener below decides whether the process
		// ends.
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
		lblHeader.setText("Vorbereitung der Installation");

		GroupLayout pnlHeaderLayout = new GroupLayout(pnlHeader);
		pnlHeader.setLayout(pnlHeaderLayout);
		// The header label stretches to the full panel width and centers its text and icon;
		// vertically it prefers 53 pixels.
		pnlHeaderLayout.setHorizontalGroup(pnlHeaderLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				pnlHeaderLayout.createSequentialGroup().addContainerGap().addComponent(lblHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).addContainerGap()));
		pnlHeaderLayout.setVerticalGroup(pnlHeaderLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				pnlHeaderLayout.createSequentialGroup().addContainerGap().addComponent(lblHeader, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
						.addContainerGap()));

		pnlBody.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// In the initial state the arrow marks the move as the current step and the blue bullets
		// mark the two pending steps; setIconMoveFinished and setIconRegistryFinished then advance
		// the arrow row by row.
		lblIconMove.setIcon(ImageFactory.getInstance().getIcon("arrow2_right_blue.png"));

		lblTextMove.setText("Verschieben der DMP-Assist 4 Version nach:");
		lblIconRegistry.setIcon(ImageFactory.getInstance().getIcon("bullet_ball_glass_blue.png"));
		lblTextRegistry.setText("Anpassen der Installer Einträge");
		lblTextInstallationDMP5.setText("Installation des DMP-Assist 5");
		lblIconInstallationDMP5.setIcon(ImageFactory.getInstance().getIcon("bullet_ball_glass_blue.png"));

		GroupLayout pnlBodyLayout = new GroupLayout(pnlBody);
		pnlBody.setLayout(pnlBodyLayout);
		// Horizontally, the registry and installation texts start at a fixed 60-pixel offset. The
		// move text and the 281-pixel directory label sit 18 pixels to the right of the icon
		// column, in which the move and registry icons are centered on each other.
		pnlBodyLayout
				.setHorizontalGroup(pnlBodyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								pnlBodyLayout
										.createSequentialGroup()
										.addGroup(
												pnlBodyLayout
														.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(pnlBodyLayout.createSequentialGroup().addGap(60, 60, 60).addComponent(lblTextRegistry))
														.addGroup(pnlBodyLayout.createSequentialGroup().addGap(60, 60, 60).addComponent(lblTextInstallationDMP5))
														.addGroup(
																pnlBodyLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addGroup(
																				pnlBodyLayout
																						.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addGroup(
																								pnlBodyLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIconRegistry)
																										.addComponent(lblIconMove))
																						.addComponent(lblIconInstallationDMP5)).addGap(18, 18, 18)

																		.addGroup(
																				pnlBodyLayout
																						.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addComponent(lblDMP4Directory, GroupLayout.PREFERRED_SIZE,
																								281,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(lblTextMove)))).addContainerGap(64, Short.MAX_VALUE)));

		// Vertically, the move row stacks its text, 8 pixels down, over the directory label beside
		// the move icon. The registry and installation rows follow 11 and 18 pixels apart, each
		// centering its icon and text, with 27 pixels below.
		pnlBodyLayout.setVerticalGroup(pnlBodyLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						pnlBodyLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										pnlBodyLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(lblIconMove)
												.addGroup(
														pnlBodyLayout.createSequentialGroup().addGap(8, 8, 8).addComponent(lblTextMove)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(lblDMP4Directory, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, GroupLayout.PREFERRED_SIZE)
								.addGroup(
										pnlBodyLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIconRegistry)
												.addComponent(lblTextRegistry)).addGap(18, 18, 18)
								.addGroup(
										pnlBodyLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIconInstallationDMP5)
												.addComponent(lblTextInstallationDMP5)).addGap(27, 27, 27)
				));

		pnlFooter.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// Stays indeterminate during the cleanup until the controller switches it off and sets it
		// to 100 on success.
		progressBar.setIndeterminate(true);

		GroupLayout pnlFooterLayout = new GroupLayout(pnlFooter);
		pnlFooter.setLayout(pnlFooterLayout);
		// The bar prefers a width of 385 pixels and grows with the footer, while its height stays
		// at the preferred size.
		pnlFooterLayout.setHorizontalGroup(pnlFooterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				pnlFooterLayout.createSequentialGroup().addContainerGap().addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
						.addContainerGap()));
		pnlFooterLayout.setVerticalGroup(pnlFooterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				pnlFooterLayout.createSequentialGroup().addContainerGap().addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// All three panels are stretched to the same width between the container gaps and stacked
		// at their preferred heights: header, then body, then footer.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(pnlFooter, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(pnlBody, GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(pnlHeader, GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addComponent(pnlHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(pnlBody, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(pnlFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(15, Short.MAX_VALUE)));
		// Sizes the frame from these preferred sizes, so the window is exactly as large as its
		// content.
		pack();
	}

	/**
	 * Delegates to the controller, which exits only on a yes; otherwise the frame stays open.
	 */
	private void formWindowClosing(WindowEvent evt) {
		controller.closeApplication(this);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// nothing to do
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// nothing to do
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// nothing to do
	}

	/**
	 * Fires each time the frame becomes visible, so each such change creates and executes a new
	 * cleanup action.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		controller.startCleanupAction();

	}

	/**
	 * Called by the controller with the target directory of the move step.
	 */
	public void setMoveToDirectory(String newDmp4Directory) {
		lblDMP4Directory.setText(newDmp4Directory);

	}

	/**
	 * When the move step is done, the move row gets the check mark and the arrow moves to the
	 * registry row, which becomes the current step.
	 */
	public void setIconMoveFinished() {
		lblIconMove.setIcon(ImageFactory.getInstance().getIcon("check.png"));
		lblIconRegistry.setIcon(ImageFactory.getInstance().getIcon("arrow2_right_blue.png"));

	}

	/**
	 * When the registry step is done, the registry row gets the check mark and the arrow moves to
	 * the installation row; the controller later replaces that arrow with a check or a delete
	 * icon.
	 */
	public void setIconRegistryFinished() {
		lblIconRegistry.setIcon(ImageFactory.getInstance().getIcon("check.png"));
		lblIconInstallationDMP5.setIcon(ImageFactory.getInstance().getIcon("arrow2_right_blue.png"));

	}

	/**
	 * The controller sets the final success or failure icon on this label directly.
	 */
	public JLabel getLblIconInstallationDMP5() {
		return lblIconInstallationDMP5;
	}

	public JLabel getLblIconMove() {
		return lblIconMove;
	}

	public JLabel getLblIconRegistry() {
		return lblIconRegistry;
	}

	public JLabel getLblTextRegistry() {
		return lblTextRegistry;
	}

	public JLabel getLblTextInstallationDMP5() {
		return lblTextInstallationDMP5;
	}

	public JLabel getLblTextMove() {
		return lblTextMove;
	}

	/**
	 * Used by the controller to stop the indeterminate animation and fill the bar.
	 */
	public JProgressBar getProgressBar() {
		return progressBar;
	}
}
