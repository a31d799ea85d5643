package com.cg.cgsw.dmp.migration.gui;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp4.Dmp4Locator;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

/**
 * Controller of the Database Migration Tool
 */
public class MigrationController implements Application.ExitListener, ActionListener, PropertyChangeListener
{
	/**
	 * Set by the dialog's constructor and used for every button and progress update.
	 */
	private MigrationToolDialog view = null;
	/**
	 * Stays null until an import starts. openProtocolFile relies on that to skip the prompt when
	 * nothing was imported.
	 */
	private ImportTool task = null;
	/** whether the application can exit or not */
	static boolean canExit;
	private String importFolder = "";

	//************************************************************************
	// @Function: MigrationController
	//************************************************************************
	//
	// @brief: Constructor
	//         The controller needs to refer to the view.
	//
	//************************************************************************
	/**
	 * Constructor
	 * 
	 * @param view the calling view
	 */
	public MigrationController(MigrationToolDialog view)
	{
		this.view = view;
		// canExit is static, so creating any controller resets the shared flag to true.
		MigrationController.canExit = true;
	}

	//************************************************************************
	// @Function: MigrationController
	//************************************************************************
	//
	// @brief: Constructor
	//         The controller needs to refer to the view and the import folder.
	//
	//************************************************************************
	/**
	 * Constructor
	 * 
	 * @param view the calling view
	 * @param migrationFolder the database migration folder
	 */
	public MigrationController(MigrationToolDialog view, String migrationFolder)
	{
		this.view = view;
		MigrationController.canExit = true;
		this.importFolder = migrationFolder;
	}

	@Override
	public boolean canExit(EventObject event)
	{
		return canExit;
	}

	@Override
	public void willExit(EventObject event)
	{
		// Runs when the application exits and offers the protocol of the finished import.
		openProtocolFile();
	}

	//************************************************************************
	// @Function: openProtocolFile
	//************************************************************************
	//
	// @brief: Opens the created protocol file
	//
	//************************************************************************
	private void openProtocolFile()
	{
		// ask the user to open the created protocol file after the migration has finished
		if (Desktop.isDesktopSupported() && task != null)
		{
			// OK_OPTION and YES_OPTION share the same value in JOptionPane, so this matches a Yes
			// answer.
			if (JOptionPane.showConfirmDialog(null,
											  "Möchten Sie die Protokoll Datei jetzt öffnen?",
											  "Protokoll Datei öffnen",
											  JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
			{
				// The relative name resolves against the process working directory.
				File f = new File("protocol.xml");
				try
				{
					Desktop.getDesktop().browse(f.toURI());
				}
				catch (IOException e)
				{
					Logger.getInstance().error(this, e.getMessage(), e);
				}
			}
		}
	}

	//************************************************************************
	// @Function: getIcon
	//************************************************************************
	//
	// @brief: This method returns an image icon loaded by the name
	// @param icon: name of the icon that should be loaded
	// @return: imageIcon created by the given name
	//
	//************************************************************************
	/**
	 * This method returns an image icon loaded by the name
	 * 
	 * @param icon name of the custom logo that should be loaded
	 * @return a ImageIcon which can be used for application logo
	 */
	public ImageIcon getIcon(String icon)
	{
		// Resource path is the large-image path plus the given name, loaded through the class
		// loader.
		return new ImageIcon(getClass().getClassLoader().getResource(EPathManager.PATH_IMAGE_LARGE.getPath() + icon));
	}

	//************************************************************************
	// @Function: actionPerformed
	//************************************************************************
	//
	// @brief: This method is called when an action (button click) occurs
	//
	//************************************************************************
	public void actionPerformed(ActionEvent e)
	{
		// The command strings must match those set on the buttons in MigrationToolDialog.
		if (e.getActionCommand().equals("btnDetails"))
		{
			view.showOrHideDetails();
		}
		if (e.getActionCommand().equals("btnClose"))
		{
			try
			{
				// Any exception is logged at debug level only, so closing always reaches
				// view.exit.
				CgmAssistConnector.getInstance();
				CgmAssistConnector.shutdown();
			}
			catch (Exception exception)
			{
				Logger.getInstance().debug(this, exception);
			}
			view.exit(e);
		}
		if (e.getActionCommand().equals("btnStart"))
		{
			// With no preset folder the user picks one. Cancelling the chooser starts nothing.
			if (importFolder.isEmpty())
			{
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setDialogTitle("DMP Export Verzeichnis auswählen");
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int state = fileChooser.showOpenDialog(view);
				if (state == JFileChooser.APPROVE_OPTION)
				{
					startImport(fileChooser.getSelectedFile());
				}
			}
			else
			{
				startImport();
			}
		}
	}

	//************************************************************************
	// @Function: startImportFindingDmp4
	//************************************************************************
	//
	// @brief: This method finds the DMP4 Installation and start the import automatically
	//
	//************************************************************************
	/**
	 * Start the import, find DMP4 installation.
	 */
	public boolean startImportFindingDmp4()
	{
		// Returns false and starts nothing when no DMP4 installation is found.
		Dmp4Locator dmp4 = new Dmp4Locator();
		if (dmp4.isDmp4Installed())
		{
			startImport(dmp4.getPracticeDirectories(), dmp4.getPracticeNames());
			return true;
		}
		return false;
	}

	//************************************************************************
	//
	// @Function: startImport
	//************************************************************************
	//
	// @brief: This method starts the import when a valid folder is set
	//
	//************************************************************************
	/**
	 * Start the import from the set import folder.
	 */
	public void startImport()
	{
		File f = new File(importFolder);
		// Only existence is checked here. A path that exists but is not a directory is passed on
		// to startImport.
		if (f.exists())
		{
			startImport(f);
		}
		else
		{
			JOptionPane.showMessageDialog(view,
										  "Das übergebene Verzeichnis ist nicht gültig.",
										  "Falsches Verzeichnis",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	//************************************************************************
	// @Function: propertyChange
	//************************************************************************
	//
	// @brief: This method is called when some property changes
	//
	//************************************************************************
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("progress" == evt.getPropertyName())
		{
			// SwingWorker progress values lie between 0 and 100.
			int progress = (Integer) evt.getNewValue();
			if (task.isDone())
			{

				importIsFinished();
			}
			view.getProgressBar().setValue(progress);
		}
	}

	//************************************************************************
	// @Function: startImport
	//************************************************************************
	//
	// @brief: This is the main method that starts the import
	// @param pathCollection: Collection of all the paths of the databases that should be imported
	//
	//************************************************************************
	private void startImport(Collection<File> pathCollection, Collection<String> nameCollection)
	{
		try
		{
			// Start, close and exit are blocked before the task runs. They are restored on an
			// IllegalArgumentException, or by importIsFinished once the import is done.
			view.getBtnStart().setEnabled(false);
			view.getBtnClose().setEnabled(false);
			MigrationController.canExit = false;
			if (nameCollection != null)
			{
				// The practice count is added to the title only when more than one practice is
				// imported.
				if (nameCollection.size() > 1)
				view.setTitle(view.getTitle() + " (" + nameCollection.size() + " zu importierende Praxen)");
			}
			task = new ImportTool(view.getLblStatus(), view.getLblTimeRemaining(), view.getTextArea(), pathCollection, nameCollection);
			task.addPropertyChangeListener(this);
			view.setAnimationIcon();
			task.execute();
		}
		catch (IllegalArgumentException e)
		{
			Logger.getInstance().error(this, "wrong directory: " + pathCollection.toString(), e);
			JOptionPane.showMessageDialog(view,
										  "Bitte wählen Sie ein gültiges Verzeichnis aus.",
										  "Falsches Verzeichnis",
										  JOptionPane.WARNING_MESSAGE);
			Toolkit.getDefaultToolkit().beep();
			view.getBtnStart().setEnabled(true);
			view.getBtnClose().setEnabled(true);
			MigrationController.canExit = true;
		}
	}

	//************************************************************************
	//
	// @Function: startImport
	//************************************************************************
	//
	// @brief: This method starts the import when only one folder is imported
	//
	//************************************************************************
	private void startImport(File file)
	{
		// A single folder is wrapped into one-element lists for the collection-based import.
		ArrayList<File> pathList = new ArrayList<File>();
		pathList.add(file);
		ArrayList<String> nameList = new ArrayList<String>();
		//not titlesave for all systems
		String name = getPraxisNameShort(file.getAbsolutePath());
		nameList.add(name);
		startImport(pathList,nameList);
	}

	//************************************************************************
	// @Function: importIsFinished
	//************************************************************************
	//
	// @brief: This method is used to perform some special stuff when the import is finished
	//
	//************************************************************************
	private void importIsFinished()
	{
		// Allows the application to exit again before the connection is shut down.
		MigrationController.canExit = true;

		Toolkit.getDefaultToolkit().beep();
		view.setFinishedIcon();
		view.getLblTimeRemaining().setText("");
		view.getBtnClose().setEnabled(true);
		// Shuts down the connection only; the dialog itself stays open.
		view.exit();
	}

	//************************************************************************
	// @Function: setImportFolder
	//************************************************************************
	//
	// @brief: This is a setter for the import folder
	// @param importFolder this is the folder where the importer will start
	//
	//************************************************************************
	public void setImportFolder(String importFolder)
	{
		this.importFolder = importFolder;
	}

	//************************************************************************
	// @Function: getImportFolder
	//************************************************************************
	//
	// @brief: This is a getter for the import folder
	// @return importFolder this is the folder where the importer will start
	//
	//************************************************************************
	public String getImportFolder()
	{
		return importFolder;
	}

	//************************************************************************
	// @Function: getPraxisNameShort			
	//************************************************************************
	// 
	// @brief:  getting the short name of the Practice  		
	// @param:  this String will be reduce to the last PraxisName
	// @return: PraxisName this is the formated name of the practice
	//************************************************************************
	private String getPraxisNameShort(String path)
	{
		String name = path;
		// Skips "Praxis" and one separator character. For example, for "C:\DMP\Praxis\Nord",
		// indexOf gives 7, 7 + 7 = 14, and the result is "Nord". Without "Praxis" the folder's
		// own name is taken.
		int index = name.indexOf("Praxis");
		name = index < 0 ? new File(path).getName() : name.substring(Math.min(index + 7, name.length()));
		return name;
	}

}
