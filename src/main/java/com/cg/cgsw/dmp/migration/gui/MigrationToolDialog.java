/*
 * Builds the modal window of the migration tool and hands all user actions to a
 * MigrationController created in each constructor. The constructor's init() first starts the CGM
 * Assist systems, then stacks three panels: status, progress bar and animation on top, a text area
 * in the middle, and buttons at the bottom. The controller reads and drives the widgets through
 * the getters and the icon and details methods, and it calls exit() once an import finishes; the
 * Close button goes through exit(ActionEvent), which also disposes the window. A preset import
 * folder makes init() start the import itself.
 */
package com.cg.cgsw.dmp.migration.gui;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.CgmAssistStarter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.entities.enums.ESystemTyp;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/**
 * Window of the Database Migration Tool
 */
public class MigrationToolDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	/**
	 * Set before init() runs, because init() registers it as listener on the buttons and asks it
	 * for the import folder.
	 */
	private MigrationController controller;
	/** The file for the application logo */
	private final static String LOGO = "Icon.png";

	private JLabel lblStatus;
	private JButton btnStart;
	private JLabel lblTimeRemaining;
	private JButton btnDetails;
	private JButton btnClose;
	private JButton btnHelp;
	private JTextArea textArea;
	private JLabel lblAnimation;
	private JProgressBar progressBar;
	private JPanel pnlBottom;
	private JPanel pnlMiddle;
	private JPanel pnlTop;
	private JPanel pnlMain;

	//icons
	private ImageIcon icnAnimation = createIcon( "databaseMigration_progress.gif" );
	/**
	 * Field initializers run before the constructor body, so these icons already exist when init()
	 * puts icnStart on the animation label.
	 */
	private ImageIcon icnStart= createIcon("databaseMigration_start.gif");
	private ImageIcon icnFinishedOK= createIcon("databaseMigration_ok.gif");

	//************************************************************************
	// @Function: MigrationToolDialog
	//************************************************************************
	//
	// @brief: Constructor
	//
	//************************************************************************
	/**
	 * Constructor
	 */
	public MigrationToolDialog()
	{
		// The one-argument controller keeps an empty import folder, so init() leaves the import to
		// the Start button.
		controller = new MigrationController(this);
		init();
	}

	//************************************************************************
	// @Function: MigrationToolDialog
	//************************************************************************
	//
	// @brief: Constructor
	//
	//************************************************************************
	/**
	 * Constructor
	 * 
	 * @param migrationFolder the import folder
	 */
	public MigrationToolDialog(String migrationFolder)
	{
		// A non-empty folder makes init() start the import straight away, before the dialog is
		// shown.
		controller = new MigrationController(this, migrationFolder);
		init();
	}

	/**
	 * @return true if import was started successfully.
	 */
	public boolean startImportFindingDmp4()
	{
		// Returns false when no DMP4 installation is found, and nothing is started in that case.
		return controller.startImportFindingDmp4();
	}

	//************************************************************************
	// @Function: init
	//************************************************************************
	//
	// @brief: This method is used to initialize the dialog
	//
	//************************************************************************
	protected void init()
	{
		// CGM Assist systems are started in SERVICE mode before any widget exists; both exit
		// methods later shut the connection down if it is initialized.
		startCGMAssist();
		try
		{
			// A failure here is only logged, and the dialog is built with the look and feel
			// already in place.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
			Logger.getInstance().error(this, "Could not set look and feel");
		}

		setTitle("DMP-Assist 5 Import");
		setResizable(false);
		pnlMain = new JPanel();
		pnlMain.setLayout(new BorderLayout());
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		pnlMain.setName("pnlMain");
		pnlTop = new JPanel();
		pnlMain.add(pnlTop, BorderLayout.NORTH);
		pnlTop.setPreferredSize(new Dimension(637, 134));

		// With a null layout every child of this panel needs explicit bounds; the height of 134
		// matches the lowest child, the animation label at y 52 with height 82.
		pnlTop.setLayout(null);

		lblStatus = new JLabel();
		pnlTop.add(lblStatus);
		lblStatus.setLayout(null);
		lblStatus.setBounds(38, 4, 290, 20);

		progressBar = new JProgressBar();
		pnlTop.add(progressBar);
		progressBar.setLayout(null);
		progressBar.setPreferredSize(new Dimension(580, 17));
		progressBar.setBounds(38, 30, 580, 17);
		progressBar.setStringPainted(true);

		lblAnimation = new JLabel();
		lblAnimation.setOpaque(true);
		lblAnimation.setBackground(Color.white);

		pnlTop.add(lblAnimation);
		lblAnimation.setLayout(null);
		// Placed 5 pixels under the progress bar, which ends at 30 + 17 = 47, and as wide as the
		// bar.
		lblAnimation.setBounds(38, 52, 580, 82);
		lblAnimation.setIcon(icnStart);
		lblAnimation.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		lblTimeRemaining = new JLabel();
		lblTimeRemaining.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlTop.add(lblTimeRemaining);
		lblTimeRemaining.setLayout(null);
		lblTimeRemaining.setName("lblTimeRemaining");
		// Right-aligned and starting at x 334, just past the status label, which spans 38 to 328
		// on the same row.
		lblTimeRemaining.setBounds(334, 4, 282, 20);

		pnlMiddle = new JPanel();
		pnlMain.add(pnlMiddle, BorderLayout.CENTER);
		pnlMiddle.setPreferredSize(new Dimension(637, 140));

		textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(639, 149));
		pnlMiddle.add(scrollPane, BorderLayout.CENTER);

		// The controller hands this area to the import task, and users cannot edit it.
		textArea.setEditable(false);

		pnlBottom = new JPanel();
		pnlMain.add(pnlBottom, BorderLayout.SOUTH);
		pnlBottom.setPreferredSize(new Dimension(637, 44));

		// Null layout again: the buttons sit at fixed x positions 319, 425 and 527, each 92 wide
		// and 26 high.
		pnlBottom.setLayout(null);

		btnHelp = new JButton();
		pnlBottom.add(btnHelp);
		btnHelp.setBounds(37, 11, 92, 26);
		btnHelp.setText("Hilfe");
		btnHelp.setVisible(false);

		btnStart = new JButton();
		pnlBottom.add(btnStart);
		btnStart.setBounds(319, 11, 92, 26);
		btnStart.setActionCommand("btnStart");
		// All three visible buttons share the controller as listener, which tells them apart only
		// by these action command strings; they must match the strings it compares in
		// actionPerformed.
		btnStart.addActionListener(controller);
		btnStart.setText("Starten");

		btnClose = new JButton();
		pnlBottom.add(btnClose);
		btnClose.setActionCommand("btnClose");
		btnClose.addActionListener(controller);
		btnClose.setBounds(425, 11, 92, 26);
		btnClose.setText("Schließen");

		btnDetails = new JButton();
		pnlBottom.add(btnDetails);
		btnDetails.addActionListener(controller);
		btnDetails.setActionCommand("btnDetails");
		// No text is set here; showOrHideDetails() at the end of init() gives the button its first
		// label.
		btnDetails.setBounds(527, 11, 92, 26);

		//not close at start
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		//catches closing
		addWindowListener(new WindowAdapter()
		{

			// Closing the window never just hides it: the user is asked every time, Yes ends the
			// whole process through SystemExitHandler with status 0, and No leaves everything
			// running.
			@Override
			public void windowClosing(WindowEvent evt)
			{
				if (JOptionPane.showConfirmDialog(null,
												  "Der Migrationsvorgang wurde noch nicht vollständig beendet.\nMöchten Sie ihn trotzdem abbrechen?",
												  "Sind Sie sicher, dass Sie abbrechen möchten?",
												  JOptionPane.YES_NO_OPTION,
												  JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					SystemExitHandler.exit(0);
				}
			}
		});

		// The window icon comes from the same large-image resource path that createIcon() uses.
		setIconImage(controller.getIcon(LOGO).getImage());

		// A new panel is visible, so this first call collapses the details to 646 by 170 and
		// labels the button "Details >>".
		showOrHideDetails();
		pack();
		setLocationRelativeTo(null);
		// Being modal, the dialog blocks the caller of setVisible(true) until it is disposed.
		setModal(true);
		// Runs only when a folder was passed in; the controller then checks that the folder exists
		// and shows an error dialog if it does not.
		if (!(controller.getImportFolder().isEmpty()))
			controller.startImport();
	}

	public void startCGMAssist()
	{
		DtoStartParameter.setStartMode(ESystemTyp.SERVICE);

		CgmAssistStarter cgmAssistStarter = new CgmAssistStarter();
		cgmAssistStarter.initializeSystems(null);
	}

	//************************************************************************
	// @Function: showOrHideDetails
	//************************************************************************
	//
	// @brief: Shows or hides additional details
	//
	//************************************************************************
	public void showOrHideDetails()
	{
		// Toggles between the two states, where only pnlMain's preferred height changes: 170
		// collapsed versus 330 expanded.
		if (pnlMiddle.isVisible())
		{
			pnlMain.setPreferredSize(new Dimension(646, 170));
			pnlMiddle.setVisible(false);
			btnDetails.setText("Details >>");
		}
		else
		{
			pnlMain.setPreferredSize(new Dimension(646, 330));
			pnlMiddle.setVisible(true);
			btnDetails.setText("Details <<");
		}
		// pack() resizes the window to the new preferred size; without it the window would keep
		// its old height.
		pack();
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}

	//************************************************************************
	// @Function: createIcon
	//************************************************************************
	//
	// @brief: This method creates icons by filename
	//
	//************************************************************************
	private ImageIcon createIcon(String filename)
	{
		// Relies on the named file being present under the large-image path on the classpath.
		return new ImageIcon(getClass().getClassLoader().getResource(EPathManager.PATH_IMAGE_LARGE.getPath() + filename));
	}

	//************************************************************************
	// @Function: setFinishedIcon
	//************************************************************************
	//
	// @brief: This method swaps the icon to the finished icon
	//
	//************************************************************************
	public void setFinishedIcon()
	{
		// Called by the controller once the import task reports that it is done.
		lblAnimation.setIcon(icnFinishedOK);
	}

	//************************************************************************
	// @Function: setAnimationIcon
	//************************************************************************
	//
	// @brief: This method swaps the icon to the animated icon
	//
	//************************************************************************
	public void setAnimationIcon()
	{
		// Called by the controller right before the import task is executed.
		lblAnimation.setIcon(icnAnimation);
	}

	//************************************************************************
	// @Function: getBtnStart
	//************************************************************************
	// 
	// @brief:  get the start button used by the controller			  		
	// @return: btnstart
	//************************************************************************
	public JButton getBtnStart()
	{
		// The controller disables this and the Close button while an import runs, and enables both
		// again if starting fails.
		return btnStart;
	}

	//************************************************************************
	// @Function: getBtnClose
	//************************************************************************
	// 
	// @brief:  get the close button used by the controller			  		
	// @return: btnClose
	//************************************************************************
	public JButton getBtnClose()
	{
		return btnClose;
	}

	//************************************************************************
	// @Function: getLblStatus
	//************************************************************************
	// 
	// @brief:  get the statuslabel used by the controller			  		
	// @return: lblStatus
	//************************************************************************
	public JLabel getLblStatus()
	{
		return lblStatus;
	}

	//************************************************************************
	// @Function: getProgressBar
	//************************************************************************
	// 
	// @brief:  get the progressbar used by the controller			  		
	// @return: progressBar
	//************************************************************************
	public JProgressBar getProgressBar()
	{
		// The controller sets its value from the task's progress property events.
		return progressBar;
	}

	//************************************************************************
	// @Function: getLblTimeRemaining
	//************************************************************************
	// 
	// @brief:  get the lbltimeremaining used by the controller			  		
	// @return: lblTimeRemaining
	//************************************************************************
	public JLabel getLblTimeRemaining()
	{
		return lblTimeRemaining;
	}

	//************************************************************************
	// @Function: exit
	//************************************************************************
	// 
	// @brief:  shuts down the CGM Assist connection if it is initialized
	//
	//************************************************************************
	void exit()
	{
		// Leaves the window open; the controller calls this when the import has finished.
		if (CgmAssistConnector.getInstance().isInitialized())
		{
			CgmAssistConnector.shutdown();
		}
	}

	void exit(ActionEvent e)
	{
		// Used by the Close button: the controller has already tried its own shutdown, then this
		// checks again and disposes the window.
		if (CgmAssistConnector.getInstance().isInitialized())
		{
			CgmAssistConnector.shutdown();
		}
		dispose();
	}
}
