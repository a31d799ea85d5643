/*
 * Links each data-acceptance-office element of the practice XML to the practice, matching an
 * existing record by KV area and organization id or, when the id is empty, by KV area, modules and
 * cost group. Each element's XML values are copied into instance fields, and the helpers read
 * those fields instead of taking parameters. Every element ends up in SaveTempData's sdda map
 * under its XML ID, with the acceptance id on success or an empty string on failure, plus a
 * protocol entry. The first successful link becomes the default. Only an element with an id and no
 * match creates a new record.
 */
package com.cg.cgsw.dmp.migration.practice;

import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.addon.dao.DaoSqlField;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.SaveTempData;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Stateful per import: the current* fields are overwritten for each element in turn, so one
 * instance should not process two documents concurrently.
 */
public class SddaImporter extends PracticeDataImporter {

	/**
	 * Used only to look up the user session whose BSNR yields the KV area; setSessionId must run
	 * before run.
	 */
	private String sessionId;

	/**
	 * Organization id of the element being processed; an empty value selects the module/cost-group
	 * lookup instead of the id lookup.
	 */
	private String currentIk = "";

	/**
	 * Used in error protocol texts by the helper methods.
	 */
	private String currentSddaName;
	/**
	 * Characters of this value set the crypt flags in setDispatchKind.
	 */
	private String currentDispatchKind;

	private String currentCryptoKind;

	/**
	 * Resolved per element, bound as the first parameter of both lookup queries.
	 */
	private String currentKvArea;

	public SddaImporter(ImportTool importTool, IDalHandler dalhandler) {
		super(importTool, dalhandler);
	}

	@Override
	public void run(Document document) {
		importSddaConnection(document);

	}

	public boolean importSddaConnection(Document document) {

		// Threaded through every helper and replaced by its return value; it becomes false after
		// the first successful link sets the default.
		boolean isFirstInsert = true;
		boolean isOk = false;
		ResultSet resultSet = null;
		List<?> list = XMLHANDLER.readXpathList(document, "/DMP_PRAXISDATA_ROOT/DATENSTELLE_LISTE/DMP_DATENSTELLE");

		int counter = 1;
		String nameSdda = "";
		for (Object obj : list) {

			Element e = (Element) obj;

			try {
				currentSddaName = getText(e, "Name");
				nameSdda = currentSddaName;
				currentIk = getText(e, "ORGA_ID");
				currentDispatchKind = getText(e, "Versandart");
				currentCryptoKind = getText(e, "Crypto");
				// All current* fields are assigned before the helpers run, because the helpers
				// read them rather than the element.
				currentKvArea = getCurrentKVArea(e);

				if (currentIk.isEmpty()) {
					isFirstInsert = findSddaByKvAreaModulesAndCostGroupAndUpdate(e, isFirstInsert, resultSet);
				} else {
					isFirstInsert = updateOrInsertByIk(e, isFirstInsert, resultSet);
				}

				disposeResultSet(resultSet);

				counter++;

			} catch (Exception e1) { //NOSONAR
				SaveTempData.getInstance().getSdda().put(getText(e, "ID"), "");
				importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, "PraxisData.xml",
						"SDDA Zuordnung zur Praxis - " + nameSdda,
						"Beim speichern der SDAA (" + nameSdda + ") ist ein Fehler aufgetreten.", importTool);
			} finally {
				disposeResultSet(resultSet);
			}

		} // ende liste

		return isOk;
	}

	/**
	 * The element is not read; the area comes from the session's BSNR, so every element of one run
	 * gets the same value.
	 */
	private String getCurrentKVArea(Element e) throws DaoException {
		String kvArea = "";
		if (kvArea.isEmpty()) {
			kvArea = getOrganizationKVareaHead(getUserSession(sessionId).getBsnr());
		}
		return kvArea;
	}

	private boolean updateOrInsertByIk(Element e, boolean isFirstInsert, ResultSet resultSet) throws DaoException, SQLException {
		ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<>();
		sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, currentKvArea));
		sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, currentIk));
		resultSet = DAOHANDLER.getQuery("SELECT DAT.DATAACCEPTANCEID, DAT.ADDRNAME, DAT.ID_DATAACCEPTANCE FROM ADDON_CORE.DATAACCEPTANCE AS DAT " +
				"INNER JOIN ADDON_CORE.DATAACCEPTANCEAREA AS DAA " +
				"ON DAT.ID_DATAACCEPTANCE = DAA.ID_DATAACCEPTANCE " +
				"AND DAA.ID_KVAREA = ? "+
				"AND DAT.ORGAID = ?", sqlFieldArray);

		if (resultSet.next()) { //Wenn so ein SDDA schon existiert
			isFirstInsert = updateSddaConnection(e, resultSet, isFirstInsert);
		} else { //SDDA neu anlegen
			insertNewSdda(e);
			isFirstInsert = selectSddaNew(e, isFirstInsert);

		}
		disposeResultSet(resultSet);
		return isFirstInsert;
	}

	private boolean findSddaByKvAreaModulesAndCostGroupAndUpdate(Element e, boolean isFirstInsert, ResultSet resultSet) throws SQLException, DaoException {
		ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<>();
		sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, currentKvArea));
		String modules = getText(e, "Module");
		// Module placeholders are added after the KV area and before the cost group, so the field
		// list matches the order of the ? marks in the query.
		String modulePlaceholders = addModuleFields(modules, sqlFieldArray);
		String ktGroup = getText(e, "KTGruppe");
		sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, ktGroup));

		resultSet = DAOHANDLER.getQuery("SELECT DISTINCT DA.DATAACCEPTANCEID, DA.ADDRNAME FROM ADDON_CORE.DATAACCEPTANCE AS DA " +
				"INNER JOIN ADDON_CORE.DATAACCEPTANCEAREA AS DAA " +
				"ON DA.ID_DATAACCEPTANCE = DAA.ID_DATAACCEPTANCE " +
				"AND DAA.ID_KVAREA = ? " +
				"INNER JOIN ADDON_CORE.DATAACCEPTANCEMODUL AS DAM " +
				"ON DAA.ID_DATAACCEPTANCEAREA = DAM.ID_DATAACCEPTANCEAREA " +
				"AND DAM.ID_DMPMODUL IN (" + modulePlaceholders + ") " +
				"INNER JOIN ADDON_CORE.DATAACCEPTANCE_2_COSTGROUP AS D2C " +
				"ON DAM.ID_DATAACCEPTANCEMODUL = D2C.ID_DATAACCEPTANCEMODUL " +
				"AND D2C.ID_COSTGROUP = ? ", sqlFieldArray);

		// Only the first matching row is used even if several offices fit.
		if (resultSet.next()) {
			isFirstInsert = updateSddaConnection(e, resultSet, isFirstInsert);
		} else {
			SaveTempData.getInstance().getSdda().put(getText(e, "ID"), "");
			importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, "PraxisData.xml",
					"SDDA Zuordnung zur Praxis - " + currentSddaName, "Beim Speichern der SDAA (" + currentSddaName + ") ist ein Fehler aufgetreten.", importTool);
		}
		disposeResultSet(resultSet);
		return isFirstInsert;

	}

	/**
	 * Builds a comma-separated list of ? marks and appends one string field per non-empty module.
	 * Example: " 'A', B ,'' " splits into "'A'", "B", "''"; trimming and stripping single quotes
	 * gives A, B and an empty value that is skipped, so the result is "?, ?" with fields A and B.
	 * Input with no non-empty module returns an empty string.
	 */
	private String addModuleFields(String modules, List<DaoSqlField> sqlFieldArray) {
		StringBuilder placeholders = new StringBuilder();
		for (String module : modules.split(",")) {
			String value = module.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.isEmpty()) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(", ");
			}
			placeholders.append('?');
			sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, value));
		}
		return placeholders.toString();
	}

	/**
	 * Passes false for both flags of the update call; the new-record path in selectSddaNew passes
	 * true for the first.
	 */
	private boolean updateSddaConnection(Element sdda, ResultSet resultSet, boolean isFirstInsert) throws SQLException {
		DtoKbvSddaPractice dtoKbvSddaPractice = new DtoKbvSddaPractice();
		// Reads the acceptance id from the row the caller already advanced with next().
		dtoKbvSddaPractice.setDataacceptanceId(readString(resultSet, "DATAACCEPTANCEID"));
		setDispatchKind(dtoKbvSddaPractice);
		if (dalhandler.KbvDal_updateSddaConnection(dtoKbvSddaPractice, false, false)) {
			SaveTempData.getInstance().getSdda().put(getText(sdda, "ID"), readString(resultSet, "DATAACCEPTANCEID"));
			if (isFirstInsert) {
				SaveTempData.getInstance().setDefaultSdda(readString(resultSet, "DATAACCEPTANCEID"));
				isFirstInsert = false;
			}
			importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.SUCCESS, "PraxisData.xml",
					"SDDA Zuordnung zur Praxis - " + readString(resultSet, "ADDRNAME"), "Die Verbindung konnte erfolgreich hergestellt werden!", importTool);
		} else {
			SaveTempData.getInstance().getSdda().put(getText(sdda, "ID"), "");
			importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, "PraxisData.xml",
					"SDDA Zuordnung zur Praxis - " + currentSddaName, "Beim speichern der SDAA (" + currentSddaName + ") ist ein Fehler aufgetreten.", importTool);
		}

		return isFirstInsert;
	}

	private boolean selectSddaNew(Element e, boolean isFirstInsert) throws DaoException, SQLException {
		ResultSet resultSet = null;
		try {
			DtoKbvSddaPractice dtoKbvSddaPractice = new DtoKbvSddaPractice();
			ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<>();
			sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, getText(e, "ORGA_ID")));
			sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, getText(e, "ADL_NAME")));
			// Looks the record up again by organization id and address name, both taken directly
			// from the element.
			resultSet = DAOHANDLER.getQuery("SELECT DAT.DATAACCEPTANCEID, DAT.ADDRNAME, DAT.ID_DATAACCEPTANCE FROM ADDON_CORE.DATAACCEPTANCE AS DAT " +
					"INNER JOIN ADDON_CORE.DATAACCEPTANCEAREA AS DAA " +
					"ON DAT.ID_DATAACCEPTANCE = DAA.ID_DATAACCEPTANCE " +
					"AND DAT.ORGAID = ?" +
					"AND DAT.ADDRNAME = ?", sqlFieldArray);
			if (resultSet.next()) {
				dtoKbvSddaPractice.setDataacceptanceId(readString(resultSet, "DATAACCEPTANCEID"));
				setDispatchKind(dtoKbvSddaPractice);
				if (dalhandler.KbvDal_updateSddaConnection(dtoKbvSddaPractice, true, false)) {
					SaveTempData.getInstance().getSdda().put(getText(e, "ID"), readString(resultSet, "DATAACCEPTANCEID"));
					if (isFirstInsert) {
						SaveTempData.getInstance().setDefaultSdda(readString(resultSet, "DATAACCEPTANCEID"));
						isFirstInsert = false;
					}
					// Success here is logged as a warning because the record was created without
					// modules or cost groups.
					importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, "PraxisData.xml",
							"SDDA Zuordnung zur Praxis - " + readString(resultSet, "ADDRNAME"), "Diese Datenannahmestelle wurde neu angelegt! Die Module und Kostenträgergruppen müssen im laufenden Betrieb ergänzt werden. Eine Verbindung konnte erfolgreich hergestellt werden!", importTool);
				} else {
					SaveTempData.getInstance().getSdda().put(getText(e, "ID"), "");
					importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, "PraxisData.xml",
							"SDDA Zuordnung zur Praxis - " + currentSddaName, "Beim speichern der SDAA (" + currentSddaName + ") ist ein Fehler aufgetreten.", importTool);
				}

			} else {
				SaveTempData.getInstance().getSdda().put(getText(e, "ID"), "");
				importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, "PraxisData.xml",
						"SDDA Zuordnung zur Praxis - " + currentSddaName, "Beim speichern der SDAA (" + currentSddaName + ") ist ein Fehler aufgetreten.", importTool);
			}
		} finally {
			disposeResultSet(resultSet);
		}
		return isFirstInsert;
	}

	private boolean insertNewSdda(Element e) throws DaoException {
		DtoKbvSddaShow dtoKbvSddaShow = new DtoKbvSddaShow();
		dtoKbvSddaShow.setIkNumber(getText(e, "ORGA_ID"));
		dtoKbvSddaShow.setEmail(getText(e, "E_MAIL"));
		dtoKbvSddaShow.setResidence(getText(e, "Ort"));
		dtoKbvSddaShow.setZip(getText(e, "PLZ"));
		dtoKbvSddaShow.setPostBox(getText(e, "Postfach"));
		dtoKbvSddaShow.setName(getText(e, "Namekurz"));
		dtoKbvSddaShow.setLongName(getText(e, "Name"));
		// The KV area for a new record comes from the start-parameter BSNR and is stored as the
		// NAME column of KVAREA.
		dtoKbvSddaShow.setKvArea(DAOHANDLER.findFieldByPrimaryKey(getOrganizationKVareaHead(DtoStartParameter.getSessionBSNR()), "KVAREA", "NAME"));
		// An empty cost-group map is passed in; cost groups and modules are left for later
		// maintenance, as the warning text says.
		dtoKbvSddaShow.setCostGroup(new HashMap<>());
		return isOk(dalhandler.KbvDal_createSdda(dtoKbvSddaShow));
	}

	/**
	 * Crypt dispatch is always switched on; only the email and data flags depend on the element's
	 * dispatch kind.
	 */
	private void setDispatchKind(DtoKbvSddaPractice dtoKbvSddaPractice) {
		dtoKbvSddaPractice.setCryptDispatch(true);
		setDispatchKind(dtoKbvSddaPractice, currentDispatchKind);
	}

	/**
	 * Scans each character: 'D' sets the email flag and 'E' the data flag, so "DE" sets both.
	 * Other characters are ignored, and an empty string leaves both flags as they were.
	 */
	private void setDispatchKind(DtoKbvSddaPractice dtoKbvSddaPractice, String dispatchKind) {
		for (Character dispatchType : dispatchKind.toCharArray()) {
			if (dispatchType.equals('D')) {
				dtoKbvSddaPractice.setCryptEmail(true);
			} else if (dispatchType.equals('E')) {
				dtoKbvSddaPractice.setCryptData(true);
			}
		}
	}

	/**
	 * Must be called before run, since getCurrentKVArea resolves the session from this id.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
