/*
 * Opens the combined protocol file from the MigrationsProtokolle folder under the given directory
 * in a browser dialog.
 */
package com.cg.cgsw.dmp.migration.protocols;

import com.cg.cgsw.communication.browser.BrowserDialog;

import java.io.File;

public class TotalProtocolView {

	public static void showTotalProtocol(String dmp5Dir, boolean modal) {
		File f = new File(dmp5Dir + File.separator + "MigrationsProtokolle/Total_Protocol.xml");
		BrowserDialog.launchBrowser(f, "Protokoll der Datenübernahme", modal);
	}
}
