/*
 * Loads a patient migration XML document and creates one patient record per PATIENT element
 * through the DAL handler, logging each outcome to the import protocol. setPatientXml must run
 * first, because it loads the document that importPatientData and containsAnyAISPatientId read.
 * importPatientData points the shared patientXml field at each patient in turn, so every
 * readElementValue call in the parse, save and error-handling methods reads that current patient.
 * For each patient it fetches a new DMP id, stores that id and the case numbers in SaveTempData
 * under the source id, fills a DtoPatientShow through the parse methods and saves it.
 */
package com.cg.cgsw.dmp.migration.patient;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.PatientModuleCaseNumbers;
import com.cg.cgsw.dmp.migration.SaveTempData;
import com.cg.cgsw.dmp.migration.XMLCaseNumberHelper;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.separator.AdressSeparator;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.jdom2.Element;

public class PatientImporter extends CommonFunctions  {
	
	/**
	 * Null until setPatientXml loads it; importPatientData and containsAnyAISPatientId read from
	 * it, so calling them earlier fails.
	 */
	private Document document = null;

	private ImportTool importTool = null;
		
	/**
	 * Created on first use by getAdressSeparator and then reused for every patient.
	 */
	private AdressSeparator adressSeparator;
	private static final String PATIENT_DATA_FILE = "PatientData.xml";
	private static final String ERROR_CREATE_PATIENT = "Beim Anlegen dieses Patienten ist ein Fehler aufgetreten.";

	private static final String INSURANCE_NUMBER = "VERSICHERTEN_NR";
	private IDalHandler DALHANDLER;
	private final XMLCaseNumberHelper xmlCaseNumberHelper = new XMLCaseNumberHelper();

	public PatientImporter(    ImportTool importTool, IDalHandler dalHandler) {
		this.importTool = importTool;
		this.DALHANDLER = dalHandler;
	}

	/**
	 * Expects the root to contain PATIENTEN_LISTE, otherwise getChild returns null and this
	 * throws; the PATIENT count it reports to importTool is the total that progress is measured
	 * against.
	 */
	public void setPatientXml(String path) {
		document = XMLHANDLER.readDocument(path);
		importTool.setImportPatientCount(
				document.getRootElement().getChild("PATIENTEN_LISTE").getChildren("PATIENT").size());
	}
	/**
	 * Holds only the PATIENT element currently being imported; importPatientData sets it before
	 * any read, and every readElementValue call in this class depends on it.
	 */
	private Element patientXml = null;

	/**
	 * JDOM's getChildText returns null for a missing child, so mapping that to "" lets callers use
	 * equals, length and isEmpty without null checks.
	 */
	private String readElementValue(String field) {
		String value = patientXml.getChildText(field);
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Copies name, dates, gender, status and country of the current patient into the DTO; missing
	 * fields arrive as "" rather than null.
	 */
	protected void parsePatientBasicData(DtoPatientShow dtoPatientShow) {
		
		String firstname = readElementValue("VORNAME");
		dtoPatientShow.setFirstname(firstname);

		String lastname = readElementValue("NAME");
		dtoPatientShow.setLastname(lastname);

		dtoPatientShow.setAdditionalname(readElementValue("NAME_ZUSATZ"));
		
		dtoPatientShow.setBirthday(parseAndFormatDate("GEBURT"));
		
		dtoPatientShow.setFirstvisit(parseAndFormatDate("ANLAGEDATUM"));
		String gender = readElementValue("GESCHLECHT");
		// Only "UN" and "D" are mapped to "n"; any other code, including "", is passed through
		// unchanged.
		if (gender.equals("UN") || gender.equals("D")) {
			gender = "n";
		}
		dtoPatientShow.setGender(gender);
		dtoPatientShow.setTitle(readElementValue("TITEL"));
		dtoPatientShow.setHeadword(readElementValue("VORSATZWORT"));

		// parseBoolean is true only for "true" in any letter case, so a missing or differently
		// spelled INAKTIV value makes the patient valid.
		boolean inactive = Boolean.parseBoolean(readElementValue("INAKTIV"));
		if (inactive) {
			dtoPatientShow.setInvalidity(EInvalid.MANUALLY_INVALID);
		} else {
			dtoPatientShow.setInvalidity(EInvalid.VALID);
		}
		if (inactive) {
			dtoPatientShow.setInvalidityreason(readElementValue("INAKTIV_BESCHR"));
		}
		String country = readElementValue("LAND_CODE");
		// A code of three or more characters is replaced by "D" and logged; two spaces are then
		// always appended, so "DE" becomes "DE  " and a missing code becomes "  ".
		if (country.length() > 2) {
			Logger.getInstance().error(this, "Set country to D. It was originally: " + country);
			country = "D";
		}
		dtoPatientShow.setCountry(country + "  ");
	}

	/**
	 * Writes only to contact index 0, so getContacts() on a new DtoPatientShow must already hold
	 * at least one element.
	 */
	protected void parsePatientContactData(DtoPatientShow dtoPatientShow) {	
		dtoPatientShow.getContacts()[0].setStreet(readElementValue("STRASSE"));
		dtoPatientShow.getContacts()[0].setStreetnr(readElementValue("HAUSNUMMER"));
		String phone = readElementValue("TELEFON");
		StringBuilder prefix = new StringBuilder();
		StringBuilder phoneNumber = new StringBuilder();
		// Prefix and number are set only when the separator reports success; otherwise the
		// contact's phone fields keep whatever the new DTO held.
		if (getAdressSeparator().parsePhoneNumberTheDMPWay(phone, prefix, phoneNumber)) {
			dtoPatientShow.getContacts()[0].setPhonePrefix(prefix.toString());
			dtoPatientShow.getContacts()[0].setPhone(phoneNumber.toString());
		}
		dtoPatientShow.getContacts()[0].setZipcode(readElementValue("PLZ"));
		dtoPatientShow.getContacts()[0].setResidence(readElementValue("ORT"));

		dtoPatientShow.getContacts()[0].setAdressline(readElementValue("ADRESSZUSATZ"));
		dtoPatientShow.getContacts()[0].setPostboxzipcode(readElementValue("POSTFACH_PLZ"));
		dtoPatientShow.getContacts()[0].setPostboxzipnumber(readElementValue("POSTFACH_NUMMER"));
		dtoPatientShow.getContacts()[0].setPostboxresidence(readElementValue("POSTFACH_ORT"));
		dtoPatientShow.getContacts()[0].setPostboxcountrycode(readElementValue("POSTFACH_LANDCODE"));
	}

	/**
	 * patientId is used only in the log message when the insurance kind is defaulted.
	 */
	protected void parsePatientInsuranceData(DtoPatientShow dtoPatientShow, String patientId) {
		dtoPatientShow.setInsuranceik(readElementValue("IK_NR"));
		dtoPatientShow.setInsurancekind(readElementValue("KTAB"));
		// readElementValue never returns null, so only the length test applies: "" or a
		// one-character value such as "5" becomes "00".
		if(dtoPatientShow.getInsurancekind() == null || dtoPatientShow.getInsurancekind().length() < 2) {
			dtoPatientShow.setInsurancekind("00");
			Logger.getInstance().warn(this, "set insurancekind of patient " + patientId + " to: " + dtoPatientShow.getInsurancekind());
		}
		dtoPatientShow.setInsurancenr(readElementValue(INSURANCE_NUMBER));

		dtoPatientShow.setInsurancestate(readElementValue("VK_STATUS"));
		
		// Insurance type receives the same VK_STATUS value as the state, but only the state is
		// checked below.
		dtoPatientShow.setInsurancetype(readElementValue("VK_STATUS"));

		// The parsed number is discarded; the call only tests the format, so "" or a value such as
		// "M" makes the state "0".
		try{
			Integer.parseInt(dtoPatientShow.getInsurancestate());
		}catch(Exception e) {
			dtoPatientShow.setInsurancestate("0");
			Logger.getInstance().warn(this, "Error parsing int: " + dtoPatientShow.getInsurancestate() + " so set state to 0", e);
		}
	}

	/**
	 * Each date goes through parseAndFormatDate, so a missing or unreadable date is stored as "".
	 */
	protected void parsePatientCardData(DtoPatientShow dtoPatientShow) {
		dtoPatientShow.setCardnr(readElementValue("VK_NR"));
		dtoPatientShow.setCardreaddate(parseAndFormatDate("QUART_EINLESE_DATUM"));
		dtoPatientShow.setCardvalidity(parseAndFormatDate("VK_GUELT"));
		dtoPatientShow.setInsurancebegin(parseAndFormatDate("VERSICHERUNGSSCHUTZ_BEGINN"));
		dtoPatientShow.setWop(readElementValue("WOP"));
		// A value such as "007" becomes 7; a blank or non-numeric value becomes 0.
		dtoPatientShow.setDmpidentification(parseIntWithLeadingZeros(readElementValue("DMP_KENNZEICHEN")));
	}

	/**
	 * Applies the same two-character rule as parsePatientInsuranceData, but to the raw KTAB read
	 * before parsing, because after parsing the DTO value is never shorter than "00".
	 */
	private boolean isInsuranceKindSet(String originalInsuranceKind) {
	    return originalInsuranceKind != null && originalInsuranceKind.length() >= 2;
	}

		/**
		 * Maps the update result to the protocol: true gives SUCCESS, or WARNING with a log error
		 * when the insurance kind was defaulted; false gives ERROR; a DalException is classified
		 * by handleDalException.
		 */
		private void savePatientToDatabase(DtoPatientShow dtoPatientShow, String patientId, boolean isInsuranceKindSet, ImportTool importTool) {
		    try {
		        if (DALHANDLER.PatientDal_updatePatient(dtoPatientShow, true, false)) {
		            if (isInsuranceKindSet) {
		                importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.SUCCESS, PATIENT_DATA_FILE,
		                                "Patient " + (patientId), "Der Patient konnte erfolgreich angelegt werden.", importTool);
		            } else {
		                importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, PATIENT_DATA_FILE,
		                                "Patient " + (patientId), "Zu diesem Patienten wurde kein Kostenträgerabrechnungsbereich gesetzt. Zum Anlegen wurde der Kostenträgerbereich '00 - Primärabrechnung' gesetzt.", importTool);
		                Logger.getInstance().error(this, "Zu dem Patienten " + (patientId) + " wurde kein Kostenträgerabrechnungsbereich gesetzt. Zum Anlegen wurde der Kostenträgerbereich '00 - Primärabrechnung' gesetzt.");
		            }
		        } else {
		            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, PATIENT_DATA_FILE,
		                            "Patient " + (patientId), ERROR_CREATE_PATIENT, importTool);
		            Logger.getInstance().error(this, "Beim updaten des Patienten " + (patientId) + " ist ein Fehler aufgetreten");
		        }
		    } catch (DalException e) {
		        handleDalException(e, dtoPatientShow, patientId, importTool);
		    }
		}

	/**
	 * Branches on the DAL error code: an existing insurance number gives an ERROR entry and a
	 * dialog, an existing name triggers a second save attempt, and any other code gives a plain
	 * ERROR entry.
	 */
	private void handleDalException(DalException e, DtoPatientShow dtoPatientShow, String patientId, ImportTool importTool) {
	    if (e.getDalError() == DalException.EDalError.PATIENT_INCURANCENR_EXIST) {
	        importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, PATIENT_DATA_FILE,
	                        "Patient " + patientId, "Ein Patient mit dieser Versicherungsnummer existiert in der Datenbank bereits. Ein Übernahme Strategie für diesen Patienten muss noch integriert werden.", importTool);
	        Logger.getInstance().error(this, "Ein Patient mit dieser Versicherungsnummer existiert in der Datenbank bereits. Ein Übernahme Strategie für diesen Patienten muss noch integriert werden", e);
	        // Reads the value again from patientXml, which still points at the failing patient
	        // because this runs inside the same loop iteration.
	        String insuranceNr = readElementValue(INSURANCE_NUMBER);
	        String lastname = dtoPatientShow.getLastname();
	        String firstname = dtoPatientShow.getFirstname();
	        if (insuranceNr.isEmpty()) {
	            // showConfirmDialog is modal, so the import stops until the user closes the
	            // dialog; the text depends on whether the source had an insurance number at all.
	            JOptionPane.showConfirmDialog(null, "Die Migrationsdaten enthielten keine Versicherungsnummer für den Patienten " + lastname + ", " + firstname + ".", "Achtung", JOptionPane.DEFAULT_OPTION);
	        } else {
	            JOptionPane.showConfirmDialog(null, "Ein Patient mit der Versicherungsnummer " + readElementValue(INSURANCE_NUMBER) + " existiert in der Datenbank bereits.", "Achtung", JOptionPane.DEFAULT_OPTION);
	        }
	    } else if (e.getDalError() == DalException.EDalError.PATIENT_NAME_EXIST) {
	        handlePatientNameExists(dtoPatientShow, patientId, importTool);
	    } else {
	        importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, PATIENT_DATA_FILE,
	                        "Patient " + patientId, ERROR_CREATE_PATIENT, importTool);
	        Logger.getInstance().error(this, "Beim Anlegen des Patienten " + patientId + " ist ein Fehler aufgetreten", e);
	    }
	}

	/**
	 * Repeats the save with an extra boolean argument after a name clash; success is logged as
	 * WARNING, and both a false result and a further DalException are logged as ERROR.
	 */
	private void handlePatientNameExists(DtoPatientShow dtoPatientShow, String patientId, ImportTool importTool) {
	    try {
	        if (DALHANDLER.PatientDal_updatePatient(dtoPatientShow, true, true, false)) {
	            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, PATIENT_DATA_FILE,
	                            "Patient " + patientId, "Ein Patient mit diesem Namen existiert in der Datenbank bereits. Der Patient wurde angelegt, aber gegebenenfalls muss später eine Patientenzusammenführung aufgerufen werden.", importTool);
	            Logger.getInstance().debug(this, "Patient " + patientId + " geupdated");
	        } else {
	            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, PATIENT_DATA_FILE,
	                            "Patient " + patientId, ERROR_CREATE_PATIENT, importTool);
	            Logger.getInstance().error(this, "Beim Anlegen des Patienten " + patientId + " ist ein Fehler aufgetreten");
	        }
	    } catch (DalException e1) {
	        importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.ERROR, PATIENT_DATA_FILE,
	                        "Patient " + patientId, ERROR_CREATE_PATIENT, importTool);
	        Logger.getInstance().error(this, "Beim Anlegen des Patienten " + patientId + " ist ein Fehler aufgetreten", e1);
	    }
	}

	/**
	 * Returns the number of PATIENT elements processed, including failed ones, since the counter
	 * is raised on both the success and the exception path.
	 */
	public int importPatientData(ImportTool importTool) {
	    DtoPatientShow dtoPatientShow = null;

	    List<?> list = XMLHANDLER.readXpathList(document, "/DMP_PATIENTDATA_ROOT/PATIENTEN_LISTE/PATIENT");
	    int counter = 0;
	    String patientId = "";
	    // Checked once for the whole file, so every patient takes the same branch in
	    // getCorrectPatientAisId.
	    boolean containsAnyAISPatientId = containsAnyAISPatientId();

	    for (Object object : list) {
	        try {
	            dtoPatientShow = new DtoPatientShow();
	            // The DMP id is fetched before any field is read and is stored in SaveTempData
	            // even if saving this patient later fails.
	            final String dmpId = DALHANDLER.PatientDal_getNewPatientId();
	            dtoPatientShow.setPatientId(dmpId);

	            // Must be set before the first readElementValue below, which would otherwise read
	            // the previous patient.
	            patientXml = (Element) object;
	            // Overwrites a static session value on every patient, so it holds the BSNR of the
	            // patient currently being saved.
	            DtoStartParameter.setSessionBSNR(readElementValue("BSNR"));

	            patientId = readElementValue("AIS_PAT_NUM");
	            final String patientIdInternal = readElementValue("AIS_PAT_NUM_INTERNAL");
	            final boolean useInternalPatientId = Boolean.parseBoolean(readElementValue("USE_INTERNAL_AS_PATID"));
	            final PatientModuleCaseNumbers patientModuleCaseNumbers = this.xmlCaseNumberHelper.getPatientModuleCaseNumbersForPatientElement(patientXml);

	            // USE_INTERNAL_AS_PATID picks which source id becomes the key for both
	            // SaveTempData maps; the same patient's data goes under one key in both.
	            if (useInternalPatientId) {
	                SaveTempData.getInstance().getPatient().put(patientIdInternal, dmpId);
	                SaveTempData.getInstance().getPatientModuleCaseNumbersMap().put(patientIdInternal, patientModuleCaseNumbers);
	            } else {
	                SaveTempData.getInstance().getPatient().put(patientId, dmpId);
	                SaveTempData.getInstance().getPatientModuleCaseNumbersMap().put(patientId, patientModuleCaseNumbers);
	            }

	            dtoPatientShow.setPatientAisGuid(patientIdInternal);

	            parsePatientBasicData(dtoPatientShow);
	            parsePatientContactData(dtoPatientShow);

	            // Save the original value of insurance kind before parsing
	            String originalInsuranceKind = readElementValue("KTAB");
	            parsePatientInsuranceData(dtoPatientShow, patientId);
	            parsePatientCardData(dtoPatientShow);

	            // When the file has no AIS_PAT_NUM anywhere, patientId is returned unchanged;
	            // otherwise an empty number is derived from the internal id.
	            String aisNumber = getCorrectPatientAisId(patientId, containsAnyAISPatientId);
	            dtoPatientShow.setPatientAisId(aisNumber);

	            // Check the original value of insurance kind
	            boolean isInsuranceKindSet = isInsuranceKindSet(originalInsuranceKind);
	            savePatientToDatabase(dtoPatientShow, patientId, isInsuranceKindSet, importTool);

	            counter++;
	            dtoPatientShow = null;
	        } catch (Exception e) {
	            Logger.getInstance().error(this, "Beim Anlegen des Patienten " + patientId + " ist ein Fehler aufgetreten", e);
	            counter++;
	            dtoPatientShow = null;
	        }
	        // Runs for every patient, whether it succeeded or failed, so progress stays in step
	        // with the count.
	        importTool.countAndCalculateTime();
	    }

	    return counter;
	}

	/**
	 * If no patient in the file has AIS_PAT_NUM, patientId is empty as well and is returned
	 * unchanged. Otherwise an empty number is replaced by the offset plus AIS_PAT_NUM_INTERNAL:
	 * "123" gives "5000123", a non-numeric "A12" is concatenated to "5000000A12".
	 */
	private String getCorrectPatientAisId(String patientId, boolean containsAnyAISPatientId) {
		// DMP4 Id Offset if AisPatientId was empty
		final int PATIENT_ID_OFFSET = 5000000;
		String aisNumber = "";
		if (containsAnyAISPatientId) {
			aisNumber = readElementValue("AIS_PAT_NUM");

			if (aisNumber.isEmpty()) {
				String internalId = readElementValue("AIS_PAT_NUM_INTERNAL");
				try {
					aisNumber = String.valueOf(PATIENT_ID_OFFSET + Long.parseLong(internalId));
				} catch (NumberFormatException e) {
					aisNumber = PATIENT_ID_OFFSET + internalId;
				}
				Logger.getInstance().warn(this, "set AIS-Id of patient " + patientId + " to DMPV4 patient id " + aisNumber);
			}
			// An id already in the database is only logged; the patient still receives it.
			if (!DALHANDLER.PatientDal_isNewAISId(aisNumber)) {
				Logger.getInstance().warn(this, "AIS-Id " + aisNumber + "of patient " + patientId + " was already in the database, but is taken anyway");
			}
		} else {
			aisNumber = patientId;
		}
		return aisNumber;
	}

	/**
	 * check if any AIS Patient id is available in the xml file Note: Not every AIS
	 * must provide this field, therefore identifiers could be missing.
	 *
	 * @return true, if any AIS Patient id was found
	 */
	private boolean containsAnyAISPatientId() {
		Object obj = XMLHANDLER.readXpathElement(document, "/DMP_PATIENTDATA_ROOT/PATIENTEN_LISTE/PATIENT/AIS_PAT_NUM");
		if (obj == null) {
			// no AIS-PatientId was found in the file
			return false;
		}
		return true;
	}

	/**
	 * Creates the separator on the first phone number parsed and reuses it for every later
	 * patient.
	 */
	private AdressSeparator getAdressSeparator() {
		if (adressSeparator == null) {
			adressSeparator = new AdressSeparator();
		}
		return adressSeparator;
	}

	/**
	 * Returns "" for a blank field and for text UseCalendar cannot parse; a parse error is logged,
	 * not thrown, so one bad date never stops the import.
	 */
	protected String parseAndFormatDate(String fieldName) {
		String dateString = readElementValue(fieldName);
		if (dateString.trim().isEmpty()) {
			return "";
		}
		Date d;
		try {
			d = UseCalendar.parseDate(dateString, false);
			return UseCalendar.format(d);
		} catch (ParseException e1) {
			Logger.getInstance().error(this, "Could not parse " + fieldName + " date: " + dateString, e1);
			return "";
		}
	}

	/**
	 * Trims before parsing, so " 007 " gives 7; null, blank and non-numeric input all give 0, and
	 * only the non-numeric case is logged.
	 */
	protected int parseIntWithLeadingZeros(String numberString) {
		if( numberString == null || numberString.trim().isEmpty() ) {
			return 0;
		}
		try {
			return Integer.parseInt(numberString.trim());
		} catch (NumberFormatException e) {
			Logger.getInstance().warn(CommonFunctions.class, "Could not parse integer from string: " + numberString);
			return 0;
		}
	}
}
