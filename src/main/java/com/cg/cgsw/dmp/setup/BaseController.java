/*
 * Asks the user to confirm abandoning an unfinished migration, and ends the process with status 0
 * only if they answer yes.
 */
package com.cg.cgsw.dmp.setup;

import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.awt.Component;

import javax.swing.JOptionPane;

public class BaseController {

	void closeApplication(Component view) {
		// Any other answer, including closing the dialog, returns without doing anything.
		if (JOptionPane.showConfirmDialog(view, "Der Migrationsvorgang wurde noch nicht vollständig beendet." + "\n"
				+ "Möchten Sie ihn trotzdem abbrechen?", "Sind Sie sicher, dass Sie abbrechen möchten?", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			SystemExitHandler.exit(0);
		}
	}

}
