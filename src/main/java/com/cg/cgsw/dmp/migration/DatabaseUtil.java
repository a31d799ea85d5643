package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.dmp4.Dmp4Locator;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.zip.ZipManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File operations on the addon directory and its siblings in the parent folder. Paths are built
 * with the platform separator.
 */
public class DatabaseUtil {
	/**
	 * Enthält den Pfad zum Addon-Ordner
	 */
	String addonDir;

	public String getAddonDir() {
		// The addon path is looked up once and then cached in the field.
		if (addonDir == null) {
			Dmp4Locator locator = new Dmp4Locator();
			addonDir = locator.getAddonDir();
		}
		return addonDir;
	}

	/**
	 * Kopiere die leere DB aus install\addon.zip über die alte DB.
	 *
	 * @return true, wenn die leere DB entpackt wurde
	 */
	public boolean copyEmptyDatabase() {

		Logger.getInstance().info(this, "- Copy database");

		File db = new File(getAddonDir());
		String dbTargetDirectory = db.getAbsolutePath();
		ZipManager zipManager = new ZipManager();

		// Lösche den Datenbankordner
		if (db.exists()) {
			try {
				// The old directory is removed before the archive is checked, so a false return
				// for a missing addon.zip leaves no database directory.
				FileUtils.deleteDirectory(db);
				Logger.getInstance().info(this, "- Deleted old database: " + dbTargetDirectory);
			} catch (IOException e) {
				Logger.getInstance().error(this,
						"- Could not delete database directory: " + dbTargetDirectory
								+ ". Therefore cannot copy empty database");
				return false;
			}
		}

		// Entpacke die leere Datenbank in den Datenbankordner
		try {
			// The archive is expected in the install folder beside the addon directory.
			String addonZip = db.getParent() + File.separator + "install" + File.separator + "addon.zip";

			Logger.getInstance().info(this, "- Trying to extract DB from " + addonZip);

			File emptyDatabase = new File(addonZip);
			if (!emptyDatabase.exists()) {
				Logger.getInstance().warn(this, "- addon.zip does not exist");
				return false;
			}
			zipManager.extractArchive(emptyDatabase.getAbsolutePath(), dbTargetDirectory);
			Logger.getInstance().info(this, "- Extracted db to: " + dbTargetDirectory);
		} catch (IOException e) {
			Logger.getInstance().error(this, "- Could not exctractArchive " + dbTargetDirectory, e);
			return false;
		}

		return true;
	}

	public boolean backup() {
		Logger.getInstance().info(this, "- Copy database");
		File db = new File(getAddonDir());
		File backup = new File(db.getParentFile() + File.separator + "migration_backup");

		try {
			// A copy failure is only logged and is not rethrown; the result tells it.
			FileUtils.copyDirectory(db, backup);
			return true;
		} catch (IOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}

		return false;
	}

	public boolean generateProtocolFolder() throws IOException {

		Logger.getInstance().info(this, "- generate MigrationsProtokolle Folder");
		File db = new File(getAddonDir());
		File protocolFolder = new File(db.getParentFile() + File.separator + "MigrationsProtokolle");

		// Any existing protocol folder and its contents are removed, so each run starts empty. A
		// delete failure is thrown to the caller.
		FileUtils.deleteDirectory(protocolFolder.getAbsoluteFile());
		new File(db.getParentFile() + File.separator + "MigrationsProtokolle").mkdirs();

		return false;
	}

}
