/*
 * Drives the final cleanup screen. startCleanupAction hands this controller to a new
 * CleanupAction, which reports back through the setter methods; those methods pass its progress on
 * to the CleanupView. Both finishing methods show a modal dialog and then end the process with
 * status 0, so either one must be the last call made.
 */
package com.cg.cgsw.dmp.setup;

import com.cg.cgsw.dmp.migration.protocols.TotalProtocolView;
import com.cg.cgsw.dmp.setup.action.CleanupAction;
import com.cg.cgsw.dmp.setup.action.DMP4Action;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class CleanupController extends BaseController {
	private CleanupView	view;
	CleanupAction	task	= null;
	private boolean	isDMP4Moved	= false;

	public CleanupController(CleanupView cleanupView) {
		view = cleanupView;
	}

	/**
	 * Builds a fresh action on each call and keeps only the latest one in task.
	 */
	public void startCleanupAction() {
		task = new CleanupAction(this);
		task.execute();
	}

	/**
	 * marks the DMP4 installation as moved.
	 */
	public void setDMP4Moved() {
		isDMP4Moved = true;
	}

	/**
	 * set dmp5 finish installation
	 */
	public void setDmp5InstalledFinished(String dmp5Dir, String dmp4Dir) {
		this.view.getLblIconInstallationDMP5().setIcon(ImageFactory.getInstance().getIcon("check.png"));
		this.view.getProgressBar().setIndeterminate(false);
		this.view.getProgressBar().setValue(100);
		// A failure to delete the temporary files is only logged, so the success dialog and the
		// exit still follow.
		try {
			DMP4Action.getInstance().deleteTmpFileInSource();
		} catch (IOException e) {
			Logger.getInstance().warn(this, "Could not delete tmp directory", e);
		}
		String text = "Die Migration vom DMP-Assist 4 auf den DMP-Assist 5 wurde erfolgreich beendet.\n"
				+ "Der DMP-Assist 5 wurde erfolgreich in das Verzeichnis "
				+ dmp5Dir
				+ " installiert.\n"
				+ "Der DMP-Assist 4 wurde im Verzeichnis "
				+ dmp4Dir
				+ " gesichert.\nBitte überprüfen Sie, ob ihre Datensicherung mit der neuen Verzeichnisstruktur funktioniert.";
		JCheckBox checkBox = new JCheckBox("Zeige Migrationsprotokoll");

		checkBox.setSelected(false);
		// The option pane renders each array element in turn, so the text appears above the check
		// box. The dialog is modal, so the check box state is read only after it has been closed.
		Object[] params = { text, checkBox };
		JOptionPane.showMessageDialog(view, params, "Installation erfolgreich", JOptionPane.INFORMATION_MESSAGE);

		if (checkBox.isSelected()) {
			TotalProtocolView.showTotalProtocol(dmp5Dir, true);
		}

		SystemExitHandler.exit(0);
	}

	public void setDmp5InstalledFinishedWithCancel() {
		// Marks the installation step with the failure icon before the warning, then exits with
		// status 0, as on success.
		this.view.getLblIconInstallationDMP5().setIcon(ImageFactory.getInstance().getIcon("delete.png"));
		JOptionPane.showMessageDialog(view, "Die Installation wurde abgebrochen. Bitte führen Sie die Installation erneut aus.",
				"Installation nicht erfolgreich", JOptionPane.WARNING_MESSAGE);

		SystemExitHandler.exit(0);
	}

	public void setMoveToDirectory(String newDmp4Directory) {
		this.view.setMoveToDirectory(newDmp4Directory);
	}

	public void setIconMoveFinished() {
		this.view.setIconMoveFinished();
	}

	public void setIconRegistryFinished() {
		this.view.setIconRegistryFinished();
	}

}
