/*
 * Reads a practice-data XML document and writes its content through the DAL and DAO handlers,
 * recording outcomes in the import tool's protocol. importPractice reads the document and handles
 * each PRAXIS element in turn. For each one it imports the installation type, then calls
 * importPracticeData, which stores the practice and an "Import" user, then the license and the
 * doctors listed under that practice. Each doctor in turn triggers the SDDA import, which ends
 * with the head-data import. The practice BSNR, the default doctor and the LANR mappings go into
 * the shared stores DtoStartParameter and SaveTempData. The license import reads the session BSNR
 * back, so importPracticeData must set it first. importModulinformations and importCostUnit are
 * separate public entry points that read elements under the DMP_PATIENTDATA_ROOT root.
 */
package com.cg.cgsw.dmp.migration.practice;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.addon.dao.DaoSqlField;
import com.cg.cgsw.communication.api.ILicenseManager;
import com.cg.cgsw.communication.license.LicenseManager;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.SaveTempData;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol.EProtocolType;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EOrganizationType;
import com.cg.cgsw.dmp.objectcollection.entities.enums.ELicenseStatus;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.cg.cgsw.utilities.separator.AdressSeparator;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * This class imports practice informations from XML file
 * 
 */
public class PracticeImporter extends CommonFunctions
{

    /** Database access handler */
    private IDalHandler  DALHANDLER;

    /** Session unique ID */
    private String       sessionId = "";

    /** Current import tool */
    private ImportTool   importTool = null;

    /**
     * Constructor
     * 
     * @param sessionId
     *            Session unique ID
     * @param DALHandler
     *            Database access handler
     * @param importTool
     *            Current import tool
     */
    public PracticeImporter(String sessionId, ImportTool importTool, IDalHandler DALHandler)
    {
        // The session id is used by logOffUser and handed to SddaImporter, the import tool
        // supplies the protocol, and the DAL handler does all practice, user, license and doctor
        // writes.
        this.sessionId = sessionId;
        this.importTool = importTool;
        this.DALHANDLER = DALHandler;
    }

    /**
     * Disconnects a user session
     * 
     * @return Value of success
     */
    public boolean logOffUser( )
    {
        // Closes the session given at construction and returns the DAL result unchanged.
        return DALHANDLER.UserDal_closeSession( this.sessionId );
    }

    /**
     * Reads a XML a document from specified path and imports the practice informations from it
     * 
     * @param path
     *            XML document path
     * @return Value of success
     */
    public boolean importPractice(String path)
    {
        // read document
        Document document = XMLHANDLER.readDocument( path );

        // import
        List< ? > PraxisList = XMLHANDLER.readXpathList( document, "/DMP_PRAXISDATA_ROOT/PRAXIS_LISTE/PRAXIS" );
        // Only the count of PRAXIS elements is used here; importPracticeData selects the child of
        // PRAXIS_LISTE at the same index, so the index positions of both lists must match.
        for (int PraxisDataCounter = 0; PraxisDataCounter < PraxisList.size( ); PraxisDataCounter++)
            importData( document, PraxisDataCounter );

        // The result is always false; the outcome of each practice is reported only through the
        // protocol.
        return false;
    }

    /**
     * Imports practice data from XML document
     * 
     * @param document
     *            XML document
     * @param PraxisDataCounter
     *            Current counter for search
     */
    private void importData( Document document, Integer PraxisDataCounter )
    {
        // The installation type is imported once per practice, with the whole document, before
        // that practice's data.
        importInstallationType( document );
        importPracticeData( document, PraxisDataCounter );
    }

    /**
     * Imports the installation type
     * 
     * @param document
     *            XML document
     */
    private void importInstallationType(Document document)
    {
        // A new importer is built on every call and shares this instance's XML handler.
        InstallationTypeImporter serviceImporter = new InstallationTypeImporter( this.importTool, this.DALHANDLER, XMLHANDLER );
        serviceImporter.run( document );
    }

    /**
     * Imports the head data
     * 
     * @param document
     *            XML document
     */
    private void importHeadData(Document document)
    {
        // Reached only through importSddaConnection, so head data is imported after each doctor's
        // SDDA import.
        HeadDataImporter importer = new HeadDataImporter( this.importTool, DALHANDLER );
        importer.run( document );
    }

    /**
     * Imports informations about the moduls
     * 
     * @param importTool
     *            Current import tool
     * @param document
     *            XML document
     * @return Value of success
     */
    public boolean importModulinformations( ImportTool importTool, Document document )
    {
        // isOk is never changed, so the method always returns false.
        boolean isOk = false;
        ArrayList< DaoSqlField > sqlFieldArray = null;
        Element xmlModulinformationElement = null;
        // This XPath starts at DMP_PATIENTDATA_ROOT, so it finds elements only in a document with
        // that root, not in the practice document.
        List< ? > modulInformationList = this.XMLHANDLER.readXpathList( document, "/DMP_PATIENTDATA_ROOT/DMPArt_Liste/DMPArt" );
        int dmpModul = 0;
        for (Object moduleObject : modulInformationList)
        {
            xmlModulinformationElement = ( Element ) moduleObject;
            try
            {
                // A missing DMP_ART_NUM yields "" and Integer.parseInt throws
                // NumberFormatException, which the DaoException handler does not catch, so it
                // leaves the method and ends the loop.
                dmpModul = Integer.parseInt( getText( xmlModulinformationElement, "DMP_ART_NUM" ) );
                sqlFieldArray = new ArrayList< DaoSqlField >( );
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, getText( xmlModulinformationElement, "KBV_PRUEF_NUM" ) ) );
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, getText( xmlModulinformationElement, "XSD_NAME" ) ) );
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, getText( xmlModulinformationElement, "XSD_VERSION" ) ) );
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, getText( xmlModulinformationElement, "XPM_NAME" ) ) );
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, getText( xmlModulinformationElement, "XPM_VERSION" ) ) );
                // Parameters follow the placeholder order: five strings, the current date for
                // CREATED, then the id for the WHERE clause.
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoDateCurrent, null ) );
                // The row key is the text of ModuleMapping.map for the XML module number, so the
                // number from the XML is translated to the table's id.
                sqlFieldArray.add( new DaoSqlField( DaoSqlField.ESqlType.daoString, ModuleMapping.map( dmpModul ).toString( ) ) );
                this.DAOHANDLER.updateQuery( "UPDATE ADDON_CORE.KBVMODULINFORMATIONS AS MOD SET MOD.KBVCHECKNR_DMP = ?, MOD.XML_NAME = ?, MOD.XML_VERSION = ?, MOD.XPM_NAME = ?, MOD.XPM_VERSION = ?, MOD.CREATED = ? WHERE ID_KBVMODULINFORMATIONS = ?", sqlFieldArray );

                // The update count is not checked, so success is recorded whenever no DaoException
                // is thrown, even if no row matched.
                importTool.getProtocol( ).addToProtocol( EProtocolType.SUCCESS,"PraxisData.xml", "Modulinformation Nr. " + Integer.toString( dmpModul ) + " (" + ModuleMapping.map( dmpModul ).toString( ) + ")", "Erfolgreich gespeichert!", importTool );

            }
            catch (DaoException e)
            {
                //protocol entry
                String message = "Beim speichern der Modulinformationen für das Modul " + Integer.toString( dmpModul ) + " (" + ModuleMapping.map( dmpModul ).toString( ) + ")";
                // The protocol entry names the module number, and the exception itself goes only
                // to the logger.
                importTool.getProtocol( ).addToProtocol( EProtocolType.ERROR, "PraxisData.xml", "Modulinformation Nr. " + Integer.toString( dmpModul ), message, importTool );
                //log entry
                Logger.getInstance( ).error( this, message, e );
            }
        }


        return isOk;
    }

    /**
     * Gets a text of a element
     * 
     * @param element
     *            Element which should read
     * @param name
     *            Name of the element
     * @return The text
     */
    private String getText(Element element, String name)
    {
        // getChildText gives null when the child is missing; returning "" lets callers call string
        // methods without null checks, e.g. a missing BSNR becomes "".
        String value = element.getChildText( name );
        if (value == null)
            return "";
        else
            return value;
    }

    /**
     * Imports a practice from a XML document
     * 
     * @param document
     *            XML document
     * @param PraxisDataCounter
     *            Current counter for search
     * @return Value of success
     */
    public boolean importPracticeData(Document document, Integer PraxisDataCounter)
    {
        // isOk is never changed, so this method always returns false.
        boolean isOk = false;

        // Get children
        Element root = document.getRootElement( ).getChild( "PRAXIS_LISTE" );
        // The list holds all children of PRAXIS_LISTE, and the element is picked by position.
        List< ? > rootList = root.getChildren( );
        Element model = ( Element ) rootList.get( PraxisDataCounter );

        // xml values into store element
        DtoPracticeShow store = new DtoPracticeShow( );
        store.setEmail( getText( model, "E_MAIL" ) );

        AdressSeparator seperator = new AdressSeparator( );
        StringBuilder fax = new StringBuilder( ), faxPrefix = new StringBuilder( );
        // separatePhoneNumber fills the two builders with the prefix and the number part of the
        // XML value.
        seperator.separatePhoneNumber( getText( model, "FAX" ), faxPrefix, fax );
        store.setFax( fax.toString( ) );
        store.setFaxPrefix( faxPrefix.toString( ) );
        StringBuilder phone = new StringBuilder( ), phonePrefix = new StringBuilder( );
        seperator.separatePhoneNumber( getText( model, "TELEFON" ), phonePrefix, phone );
        store.setPhone( phone.toString( ) );
        store.setPhonePrefix( phonePrefix.toString( ) );
        store.setResidence( getText( model, "PRAXISORT" ) );
        String bsnr = getText( model, "BSNR" );
        store.setNumber( bsnr );

        // save into global store
        DtoStartParameter.setSessionBSNR( bsnr );
        // The BSNR is stored globally before the save, so importLicenseData uses this practice's
        // BSNR even when the save fails.
        SaveTempData.getInstance( ).setCurrentBSNR( bsnr );

        store.setStreet( getText( model, "STRASSE" ) );
        store.setPracticeName( getText( model, "PRAXISNAME" ) );
        store.setStreetnr( getText( model, "HAUSNUMMER" ) );
        store.setZipcode( getText( model, "PLZ" ) );
        String practice = null;
        // "0" or "false" in any letter case makes the type BSNR; any other value, including a
        // missing element (""), makes it IK.
        if (getText( model, "KRANKENHAUS" ).equalsIgnoreCase( "0" ) || getText( model, "KRANKENHAUS" ).equalsIgnoreCase( "false" ))
        {
            practice = EOrganizationType.BSNR.getDescription( );
        }
        else
        {
            practice = EOrganizationType.IK.getDescription( );
            // Only for the IK type with a non-empty number, the KV area is set to the first two
            // characters, e.g. "721234567" gives "72".
            if (!store.getNumber( ).isEmpty( ))
                store.setKvarea( store.getNumber( ).substring( 0, 2 ) );
        }
        store.setPracticeType( practice );

        try
        {
            // A false result and a DalException both produce the same error entry, and processing
            // continues with the user.
            if (( DALHANDLER.PracticeDal_updatePractice( store, true, false ) ) == true)
            {
                // Create Protocol Entry
                importTool.getProtocol( ).addToProtocol( EProtocolType.SUCCESS,"PraxisData.xml", "Praxisinformationen für BSNR (" + getText( model, "BSNR" ) + ")", "Erfolgreich gespeichert!", importTool );

            }
            else
            {
                // Create Protocol Entry
                importTool.getProtocol( ).addToProtocol( EProtocolType.ERROR,"PraxisData.xml", "Praxisinformationen für BSNR (" + getText( model, "BSNR" ) + ")", "Beim Speichern der Praxisinformationen ist ein Fehler aufgetreten.", importTool );
            }
        }
        catch (DalException e)
        {
            importTool.getProtocol( ).addToProtocol( EProtocolType.ERROR,"PraxisData.xml", "Praxisinformationen für BSNR (" + getText( model, "BSNR" ) + ")", "Beim Speichern der Praxisinformationen ist ein Fehler aufgetreten.", importTool );
        }

        // create administration user
        DtoUserShow aUser = new DtoUserShow( );
        // Each practice gets a user named "Import" with an empty password.
        aUser.setUserName( "Import" );
        aUser.setPassword( "" );
        aUser.setBsnr( store.getNumber( ) );
        UpdateUserFunctions.EUserDal_userState check = DALHANDLER.UserDal_updateUser( aUser, "", true, false );

        // USER_EXISTS only links the existing user to this practice, USER_ERROR is logged, and any
        // other state needs no further step.
        switch (check) {
            case USER_EXISTS:
                // only update user id to practice
                DALHANDLER.UserDal_registerUserToPractice( aUser.getUserName( ), store.getNumber( ), true, false );
                break;

            case USER_ERROR:
                Logger.getInstance( ).error( this, "Could not update User" );
                break;

            default:
                break;
        }

        // import license
        importLicenseData( document, PraxisDataCounter );

        // medicalperson
        importMedicalperson( document, rootList, PraxisDataCounter, store.getNumber( ) );

        return isOk;
    }

    /**
     * Reads the LIZENZ child of the PRAXIS element at the given index; if it is absent, no license
     * is written.
     */
    private void importLicenseData(Document document, Integer PraxisDataCounter)
    {
        DtoLicence store = new DtoLicence( );
        Element rootCheck = document.getRootElement( ).getChild( "PRAXIS_LISTE" );
        List< ? > rootListCheck = rootCheck.getChildren( );
        Element modelCheck = ( Element ) rootListCheck.get( PraxisDataCounter );
        Element licenseCheck = modelCheck.getChild( "LIZENZ" );

        if (licenseCheck != null) {

            // xml values into store element
            store.setLicencenumber( getText( licenseCheck, "LIZENZSERIENNUMMER" ) );
            // The license state is always set to MIGRATION, whatever the XML holds.
            store.setLicencestate( ELicenseStatus.MIGRATION.getText( ) );
            store.setLicenceholder( getText( licenseCheck, "LIZENZNEHMER" ) );
            store.setLicencekey( getText( licenseCheck, "LIZENZKEY" ) );

            // LANR
            ILicenseManager licenseManager = new LicenseManager( );
            // The LANR is derived from the serial number by the license manager, and only when a
            // serial number is present.
            if (!store.getLicencenumber( ).isEmpty( ))
                store.setLanr( licenseManager.parseLanr( store.getLicencenumber( ) ) );

            // Validity
            ResourceReader labelreader = new ResourceReader( EPathManager.PATH_CLIENT_PROPERTY_GUI );
            // Validity is the text of the "UNLIMITED" entry in the client GUI properties.
            store.setValidityupto( labelreader.getValue( "UNLIMITED" ) );

            // Insert license
            store.setBsnr( DtoStartParameter.getSessionBSNR( ) );
            // The BSNR comes from the session value set in importPracticeData, and the DAL result
            // is ignored.
            DALHANDLER.SystemDal_updateLicence( store, true, false );
        }
    }

	/**
	 * rootListCheck must be the children of PRAXIS_LISTE; the doctors are read from the ARZTLISTE
	 * child of the element at PraxisDataCounter.
	 */
	public boolean importMedicalperson(Document document,
			List<?> rootListCheck, Integer PraxisDataCounter, String bsnr) {
		boolean isOk = false;
		DtoDoctorShow store = null;

		// Get children
		Element root = document.getRootElement().getChild("PRAXIS_LISTE");

		Element model = (Element) rootListCheck.get(PraxisDataCounter);
		root = model.getChild("ARZTLISTE");
		List<?> rootList = root.getChildren();

		// store default doctor globally: the first doctor of the list
		SaveTempData.getInstance().setDefaultDoctor(rootList.isEmpty() ? "" : getText((Element) rootList.get(0), "LANR"));

		for (Object doctorObject : rootList) {
			model = (Element) doctorObject;
			String lanr = "";

			// store is created before any call that can throw DaoException, so the catch block can
			// read its names.
			try {
				// xml values into store element Save all Doctor
				store = new DtoDoctorShow();
				lanr = this.getText(model, "LANR");

				store.setToken(getText(model, "ID"));
				store.setLastname(getText(model, "NAME"));
				store.setFirstname(getText(model, "VORNAME"));
				store.setAdditonalname(getText(model, "NAMEZUSATZ"));
				store.setTitle(getText(model, "TITEL"));
				store.setPhysicianIdAis(getText(model, "PHYSICIAN_ID"));

				// create doctor if not existing
				createDoctorIfNotExisting(bsnr, store, lanr);

				// prepare doctor store
				String primaryKey = DAOHANDLER.findPrimaryKeyByField("LANR",
						"LANR", lanr);
				String doctorKey = DAOHANDLER.findFieldByPrimaryKey(primaryKey,
						"LANR", "ID_MEDICALPERSON");
				SaveTempData.getInstance().getDoctor().put(lanr, doctorKey);
				// Store physician id to lanr mapping
				SaveTempData.getInstance().getPhysicianIdLanrMapping()
						.put(store.getPhysicianIdAis(), lanr);

				// protocol entry
				importTool.getProtocol().addToProtocol(
								EProtocolType.SUCCESS,"PraxisData.xml",
								"Arztinformationen für LANR (" + lanr + ")",
								store.getLastname()
										+ ", " + store.getFirstname()+ " erfolgreich gespeichert! ",
								importTool);
			} catch (DaoException e) {
				// JDBC update fails, so create protocol entry
				importTool
						.getProtocol()
						.addToProtocol(
								EProtocolType.ERROR,"PracticeData.xml",
								"Arzt - " + store.getFirstname() + " "
										+ store.getLastname(),
								"Beim anlegen dieses Arztes ist ein Fehler aufgetreten.",
								importTool);
			}
			
			// Import the SDDA connections afterwards
			importSddaConnection(document);
		}

		return isOk;
	}

	private void createDoctorIfNotExisting(String bsnr, DtoDoctorShow store,
			String lanr) {
		// store physician id for the session
		DtoStartParameter.setPhysicianID(store.getPhysicianIdAis());

		// set lanr
		store.getLanrs().add(lanr);

		// If doctor does not exist, create his
		String medicalpersonId = DALHANDLER.DoctorDal_findMedicalpersonId(
				lanr, bsnr);
		// medicalperson does not exist, create him
		if (medicalpersonId == null || medicalpersonId.isEmpty()) {
			DALHANDLER.DoctorDal_updateMedicalperson(store, true, false, true);
		}
	}

    /**
     * Imports the SDDA connections
     * 
     * @param document
     *            XML document
     */
    public void importSddaConnection(Document document)
    {
        // The session id must be set before run, which is why it is passed to the new importer
        // first.
        SddaImporter importer = new SddaImporter( this.importTool, this.DALHANDLER );
        importer.setSessionId( this.sessionId );
        importer.run( document );
        importHeadData( document );
    }

    /**
     * Imports cost units out of document
     * 
     * @param document
     *            XML document
     * @return Value of success
     */
    public boolean importCostUnit(Document document)
    {
        // isOk is never changed, so the method always returns false.
        boolean isOk = false;
        DtoKbvInsuranceShow dtoKbvIncuranceShow = null;
        ResultSet resultSet=null;

        /** prepared statement fields for database access **/
        ArrayList< DaoSqlField > sqlFieldArray = null;

				Element XmlIncuranceElement = null;
				// Reads the temporary cost-unit entries, each of which is checked and, if missing,
				// stored.
				List<?> incuranceList = this.XMLHANDLER.readXpathList(document,
						"/DMP_PATIENTDATA_ROOT/KTStamm_temp_Liste/KTStamm_temp");
				String incuranceName = "";
				String ik = "";
				for (Object incuranceObject : incuranceList) {
					XmlIncuranceElement = (Element) incuranceObject;
					try {
						incuranceName = this.getText(XmlIncuranceElement,
								"KassennameDruck");
						ik = this.getText(XmlIncuranceElement, "IK");
						sqlFieldArray = new ArrayList<DaoSqlField>();
						// Parameters are the IK and then VKNR, bound to IK.ID_IK and
						// COS.ID_COSTUNIT, so a row exists only when an IK row with that value
						// points to a cost unit whose id equals the VKNR.
						sqlFieldArray.add(new DaoSqlField(
								DaoSqlField.ESqlType.daoString, ik));
						sqlFieldArray.add(new DaoSqlField(
								DaoSqlField.ESqlType.daoString, this.getText(
										XmlIncuranceElement, "VKNR")));
						resultSet = this.DAOHANDLER
								.getQuery(
										"SELECT COS.ID_COSTUNIT FROM ADDON_CORE.COSTUNIT AS COS "
												+ "INNER JOIN ADDON_CORE.IK AS IK ON COS.ID_COSTUNIT = IK.ID_COSTUNIT AND IK.ID_IK = ? AND COS.ID_COSTUNIT = ?",
										sqlFieldArray);

						// With no matching row, the entry is built from the XML and stored; with a
						// row, only a warning is recorded that the cost unit already exists.
						if (!resultSet.next()) {
							dtoKbvIncuranceShow = new DtoKbvInsuranceShow();
							dtoKbvIncuranceShow.setIk(this.getText(XmlIncuranceElement,
									"IK"));
							dtoKbvIncuranceShow.setVknr(this.getText(XmlIncuranceElement,
									"VKNR"));
							dtoKbvIncuranceShow.setName(this.getText(XmlIncuranceElement,
									"KassennameDruck"));
							// The cost-unit group is taken from F2018 and the kind from KZ.
							dtoKbvIncuranceShow.setCostUnitGroup(this.getText(XmlIncuranceElement, "F2018"));
              dtoKbvIncuranceShow.setKind(this.getText(XmlIncuranceElement, "KZ"));
							if (this.DALHANDLER
									.KbvDal_updateIncurance(dtoKbvIncuranceShow)) {

								this.importTool
										.getProtocol()
										.addToProtocol(
												EProtocolType.SUCCESS,
												"PraxisData.xml",
												"Speichern der TEMP Krankenkasse - "
														+ incuranceName,
												"Die temporär angelegte Krankenkasse ("
														+ incuranceName
														+ ") IK: (" + ik
														+ ") konnte erfolgreich gepeichert werden!",
												this.importTool);
							} else {
								this.importTool
										.getProtocol()
										.addToProtocol(
												EProtocolType.ERROR,
												"PraxisData.xml",
												"Speichern der TEMP Krankenkasse - "
														+ incuranceName,
												"Die temporär angelegte Krankenkasse ("
														+ incuranceName
														+ ") IK: (" + ik
														+ ") konnte nicht ins aktuelle Krankenkassenverzeichnis übernommen werden.",
												this.importTool);
							}
						} else {
							this.importTool
									.getProtocol()
									.addToProtocol(
											EProtocolType.WARNING, 
											"PraxisData.xml",
											"Speichern der TEMP Krankenkasse - "
													+ incuranceName,
											"Die temporär angelegte Krankenkasse ("
													+ incuranceName
													+ ") IK: ("
													+ ik
													+ ") ist bereits durch ein KBV Quartalsupdate im aktuellen Krankenkassenverzeichnis enthalten.",
											this.importTool);

						}
            // Releases the result set once the entry has been handled.
            disposeResultSet( resultSet );

					} catch (Exception e) {
						this.importTool
								.getProtocol()
								.addToProtocol(
										EProtocolType.ERROR, 
										"PraxisData.xml",
										"Speichern der TEMP Krankenkasse - "
												+ incuranceName,
										"Die temporär angelegte Krankenkasse ("
												+ incuranceName + ") IK: ("
												+ ik
												+ ") konnte nicht ins aktuelle Krankenkassenverzeichnis übernommen werden.",
										this.importTool);
					}
          finally
          {
            // Also runs when an exception skipped the release above, so a failing entry's result
            // set is released as well.
            disposeResultSet( resultSet );
          }
				}
        // The outcome of each entry is reported only through the protocol.
        return isOk;
    }

}
