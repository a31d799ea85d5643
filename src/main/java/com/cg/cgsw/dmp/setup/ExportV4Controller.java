/*
 * Runs the external export tool after the user confirms a long warning. It then checks the free
 * space on the drive holding the DMP4 source and opens ImportV5View if there is enough.
 * startExportTool is the entry point, and startExportToolAction must report success before
 * startImport runs. If the user declines or the tool fails, the export view is disposed.
 */
package com.cg.cgsw.dmp.setup;

import com.cg.cgsw.dmp.setup.action.DMP4Action;
import com.cg.cgsw.dmp.setup.action.PrerequisitesAction;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;

public class ExportV4Controller extends BaseController {

	private ExportV4View view;

	public ExportV4Controller(ExportV4View exportV4View) {
		view = exportV4View;
	}

	void startExportTool() {
		String text = "Während des Upgrade Vorganges ist eine umfangreiche Datenbank-Aktualisierung des DMP-Assist-Servers notwendig.\n"
				+ "Diese Aktualisierung kann eine längere Zeit in Anspruch nehmen und darf unter keinen Umständen abgebrochen werden,\n"
				+ "da dies unerwünschte Programmabläufe bis hin zum Datenverlust nach sich ziehen kann!\n"
				+ "Bitte nehmen Sie sich daher für dieses Upgrade ausreichend Zeit und spielen Sie es nicht während oder kurz vor den Sprechzeiten ein.\n"
				+ "Beachten Sie bitte unbedingt vorab die beiliegende Migrationsanleitung und die Checkliste!\n\n"
				+ "\n"
				+ "Möchten Sie jetzt fortfahren?";
		// options[1] makes "Nein" the default button, so pressing Enter declines; closing the
		// dialog returns -1 and falls into the dispose branch, like a refusal.
		Object[] options = { "Ja", "Nein" };
		int choice = JOptionPane.showOptionDialog(null, text, "Dauer des Upgrade Vorganges", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[1]);
		if (choice == 0) {
			if (startExportToolAction()) {
				// Enabled before startImport so that the proceed button is usable if the space
				// check fails and the view stays open.
				view.getBtnProceed().setEnabled(true);
				startImport();
			} else {
				Logger.getInstance().error(this, "Das Export-Tool wurde nicht erfolgreich beendet");
				view.dispose();
			}
		} else {
			view.dispose();

		}

	}

	boolean startExportToolAction() {
		String line = "exportTool/dmp_converter.exe";
		CommandLine cmdLine = CommandLine.parse(line);
		DefaultExecutor executor = new DefaultExecutor();

		// the export tool signals success with exit code 1
		executor.setExitValue(1);
		// The -1 survives only when execute throws, so it marks any failure to run and any exit
		// code other than 1.
		int exitValue = -1;

		try {
			exitValue = executor.execute(cmdLine);
			Logger.getInstance().info(this, "DMP4-ExportTool exited with returntype: " + exitValue);
		} catch (ExecuteException ex) {
			Logger.getInstance().error(this, "Error using the DMP4-ExportTool", ex);
		} catch (IOException ex) {
			Logger.getInstance().error(this, "Error using the DMP4-ExportTool", ex);
		}
		if (exitValue == 1) {
			return true;
		} else {
			return false;
		}
	}

	void startImport() {

		try {
			PrerequisitesAction preAction = new PrerequisitesAction();
			String sourceDisk = getRootOfDisk();
			// If there is too little space, the user is only warned and the export view stays
			// open; the answer to the yes/no dialog is ignored.
			if (preAction.checkDiskSpace(sourceDisk, 0.7)) {
				ImportV5View importView = new ImportV5View();
				importView.setVisible(true);
				view.dispose();
			} else {
				JOptionPane.showConfirmDialog(this.view, "Für diese Installation sollten auf Festplatte " + sourceDisk
						+ " mindestens 700MB freier Speicherplatz zur Verfügung stehen.\n"
						+ "Bitte geben Sie diesen frei und starten Sie die Installation erneut.",
						"Prüfung auf Speicherplatz", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException ex) {
			Logger.getInstance().error(this, "Exception checking disk space", ex);
			JOptionPane.showConfirmDialog(this.view, "Fehler beim Prüfen auf vorhandenen Speicherplatz", "Prüfung auf Speicherplatz",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Takes the root of the DMP4 source, e.g. "D:\DMP4" gives "D:\" and "/opt/dmp4" gives "/".
	 */
	private String getRootOfDisk() {
		// getAbsoluteFile comes first because a relative path has no root, so getRoot would return
		// null and the toString call would fail.
		return DMP4Action.getInstance().getSource().getAbsoluteFile().toPath().getRoot().toString();
	}

}
