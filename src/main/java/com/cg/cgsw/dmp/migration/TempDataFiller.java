package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dao.DaoConnectionPool;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.addon.dao.DaoSqlField;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ERecordtype;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;
import com.cg.cgsw.utilities.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class manually inserts specific patients if needed to the database
 * 
 * 
 */
public class TempDataFiller extends CommonFunctions {

	/**
	 * All database calls in this class go through this one shared handler for the embedded Derby
	 * database.
	 */
	private final static IDalHandler DALHANDLER = new DalHandler(DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED);
	
	/**
	 * Inserts the test patients and prepares the temporary data
	 * 
	 */
	public void readTempData() {
		
		// Both patients must be stored before readPatientIds runs, or they would be missing from
		// the AIS id lookup it builds.
		generatePatientOne();
		generatePatientTwo();
		
		//generate hashtable of all imported patients to get the patientId out of the patientId aus
		readPatientIds();
		
		//reset the read date in the card table
		setCardReadDateToZero();
	}


	/**
	 * generate the first patient out of the AIS patient list for importing testing data
	 * 
	 */
	private void generatePatientOne() {
		DtoPatientShow dto = new DtoPatientShow();
		
		//set all fields which are need for import
		dto.setPatientAisId("3732");
		// Each patient gets its id from its own DAL call before the update stores it.
		dto.setPatientId(DALHANDLER.PatientDal_getNewPatientId());
		dto.setLastname("Mustermann");
		dto.setFirstname("Max");
		dto.setBirthday("08.11.1949");
		dto.setGender("M");
		
		dto.setCardreaddate("01.07.2010");
		dto.setCardvalidity("0314");
		// This relies on a new DtoPatientShow already holding at least one contact entry, because
		// index 0 is written in place.
		dto.getContacts()[0].setStreet("Musterstr.");
		dto.getContacts()[0].setStreetnr("1");
		dto.getContacts()[0].setZipcode("12345");
		dto.getContacts()[0].setResidence("Musterstadt");
		dto.setCountry("D - Deutschland");
		
		dto.setInsurancefund("FW Arzt-/Medizink");
		dto.setInsuranceik("3601310");
		dto.setInsurancenr("1234567");
		dto.setCardnr("40878");
		// Marks the record as inserted by hand rather than read from a card.
		dto.setRecordtyp(ERecordtype.MANUALLY_INSERTED.getRecordNumber());
		dto.setInsurancestate("1000");
		dto.setInsurancekind("01");
		
		dto.setInvalidity(EInvalid.VALID);
		
		// A failed insert is only logged, and readTempData carries on without this patient.
		try {
			DALHANDLER.PatientDal_updatePatient(dto, true, false);
		} catch (DalException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	/**
	 * generate the second patient out of the AIS patient list for importing testing data
	 * 
	 */
	private void generatePatientTwo() {
		DtoPatientShow dto = new DtoPatientShow();
		
		//set all fields which are need for import
		dto.setPatientAisId("14694");
		dto.setPatientId(DALHANDLER.PatientDal_getNewPatientId());
		dto.setLastname("Beispiel");
		dto.setFirstname("Peter");
		dto.setBirthday("09.08.1987");
		dto.setGender("M");
		
		dto.setCardreaddate("01.07.2010");
		dto.setCardvalidity("1212");
		dto.getContacts()[0].setStreet("Beispielweg");
		dto.getContacts()[0].setStreetnr("2");
		dto.getContacts()[0].setZipcode("54321");
		dto.getContacts()[0].setResidence("Beispielstadt");
		dto.setCountry("D - Deutschland");
		
		dto.setInsurancefund("LKK Nordrhein-Westfalen");
		dto.setInsuranceik("3708773");
		dto.setCardnr("19252");
		dto.setInsurancenr("87654321");
		dto.setInsurancestate("1000");
		dto.setInsurancekind("03");
		
		dto.setRecordtyp(ERecordtype.MANUALLY_INSERTED.getRecordNumber());
		dto.setInvalidity(EInvalid.VALID);
		
		try {
			DALHANDLER.PatientDal_updatePatient(dto, true, false);
		} catch (DalException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	/**
	 * this method is adding each Patient with the patient id aus to the {@link SaveTempData} array
	 * 
	 */
	private void readPatientIds () 
	{
		DtoPatientInactive[] list = DALHANDLER.PatientDal_allPatientList(true);
		
		for(int i=0;i<list.length;i++)
		{
			// The entry is keyed by the AIS id and maps to the internal patient id.
			SaveTempData.getInstance().getPatient().put(list[i].getPatientIdAis(), list[i].getPatientId());
			System.out.println("Added patient to tmpList: " + list[i].toString());
		}
	}	
	
	/**
	 * this method clears the card read date and sets the record type to 2
	 * for all cards with record type 1
	 * 
	 */
	private void setCardReadDateToZero() 
	{
		ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<DaoSqlField>();
		
		// There is exactly one parameter, bound to the single placeholder, so READDATE becomes SQL
		// NULL; list order must follow placeholder order.
		sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoDateNull, null));	
		
		try {
			// Record type is switched from 1 to 2 in the same statement, so a second run finds no
			// rows left to reset.
			DAOHANDLER.updateQuery(
				  "UPDATE ADDON_CORE.CARD AS CAR "
				+ "SET CAR.RECORDTYPE = 2, CAR.READDATE = ? "
				+ "WHERE CAR.RECORDTYPE = 1", sqlFieldArray);
		} catch (DaoException e) {
			// The failure is logged and not rethrown.
			Logger.getInstance().error(this, "CardRead date could not be set back", e);
		}	
	}
	
	/**
	 * this method reads the first doctor lanr
	 * 
	 */
	private void readDefaultDoctor() 
	{
		Collection<DtoDoctorList> list = DALHANDLER.DoctorDal_listMedicalperson();
		
		// Only the first doctor and its first lanr are used; an empty list or a doctor without
		// lanr leaves the default unset.
		Iterator<DtoDoctorList> iterator = list.iterator();
		
		//just read the first lanr
		if(iterator.hasNext()) {
			DtoDoctorList dtoDoctorList = iterator.next();
			
			Iterator<String> lanrIterator = dtoDoctorList.getLanr().iterator();
			if(lanrIterator.hasNext()) {
				String lanr = lanrIterator.next();
				SaveTempData.getInstance().setDefaultDoctor(lanr);
			}
		}	
	}	

	/**
	 * this method reads the sdda and stores it as the default sdda
	 * 
	 */
	private void readSdda() 
	{
	    try {

	    	String query = 
	    			"SELECT DAT.DATAACCEPTANCEID FROM ADDON_CORE.ORGANIZATION_2_DATAACCEPTANCE AS O2D INNER JOIN "
	    			+ "ADDON_CORE.DATAACCEPTANCE AS DAT ON O2D.ID_DATAACCEPTANCE = DAT.ID_DATAACCEPTANCE";
	    	
	        ResultSet resultSet = DAOHANDLER.getQuery(query);
			// Only the first row is used. With no rows nothing is stored and a message goes to
			// stderr.
			if (resultSet.next()) {
				String daid = readString(resultSet, "DATAACCEPTANCEID");
				SaveTempData.getInstance().setDefaultSdda(daid);
			}
			else
				System.err.println("No DATAACCAPTANCE ID could be saved");
		} catch (DaoException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}	
}
