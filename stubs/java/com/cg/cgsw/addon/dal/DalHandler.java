// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.DalException.EDalError;
import com.cg.cgsw.addon.dal.user.UpdateUserFunctions.EUserDal_userState;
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
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * IDalHandler on the Derby database chosen by the constructor. All SQL runs on one connection of
 * the DaoConnectionPool (opened on first use) with auto-commit; every value is a parameter.
 */
public class DalHandler implements IDalHandler
{
  private static final String DOCUMENTATION_PACKAGE = DtoDocumentation.class.getPackageName() + ".documentation";
  private static final java.sql.Date UNLIMITED = java.sql.Date.valueOf("1800-01-01");

  private Connection connection;
  /** ID_DOCUMENTATION of the documentation created last for each document number */
  private final Map<String, String> documentIds = new HashMap<>();

  /** Embedded database at the path set on the constant. */
  public DalHandler(DaoConnectionPool.EDaoDatabase database)
  {
    DaoConnectionPool.useEmbedded(database);
  }

  /**
   * Client mode (client = true): the Derby network server named by the first property of
   * property.xml (server, port, default 1527); the database name is the addon folder beside
   * property.xml. With client = false that folder is opened embedded.
   */
  public DalHandler(boolean client, String propertyXmlPath) throws Exception
  {
    File propertyXml = new File(propertyXmlPath);
    String database = new File(propertyXml.getAbsoluteFile().getParentFile(), "addon").getAbsolutePath();
    if (!client)
    {
      DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED.setDatabasePath(database);
      DaoConnectionPool.useEmbedded(DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED);
      return;
    }
    Element property = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(propertyXml)
        .getElementsByTagName("property").item(0);
    String server = property == null ? null : text(property, "server");
    String port = property == null ? null : text(property, "port");
    DaoConnectionPool.useClient(server == null ? "localhost" : server, port == null ? "1527" : port, database);
    con();
  }

  private static String text(Element parent, String name)
  {
    NodeList nodes = parent.getElementsByTagName(name);
    if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null)
      return null;
    String value = nodes.item(0).getFirstChild().getNodeValue();
    return value == null || value.isEmpty() || value.equals("?") ? null : value;
  }

  @Override
  public DaoConnectionPool getConnectionPool() throws DaoException
  {
    return DaoConnectionPool.getInstance();
  }

  // ---------------------------------------------------------------- migration

  @Override
  public void MigrationDal_setMigrated(File totalProtocol, File importProtocol, Timestamp start, Timestamp end,
      String practicePath)
  {
    try
    {
      update("INSERT INTO ADDON_CORE.MIGRATION (TOTALPROTOCOL, IMPORTPROTOCOL, START_TIME, END_TIME, PRACTICEPATH) "
          + "VALUES (?, ?, ?, ?, ?)", bytes(totalProtocol), bytes(importProtocol), start, end, practicePath);
    }
    catch (SQLException | IOException e)
    {
      Logger.getInstance().error(this, "Could not record the migration", e);
    }
  }

  private static byte[] bytes(File file) throws IOException
  {
    return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
  }

  // ---------------------------------------------------------------- patients

  @Override
  public String PatientDal_getNewPatientId()
  {
    return UUID.randomUUID().toString();
  }

  @Override
  public boolean PatientDal_updatePatient(DtoPatientShow patient, boolean flag1, boolean flag2) throws DalException
  {
    return PatientDal_updatePatient(patient, flag1, false, flag2);
  }

  @Override
  public boolean PatientDal_updatePatient(DtoPatientShow p, boolean flag1, boolean force, boolean flag3)
      throws DalException
  {
    try
    {
      java.sql.Date birthday = date(p.getBirthday());
      if (p.getInsurancenr() != null && !p.getInsurancenr().isEmpty())
      {
        String sql = "SELECT P.ID_PATIENT FROM ADDON_CORE.PATIENT P JOIN ADDON_CORE.CARD C ON P.ID_CARD = C.ID_CARD "
            + "WHERE C.INSURANCENR = ? AND " + (p.getInsuranceik() == null ? "C.ID_IK IS NULL" : "C.ID_IK = ?");
        Object[] values = p.getInsuranceik() == null ? new Object[] { p.getInsurancenr() }
            : new Object[] { p.getInsurancenr(), p.getInsuranceik() };
        if (first(sql, values) != null)
          throw new DalException(EDalError.PATIENT_INCURANCENR_EXIST,
              "A patient with insurance number " + p.getInsurancenr() + " exists already");
      }
      if (!force)
      {
        String sql = "SELECT P.ID_PATIENT FROM ADDON_CORE.PATIENT P JOIN ADDON_CORE.PERSON S ON P.ID_PERSON = S.ID_PERSON "
            + "WHERE S.LASTNAME = ? AND S.FIRSTNAME = ? AND " + (birthday == null ? "S.BIRTHDAY IS NULL" : "S.BIRTHDAY = ?");
        Object[] values = birthday == null ? new Object[] { p.getLastname(), p.getFirstname() }
            : new Object[] { p.getLastname(), p.getFirstname(), birthday };
        if (first(sql, values) != null)
          throw new DalException(EDalError.PATIENT_NAME_EXIST,
              "A patient named " + p.getLastname() + ", " + p.getFirstname() + " with that birthday exists already");
      }
      int person = insert("INSERT INTO ADDON_CORE.PERSON (LASTNAME, FIRSTNAME, ADDITIONALNAME, TITLE, HEADWORD, GENDER, "
          + "BIRTHDAY, COUNTRY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", p.getLastname(), p.getFirstname(), p.getAdditionalname(),
          p.getTitle(), p.getHeadword(), p.getGender(), birthday, p.getCountry());
      int card = insert("INSERT INTO ADDON_CORE.CARD (ID_IK, INSURANCENR, CARDNR, READDATE, VALIDITY, INSURANCEFUND, "
          + "INSURANCEKIND, INSURANCESTATE, INSURANCETYPE, INSURANCEBEGIN, WOP, RECORDTYPE) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p.getInsuranceik(), p.getInsurancenr(), p.getCardnr(),
          date(p.getCardreaddate()), p.getCardvalidity(), p.getInsurancefund(), p.getInsurancekind(),
          p.getInsurancestate(), p.getInsurancetype(), p.getInsurancebegin(), p.getWop(), p.getRecordtyp());
      update("INSERT INTO ADDON_CORE.PATIENT (ID_PATIENT, ID_CARD, ID_PERSON, ID_PATIENT_AIS, PATIENT_AIS_GUID, FIRSTVISIT, "
          + "INVALIDITY, INVALIDITYREASON, DMPIDENTIFICATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", p.getPatientId(), card,
          person, p.getPatientAisId(), p.getPatientAisGuid(), p.getFirstvisit(),
          p.getInvalidity() == null ? null : p.getInvalidity().name(), p.getInvalidityreason(), p.getDmpidentification());
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store patient " + p.getPatientId(), e);
      return false;
    }
  }

  @Override
  public boolean PatientDal_isNewAISId(String aisId)
  {
    try
    {
      return first("SELECT ID_PATIENT FROM ADDON_CORE.PATIENT WHERE ID_PATIENT_AIS = ?", aisId) == null;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not look up AIS id " + aisId, e);
      return true;
    }
  }

  @Override
  public DtoPatientInactive[] PatientDal_allPatientList(boolean flag)
  {
    List<DtoPatientInactive> list = new ArrayList<>();
    try (PreparedStatement statement = con().prepareStatement(
        "SELECT ID_PATIENT, ID_PATIENT_AIS FROM ADDON_CORE.PATIENT"); ResultSet rs = statement.executeQuery())
    {
      while (rs.next())
      {
        DtoPatientInactive patient = new DtoPatientInactive();
        patient.setPatientId(rs.getString(1));
        patient.setPatientIdAis(rs.getString(2));
        list.add(patient);
      }
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not list the patients", e);
    }
    return list.toArray(new DtoPatientInactive[0]);
  }

  // ---------------------------------------------------------------- doctors

  @Override
  public Collection<DtoDoctorList> DoctorDal_listMedicalperson()
  {
    Map<Integer, DtoDoctorList> doctors = new LinkedHashMap<>();
    try (PreparedStatement statement = con().prepareStatement("SELECT M.ID_MEDICALPERSON, L.LANR FROM "
        + "ADDON_CORE.MEDICALPERSON M LEFT JOIN ADDON_CORE.LANR L ON M.ID_MEDICALPERSON = L.ID_MEDICALPERSON "
        + "ORDER BY M.ID_MEDICALPERSON, L.ID_LANR"); ResultSet rs = statement.executeQuery())
    {
      while (rs.next())
      {
        DtoDoctorList doctor = doctors.computeIfAbsent(rs.getInt(1), id -> new DtoDoctorList());
        if (rs.getString(2) != null)
          doctor.getLanr().add(rs.getString(2));
      }
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not list the medical persons", e);
    }
    return doctors.values();
  }

  /** The medical person with that LANR (the LANR identifies the doctor; the BSNR is not used). */
  @Override
  public String DoctorDal_findMedicalpersonId(String lanr, String bsnr)
  {
    try
    {
      return Objects.toString(first("SELECT ID_MEDICALPERSON FROM ADDON_CORE.LANR WHERE LANR = ?", lanr), null);
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not look up LANR " + lanr, e);
      return null;
    }
  }

  @Override
  public void DoctorDal_updateMedicalperson(DtoDoctorShow d, boolean flag1, boolean flag2, boolean flag3)
  {
    try
    {
      int id = insert("INSERT INTO ADDON_CORE.MEDICALPERSON (ID_PHYSICIAN_AIS, TOKEN, TITLE, LASTNAME, FIRSTNAME, "
          + "ADDITIONALNAME) VALUES (?, ?, ?, ?, ?, ?)", d.getPhysicianIdAis(), d.getToken(), d.getTitle(),
          d.getLastname(), d.getFirstname(), d.getAdditonalname());
      for (String lanr : d.getLanrs())
        update("INSERT INTO ADDON_CORE.LANR (ID_MEDICALPERSON, LANR) VALUES (?, ?)", id, lanr);
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store medical person " + d.getLastname(), e);
    }
  }

  // ---------------------------------------------------------------- practice, users, system

  @Override
  public boolean PracticeDal_updatePractice(DtoPracticeShow p, boolean flag1, boolean flag2) throws DalException
  {
    String bsnr = p.getNumber();
    String kvArea = p.getKvarea() != null && !p.getKvarea().isEmpty() ? p.getKvarea()
        : bsnr != null && bsnr.length() >= 2 ? bsnr.substring(0, 2) : null;
    Object[] values = { p.getPracticeName(), p.getPracticeType(), kvArea, p.getStreet(), p.getStreetnr(), p.getZipcode(),
        p.getResidence(), p.getPhonePrefix(), p.getPhone(), p.getFaxPrefix(), p.getFax(), p.getEmail(), UNLIMITED, bsnr };
    try
    {
      if (update("UPDATE ADDON_CORE.ORGANIZATION SET NAME = ?, PRACTICETYPE = ?, ID_KVAREA = ?, STREET = ?, STREETNR = ?, "
          + "ZIPCODE = ?, RESIDENCE = ?, PHONEPREFIX = ?, PHONE = ?, FAXPREFIX = ?, FAX = ?, EMAIL = ?, VALIDITYUPTO = ? "
          + "WHERE BSNR = ?", values) == 0)
        update("INSERT INTO ADDON_CORE.ORGANIZATION (NAME, PRACTICETYPE, ID_KVAREA, STREET, STREETNR, ZIPCODE, RESIDENCE, "
            + "PHONEPREFIX, PHONE, FAXPREFIX, FAX, EMAIL, VALIDITYUPTO, BSNR) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            values);
      return true;
    }
    catch (SQLException e)
    {
      throw new DalException(EDalError.ERROR, "Could not store practice " + bsnr, e);
    }
  }

  /** Creates the user and links it to its practice; USER_EXISTS if a user of that name exists. */
  @Override
  public EUserDal_userState UserDal_updateUser(DtoUserShow user, String text, boolean flag1, boolean flag2)
  {
    try
    {
      if (first("SELECT ID_USERS FROM ADDON_CORE.USERS WHERE USERNAME = ?", user.getUserName()) != null)
        return EUserDal_userState.USER_EXISTS;
      update("INSERT INTO ADDON_CORE.USERS (USERNAME, PASSWORD) VALUES (?, ?)", user.getUserName(), user.getPassword());
      registerUser(user.getUserName(), user.getBsnr());
      return EUserDal_userState.USER_CREATED;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store user " + user.getUserName(), e);
      return EUserDal_userState.USER_ERROR;
    }
  }

  @Override
  public void UserDal_registerUserToPractice(String userName, String bsnr, boolean flag1, boolean flag2)
  {
    try
    {
      registerUser(userName, bsnr);
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not link user " + userName + " to practice " + bsnr, e);
    }
  }

  /** Links the user to the practice and moves the open sessions (see CommonFunctions.getUserSession) to it. */
  private void registerUser(String userName, String bsnr) throws SQLException
  {
    Object user = first("SELECT ID_USERS FROM ADDON_CORE.USERS WHERE USERNAME = ?", userName);
    Object organization = first("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION WHERE BSNR = ?", bsnr);
    if (user != null && organization != null && first("SELECT ID_USERS FROM ADDON_CORE.USER_2_ORGANIZATION "
        + "WHERE ID_USERS = ? AND ID_ORGANIZATION = ?", user, organization) == null)
      update("INSERT INTO ADDON_CORE.USER_2_ORGANIZATION (ID_USERS, ID_ORGANIZATION) VALUES (?, ?)", user, organization);
    update("UPDATE ADDON_CORE.USERSESSION SET USERNAME = ?, BSNR = ? WHERE LOGOUT IS NULL", userName, bsnr);
  }

  @Override
  public boolean UserDal_closeSession(String sessionId)
  {
    try
    {
      update("UPDATE ADDON_CORE.USERSESSION SET LOGOUT = CURRENT_TIMESTAMP WHERE ID_USERSESSION = ?", sessionId);
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not close session " + sessionId, e);
      return false;
    }
  }

  @Override
  public void SystemDal_updateLicence(DtoLicence l, boolean flag1, boolean flag2)
  {
    try
    {
      update("DELETE FROM ADDON_CORE.LICENCE WHERE BSNR = ?", l.getBsnr());
      update("INSERT INTO ADDON_CORE.LICENCE (BSNR, LICENCENUMBER, LICENCESTATE, LICENCEHOLDER, LICENCEKEY, LANR, "
          + "VALIDITYUPTO) VALUES (?, ?, ?, ?, ?, ?, ?)", l.getBsnr(), l.getLicencenumber(), l.getLicencestate(),
          l.getLicenceholder(), l.getLicencekey(), l.getLanr(), l.getValidityupto());
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store the licence", e);
    }
  }

  /** One row per header-data type; a later call replaces it. */
  @Override
  public void SystemDal_updateSoftware(DtoHeadData h, boolean flag1, boolean flag2)
  {
    try
    {
      update("DELETE FROM ADDON_CORE.SOFTWARE WHERE TYPE = ?", h.getType());
      update("INSERT INTO ADDON_CORE.SOFTWARE (TYPE, COMPANY, PRODUCT, VERSION, STREET, STREETNUMBER, ZIPCODE, RESIDENCE, "
          + "PHONE, FAX, EMAIL, CONTACTTITLE, CONTACTFIRSTNAME, CONTACTLASTNAME, CONTACTADDITIONALNAME) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", h.getType(), h.getCompany(), h.getProduct(),
          h.getVersion(), h.getStreet(), h.getStreetNumber(), h.getZipcode(), h.getResidence(), h.getPhone(), h.getFax(),
          h.getEmail(), h.getContactTitle(), h.getContactFirstName(), h.getContactLastName(),
          h.getContactAdditionalName());
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store header data " + h.getType(), e);
    }
  }

  @Override
  public boolean SystemDal_isStandaloneSet()
  {
    return setting("STANDALONE") != null;
  }

  @Override
  public boolean SystemDal_isStandalone()
  {
    return "true".equals(setting("STANDALONE"));
  }

  @Override
  public void SystemDal_setFirstRun(boolean firstRun)
  {
    setSetting("FIRSTRUN", String.valueOf(firstRun));
  }

  @Override
  public void SystemDal_setStandalone(boolean standalone)
  {
    setSetting("STANDALONE", String.valueOf(standalone));
  }

  @Override
  public void SystemDal_setInstalltypePartner(EAis partner)
  {
    setSetting("INSTALLTYPE_PARTNER", partner == null ? null : partner.name());
  }

  private String setting(String name)
  {
    try
    {
      return (String) first("SELECT SETTINGVALUE FROM ADDON_CORE.SYSTEMSETTINGS WHERE NAME = ?", name);
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not read setting " + name, e);
      return null;
    }
  }

  private void setSetting(String name, String value)
  {
    try
    {
      if (update("UPDATE ADDON_CORE.SYSTEMSETTINGS SET SETTINGVALUE = ? WHERE NAME = ?", value, name) == 0)
        update("INSERT INTO ADDON_CORE.SYSTEMSETTINGS (SETTINGVALUE, NAME) VALUES (?, ?)", value, name);
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store setting " + name, e);
    }
  }

  // ---------------------------------------------------------------- insurers and data-acceptance offices

  @Override
  public boolean KbvDal_updateIncurance(DtoKbvInsuranceShow i)
  {
    try
    {
      update("INSERT INTO ADDON_CORE.INSURANCE (IK, VKNR, NAME, COSTUNITGROUP, KIND) VALUES (?, ?, ?, ?, ?)", i.getIk(),
          i.getVknr(), i.getName(), i.getCostUnitGroup(), i.getKind());
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store insurer " + i.getIk(), e);
      return false;
    }
  }

  /** Connects the office to the practice of the session (DtoStartParameter.getSessionBSNR()). */
  @Override
  public boolean KbvDal_updateSddaConnection(DtoKbvSddaPractice s, boolean flag1, boolean flag2)
  {
    try
    {
      Object office = first("SELECT ID_DATAACCEPTANCE FROM ADDON_CORE.DATAACCEPTANCE WHERE DATAACCEPTANCEID = ?",
          s.getDataacceptanceId());
      Object organization = first("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION WHERE BSNR = ?",
          DtoStartParameter.getSessionBSNR());
      if (office == null || organization == null)
        return false;
      update("DELETE FROM ADDON_CORE.ORGANIZATION_2_DATAACCEPTANCE WHERE ID_ORGANIZATION = ? AND ID_DATAACCEPTANCE = ?",
          organization, office);
      update("INSERT INTO ADDON_CORE.ORGANIZATION_2_DATAACCEPTANCE (ID_ORGANIZATION, ID_DATAACCEPTANCE, CRYPTDISPATCH, "
          + "CRYPTEMAIL, CRYPTDATA) VALUES (?, ?, ?, ?, ?)", organization, office, flag(s.isCryptDispatch()),
          flag(s.isCryptEmail()), flag(s.isCryptData()));
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not connect office " + s.getDataacceptanceId(), e);
      return false;
    }
  }

  /**
   * New office (DATAACCEPTANCEID and ORGAID = its IK, ADDRNAME = its long name) with one area in its
   * KV area; costGroup entries (module number -> cost group) give module and cost-group rows.
   */
  @Override
  public boolean KbvDal_createSdda(DtoKbvSddaShow s) throws DaoException
  {
    try
    {
      int office = insert("INSERT INTO ADDON_CORE.DATAACCEPTANCE (DATAACCEPTANCEID, ADDRNAME, ORGAID, NAME, EMAIL, "
          + "RESIDENCE, ZIP, POSTBOX) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", s.getIkNumber(), s.getLongName(), s.getIkNumber(),
          s.getName(), s.getEmail(), s.getResidence(), s.getZip(), s.getPostBox());
      Object kvArea = first("SELECT ID_KVAREA FROM ADDON_CORE.KVAREA WHERE NAME = ?", s.getKvArea());
      if (kvArea == null) // area without a KVAREA row: that of the session practice
        kvArea = first("SELECT ID_KVAREA FROM ADDON_CORE.ORGANIZATION WHERE BSNR = ?", DtoStartParameter.getSessionBSNR());
      int area = insert("INSERT INTO ADDON_CORE.DATAACCEPTANCEAREA (ID_DATAACCEPTANCE, ID_KVAREA) VALUES (?, ?)", office,
          kvArea);
      if (s.getCostGroup() != null)
        for (Map.Entry<String, String> entry : s.getCostGroup().entrySet())
        {
          int module = insert("INSERT INTO ADDON_CORE.DATAACCEPTANCEMODUL (ID_DATAACCEPTANCEAREA, ID_DMPMODUL) VALUES (?, ?)",
              area, Integer.valueOf(entry.getKey().trim()));
          update("INSERT INTO ADDON_CORE.DATAACCEPTANCE_2_COSTGROUP (ID_DATAACCEPTANCEMODUL, ID_COSTGROUP) VALUES (?, ?)",
              module, entry.getValue());
        }
      return true;
    }
    catch (SQLException e)
    {
      throw new DaoException("Could not create office " + s.getLongName(), e);
    }
  }

  // ---------------------------------------------------------------- documentations

  @Override
  public DtoDocumentation DocumentationDal_createExternalDocumentation(String patientId, String lanr,
      HashMap<Integer, DtoDocumentationModul> modules, String signedDate, String documentNumber, String bsnr)
      throws DalException
  {
    return createDocumentation(patientId, lanr, modules, signedDate, documentNumber, bsnr);
  }

  /** As the external form, with the session BSNR (DtoStartParameter.getSessionBSNR()). */
  @Override
  public DtoDocumentation DocumentationDal_createDocumentationV4(String patientId, String lanr,
      HashMap<Integer, DtoDocumentationModul> modules, String signedDate, String documentNumber) throws DalException
  {
    return createDocumentation(patientId, lanr, modules, signedDate, documentNumber, DtoStartParameter.getSessionBSNR());
  }

  private DtoDocumentation createDocumentation(String patientId, String lanr, Map<Integer, DtoDocumentationModul> modules,
      String signedDate, String documentNumber, String bsnr) throws DalException
  {
    Map.Entry<Integer, DtoDocumentationModul> module = modules.entrySet().iterator().next();
    String id = UUID.randomUUID().toString();
    try
    {
      int verification = insert("INSERT INTO ADDON_CORE.VERIFICATION (DELETEFLAG) VALUES ('0')");
      update("INSERT INTO ADDON_CORE.DOCUMENTATION_SHORT (ID_DOCUMENTATION, ID_VERIFICATION, ID_ORGANIZATION, ID_PATIENT, "
          + "ID_MEDICALPERSON, DOCUMENTNUMBER, SIGNED, ID_DMPMODUL, DOCUMENTATIONTYPE, DOCUMENTATIONSTATE, SDDA) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, verification,
          first("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION WHERE BSNR = ?", bsnr), patientId,
          first("SELECT ID_MEDICALPERSON FROM ADDON_CORE.LANR WHERE LANR = ?", lanr), documentNumber, date(signedDate),
          module.getKey(), module.getValue().getDocumentationType(), module.getValue().getDocumentationState(),
          module.getValue().getSdda());
    }
    catch (SQLException e)
    {
      throw new DalException(EDalError.ERROR, "Could not create documentation " + documentNumber, e);
    }
    documentIds.put(documentNumber, id);
    DtoDocumentation documentation = new DtoDocumentation();
    documentation.setDocumentId(id);
    documentation.setDocumentNumber(documentNumber);
    documentation.setPatientId(patientId);
    documentation.setBsnr(bsnr);
    documentation.setSignedDate(signedDate);
    documentation.setDocumentModules(modules);
    documentation.getAdminData().setLanr(lanr);
    return documentation;
  }

  @Override
  public void DocumentationDal_updateExternalDocumentationImport(DtoDocumentation d, Collection<EDmpModule> modules,
      String version, boolean flag1, boolean flag2, String physicianId) throws DalException
  {
    updateDocumentation(d, version, physicianId);
  }

  @Override
  public void DocumentationDal_updateDocumentationImportV4(DtoDocumentation d, Collection<EDmpModule> modules,
      String version, boolean flag1, boolean flag2) throws DalException
  {
    updateDocumentation(d, version, null);
  }

  /** Stores the header values and replaces the DOCUMENTATION_CONTENT rows with the DTO's content. */
  private void updateDocumentation(DtoDocumentation d, String version, String physicianId) throws DalException
  {
    Map.Entry<Integer, DtoDocumentationModul> module = d.getDocumentModules().entrySet().iterator().next();
    DtoDocumentationModul state = module.getValue();
    try
    {
      update("UPDATE ADDON_CORE.DOCUMENTATION_SHORT SET DMPCASE = ?, CREATED = ?, DISPATCHED = ?, DOCUMENTATIONTYPE = ?, "
          + "DOCUMENTATIONSTATE = ?, ID_DMPMODUL = ?, SDDA = ?, DOCVERSION = ?, VERSION = ?, PHYSICIAN_ID = ?, "
          + "OLD_DISPATCH_FILE = ?, OLD_XML_FILE = ? WHERE ID_DOCUMENTATION = ?", d.getAdminData().getDmpCase(),
          date(d.getAdminState().getLatestCreated()), date(state.getDispatchedDate()), state.getDocumentationType(),
          state.getDocumentationState(), module.getKey(), state.getSdda(), state.getDocVersion(), version, physicianId,
          d.getOld_dispatch_file(), d.getOld_xml_file(), d.getDocumentId());
      update("DELETE FROM ADDON_CORE.DOCUMENTATION_CONTENT WHERE ID_DOCUMENTATION = ?", d.getDocumentId());
      try (PreparedStatement statement = con().prepareStatement(
          "INSERT INTO ADDON_CORE.DOCUMENTATION_CONTENT (ID_DOCUMENTATION, ENTRY, CONTENT) VALUES (?, ?, ?)"))
      {
        for (Map.Entry<String, String> entry : content(d).entrySet())
        {
          statement.setString(1, d.getDocumentId());
          statement.setString(2, entry.getKey());
          statement.setString(3, entry.getValue());
          statement.addBatch();
        }
        statement.executeBatch();
      }
    }
    catch (SQLException | ReflectiveOperationException | java.beans.IntrospectionException e)
    {
      throw new DalException(EDalError.ERROR, "Could not store documentation " + d.getDocumentNumber(), e);
    }
  }

  /**
   * "subObject.property" -> value for every sub-object of the documentation package: non-empty
   * strings as they are, booleans only when true ("true").
   */
  private static Map<String, String> content(DtoDocumentation d)
      throws ReflectiveOperationException, java.beans.IntrospectionException
  {
    Map<String, String> content = new LinkedHashMap<>();
    for (PropertyDescriptor sub : Introspector.getBeanInfo(DtoDocumentation.class).getPropertyDescriptors())
    {
      Class<?> type = sub.getPropertyType();
      if (type == null || sub.getReadMethod() == null || !DOCUMENTATION_PACKAGE.equals(type.getPackageName()))
        continue;
      Object bean = sub.getReadMethod().invoke(d);
      if (bean == null)
        continue;
      for (PropertyDescriptor property : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors())
      {
        if (property.getReadMethod() == null)
          continue;
        Object value = property.getReadMethod().invoke(bean);
        if (Boolean.TRUE.equals(value) || value instanceof String && !((String) value).isEmpty())
          content.put(sub.getName() + "." + property.getName(), value.toString());
      }
    }
    return content;
  }

  /** Stores the file as the KBV file of the documentation created last with that document number. */
  @Override
  public boolean DocumentationDal_saveExportFile(String documentNumber, EDmpModule module, File xml) throws IOException
  {
    String id = documentIds.get(documentNumber);
    if (id == null)
      return false;
    byte[] content = Files.readAllBytes(xml.toPath());
    try
    {
      update("DELETE FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS WHERE ID_DOCUMENTATION = ?", id);
      update("INSERT INTO ADDON_CORE.DOCUMENTATION_ATTACHMENTS (ID_DOCUMENTATION, XMLKBVFILE) VALUES (?, ?)", id, content);
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store the KBV file of documentation " + documentNumber, e);
      return false;
    }
  }

  @Override
  public boolean DocumentationDal_insertDispatchList(DtoDocumentationDispatchProtocol protocol, Object arg1, Object arg2,
      Object arg3)
  {
    try
    {
      update("INSERT INTO ADDON_CORE.DISPATCHLIST (CREATED) VALUES (CURRENT_TIMESTAMP)");
      return true;
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store the dispatch list", e);
      return false;
    }
  }

  @Override
  public void DocumentationDal_enrollModules(String patientId, Collection<EnrolledModule> modules)
  {
    if (patientId == null)
      return;
    try
    {
      for (EnrolledModule module : modules)
      {
        int number = module.getModule().getModuleNumber();
        update("DELETE FROM ADDON_CORE.ENROLLEDMODULE WHERE ID_PATIENT = ? AND ID_DMPMODUL = ?", patientId, number);
        update("INSERT INTO ADDON_CORE.ENROLLEDMODULE (ID_PATIENT, ID_DMPMODUL, ENROLLED) VALUES (?, ?, ?)", patientId,
            number, flag(module.isEnrolled()));
      }
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store the enrolment of patient " + patientId, e);
    }
  }

  // ---------------------------------------------------------------- JDBC helpers

  private synchronized Connection con() throws SQLException
  {
    if (connection == null || connection.isClosed())
    {
      try
      {
        connection = DaoConnectionPool.getInstance().getConnection();
      }
      catch (DaoException e)
      {
        throw new SQLException(e.getMessage(), e);
      }
    }
    return connection;
  }

  private int update(String sql, Object... values) throws SQLException
  {
    try (PreparedStatement statement = con().prepareStatement(sql))
    {
      bind(statement, values);
      return statement.executeUpdate();
    }
  }

  /** Runs an INSERT and returns the generated identity key. */
  private int insert(String sql, Object... values) throws SQLException
  {
    try (PreparedStatement statement = con().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
    {
      bind(statement, values);
      statement.executeUpdate();
      try (ResultSet keys = statement.getGeneratedKeys())
      {
        keys.next();
        return keys.getInt(1);
      }
    }
  }

  /** First column of the first row, or null. */
  private Object first(String sql, Object... values) throws SQLException
  {
    try (PreparedStatement statement = con().prepareStatement(sql))
    {
      bind(statement, values);
      try (ResultSet rs = statement.executeQuery())
      {
        return rs.next() ? rs.getObject(1) : null;
      }
    }
  }

  private static void bind(PreparedStatement statement, Object... values) throws SQLException
  {
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] == null)
        statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
      else if (values[i] instanceof byte[])
        statement.setBinaryStream(i + 1, new ByteArrayInputStream((byte[]) values[i]), ((byte[]) values[i]).length);
      else
        statement.setObject(i + 1, values[i]);
    }
  }

  private static String flag(boolean value)
  {
    return value ? "1" : "0";
  }

  /** A date as UseCalendar.parseDate reads it; null when empty or not a date. */
  private static java.sql.Date date(String text)
  {
    try
    {
      return new java.sql.Date(UseCalendar.parseDate(text, false).getTime());
    }
    catch (ParseException e)
    {
      return null;
    }
  }
}
