// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoConnectionPool;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

/**
 * Business-level access to the add-on database (schema ADDON_CORE). The boolean flag arguments
 * the callers pass are accepted and not interpreted, except where noted.
 */
public interface IDalHandler
{
  DaoConnectionPool getConnectionPool() throws DaoException;

  void MigrationDal_setMigrated(File totalProtocol, File importProtocol, Timestamp start, Timestamp end, String practicePath);

  String PatientDal_getNewPatientId();

  boolean PatientDal_updatePatient(DtoPatientShow patient, boolean flag1, boolean flag2) throws DalException;

  /** force = true stores the patient despite another patient with the same name and birthday. */
  boolean PatientDal_updatePatient(DtoPatientShow patient, boolean flag1, boolean force, boolean flag3) throws DalException;

  boolean PatientDal_isNewAISId(String aisId);

  DtoPatientInactive[] PatientDal_allPatientList(boolean flag);

  Collection<DtoDoctorList> DoctorDal_listMedicalperson();

  String DoctorDal_findMedicalpersonId(String lanr, String bsnr);

  void DoctorDal_updateMedicalperson(DtoDoctorShow doctor, boolean flag1, boolean flag2, boolean flag3);

  boolean UserDal_closeSession(String sessionId);

  UpdateUserFunctions.EUserDal_userState UserDal_updateUser(DtoUserShow user, String text, boolean flag1, boolean flag2);

  void UserDal_registerUserToPractice(String userName, String bsnr, boolean flag1, boolean flag2);

  boolean PracticeDal_updatePractice(DtoPracticeShow practice, boolean flag1, boolean flag2) throws DalException;

  void SystemDal_updateLicence(DtoLicence licence, boolean flag1, boolean flag2);

  void SystemDal_updateSoftware(DtoHeadData headData, boolean flag1, boolean flag2);

  boolean SystemDal_isStandaloneSet();

  boolean SystemDal_isStandalone();

  void SystemDal_setFirstRun(boolean firstRun);

  void SystemDal_setStandalone(boolean standalone);

  void SystemDal_setInstalltypePartner(EAis partner);

  boolean KbvDal_updateIncurance(DtoKbvInsuranceShow insurance);

  boolean KbvDal_updateSddaConnection(DtoKbvSddaPractice sdda, boolean flag1, boolean flag2);

  boolean KbvDal_createSdda(DtoKbvSddaShow sdda) throws DaoException;

  DtoDocumentation DocumentationDal_createExternalDocumentation(String patientId, String lanr,
      HashMap<Integer, DtoDocumentationModul> modules, String signedDate, String documentNumber, String bsnr)
      throws DalException;

  DtoDocumentation DocumentationDal_createDocumentationV4(String patientId, String lanr,
      HashMap<Integer, DtoDocumentationModul> modules, String signedDate, String documentNumber) throws DalException;

  void DocumentationDal_updateExternalDocumentationImport(DtoDocumentation documentation, Collection<EDmpModule> modules,
      String version, boolean flag1, boolean flag2, String physicianId) throws DalException;

  void DocumentationDal_updateDocumentationImportV4(DtoDocumentation documentation, Collection<EDmpModule> modules,
      String version, boolean flag1, boolean flag2) throws DalException;

  boolean DocumentationDal_saveExportFile(String documentNumber, EDmpModule module, File xml) throws IOException;

  boolean DocumentationDal_insertDispatchList(DtoDocumentationDispatchProtocol protocol, Object arg1, Object arg2, Object arg3);

  void DocumentationDal_enrollModules(String patientId, Collection<EnrolledModule> modules);
}
