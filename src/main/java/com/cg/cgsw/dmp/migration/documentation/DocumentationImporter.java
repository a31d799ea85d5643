/*
 * Imports DMP documentation XML files, one file per patient, through the DAL handler, and writes
 * the outcome of each entry to the import tool's protocol. importDocumentation lists the files
 * whose names start with a digit. For each file it maps the file name to a patient, reads the
 * document, checks its case numbers against those already held for the patient, and walks its
 * Document_Liste entries. Each entry's header state, physician number and document number go into
 * fields that the import methods, XPath getters and protocol writers all read, so these must be
 * set before an entry is imported. An entry is imported as external documentation first and, if a
 * NullPointerException escapes, as V4 documentation; both paths fill one record through module
 * parsers, set case number and recall bounds, then update and archive it.
 */
package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.PatientModuleCaseNumbers;
import com.cg.cgsw.dmp.migration.SaveTempData;
import com.cg.cgsw.dmp.migration.XMLCaseNumberHelper;
import com.cg.cgsw.dmp.migration.documentation.ab.ABDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.bk.BKDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.copd.COPDDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.dm1.DM1DocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.dm2.DM2DocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.khk.KHKDocumentationParser;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.utilities.date.Quarter;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * One instance keeps per-file and per-entry state in its fields, so it handles one file at a time
 * and that file's entries one after another.
 */
public class DocumentationImporter extends CommonFunctions implements XMLConstants
{
    /**
     * Running count of imported entries over every file this instance handles. It is incremented
     * before use, so the first document number is 1. It is never reset, so importDocumentation
     * returns the total so far.
     */
    private int countDocumentenNumber = 0;
    /**
     * Namespace for the direct getChild lookups on header elements; the XPath getters pass the
     * same URI as a string, bound to the prefix def.
     */
    private final Namespace def = Namespace.getNamespace( "urn::hl7-org/cda" );
    protected final Namespace sciphox = Namespace.getNamespace( "urn::sciphox-org/sciphox" );
    /**
     * The parsed file now being imported; the XPath getters and DocumentationState read it, and
     * its content is removed once all its entries are done.
     */
    private Document document = null;
    /**
     * Patient id cut from the file name, used as the key into SaveTempData's case number map;
     * dmpInternalpatientId is what the patient map gives for it, and records are created for that
     * value.
     */
    private String aisInternalPatientId = null;
    private String dmpInternalpatientId = null;
    private String xmlFileName = null;
    /**
     * Millisecond timestamp of the last elapsed-time report; set when importDocumentation starts
     * and again at every hundredth document.
     */
    long lastTime = 0;
    /**
     * Physician number of the current entry, or the default doctor when it is missing or unknown;
     * passed to both record creation calls.
     */
    private String lanr = null;
    /**
     * String form of countDocumentenNumber for the current entry; protocol lines and record
     * creation use it.
     */
    private String currentDocumentNumber = null;
    /**
     * Header state of the current entry, replaced by readState for every entry; the import methods
     * and the module parsers read it.
     */
    private DocumentationState documentationState = null;
    /** The record the external import of the current entry created; the V4 fallback goes on with it. */
    private DtoDocumentation externalDocumentation = null;
    /**
     * Module number to case number for the current file, filled by readDmpCaseNumberV4 and read by
     * setCaseNumber.
     */
    private Map< Integer, String > caseNumberCollection = new HashMap<>();
    /**
     * Inactive modules of the current file, handed to the model after the file's entries are
     * processed.
     */
    private Collection< EnrolledModule > inactiveModuleCollection = new ArrayList<>();

    /**
     * Creates and updates the records; the model receives the same handler.
     */
    private final IDalHandler DALHANDLER;
    /**
     * Extracts the per-module case numbers and inactive modules from a parsed document.
     */
    private final XMLCaseNumberHelper xmlHelper = new XMLCaseNumberHelper();
    private String sessionId = "";
    /**
     * Picks the longer explanation in setProtocolError.
     */
    private boolean errorNoEd = false;
    /**
     * Built in the constructor with the same session, archive path and handler; it marks modules
     * inactive and archives the XML of each saved record.
     */
    private DocumentationImporterModel model = null;

    /**
     * Formats the wall-clock time shown in success messages.
     */
    DateFormat dateFormat = new SimpleDateFormat( "HH:mm:ss" );

    public DocumentationImporter( String sessionId, String archivePath, IDalHandler DALHANDLER )
    {
        this.sessionId = sessionId;
        this.DALHANDLER = DALHANDLER;

        model = new DocumentationImporterModel( sessionId, archivePath, DALHANDLER );
    }

    public void setDocumentationPath( String rootPath, ImportTool importTool )
    {
        // Only counts the matching files and hands the count to the tool; rootPath is not stored,
        // so importDocumentation needs the path again.
        importTool.setImportDocumentationCount( getDocumentationFiles( rootPath ).length );
    }

    private File[] getDocumentationFiles( String rootPath )
    {
        File path = new File( rootPath );

        // File.listFiles returns null when the path is not a readable directory, so rootPath must
        // name an existing folder; File does not specify the order of the returned files.
        File[] doc = path.listFiles( new FilenameFilter()
        {
            @Override
            public boolean accept( File dir, String name )
            {
                // Keeps only names whose first character is a digit from 0 to 9; every other file
                // in the folder is ignored.
                if ( name.startsWith( "0" ) || name.startsWith( "1" ) || name.startsWith( "2" ) || name.startsWith( "3" )
                    || name.startsWith( "4" ) || name.startsWith( "5" ) || name.startsWith( "6" ) || name.startsWith( "7" )
                    || name.startsWith( "8" ) || name.startsWith( "9" ) )
                    return true;
                else
                    return false;
            }
        } );

        return doc;
    }

    /**
     * Imports the matching files in listing order and updates the tool's counter and timing after
     * each file.
     */
    public int importDocumentation( String documentationPath, String archivePath, ImportTool importTool ) throws IllegalStateException
    {
        // Starts the clock for the first elapsed-time report in setProtocolSuccess.
        lastTime = (new Date()).getTime();

        File[] xmlFiles = getDocumentationFiles( documentationPath );

        for ( File file : xmlFiles )
        {
            // The boolean result is ignored, so a file without a known patient is only protocolled
            // and the loop goes on. An IllegalStateException from a case number mismatch leaves
            // this loop and ends the whole import.
            importDocumentationData( file.getPath(), importTool );
            importTool.countAndCalculateTime();
        }

        return countDocumentenNumber;
    }

    /**
     * Returns false only when no patient matches the file name; other failures are logged, and the
     * method still returns true.
     */
    private boolean importDocumentationData( String xmlPath, ImportTool importTool ) throws IllegalStateException
    {
        Logger.getInstance().debug( this, "Start import XML: " + xmlPath );
        // Sets both patient ids and xmlFileName from the path; when this fails, no other step runs
        // for the file, including the inactive-module update.
        if ( !setDmp4PatientId( xmlPath, importTool ) )
        {
            return false;
        }

        // Cleared first so that a failed read does not leave the previous file's document for the
        // getters.
        document = null;

        try
        {
            document = XMLHANDLER.readDocument( xmlPath );
            // Must run before the comparison below, because it replaces caseNumberCollection and
            // inactiveModuleCollection with this file's values.
            readDmpCaseNumberV4();

            // get Patient from TempLists in SaveTempData

            PatientModuleCaseNumbers patientModuleCaseNumbersFromPatientXML = SaveTempData.getInstance()
                .getPatientModuleCaseNumbersMap().get( this.aisInternalPatientId );
            // If SaveTempData has no entry for this patient, this line throws a
            // NullPointerException. The general catch below only logs it, so none of the file's
            // entries are imported.
            Map< Integer, String > caseNumberCollectionFromPatientXML = patientModuleCaseNumbersFromPatientXML.caseNumberCollection();

            // Map.equals compares key-value pairs, so a module present on only one side, or a
            // different case number for the same module, counts as a mismatch.
            if ( !caseNumberCollection.equals( caseNumberCollectionFromPatientXML ) )
            {
                String errorMessage = String.format(
                    "Die Fallnummern in PatientData.xml stimmen nicht mit den Fallnummern in %1$s \u00fcberein", xmlPath );

                setProtocolWarning( errorMessage, importTool );

                throw new IllegalStateException( errorMessage );
            }

            Element rootElement = document.getRootElement();

            // Each Document_Liste child is one documentation entry; the list order gives the
            // 1-based positions the XPath getters select.
            List< ? > list = rootElement.getChildren( "Document_Liste", null );

            readDocumentationData( xmlPath, importTool, list );

            document.removeContent();
        }
        // case number mismatches abort the whole import
        catch ( IllegalStateException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            // Any other failure, such as a read error or an exception that is not a
            // NullPointerException from an entry, is logged, and the remaining entries of the file
            // are skipped.
            Logger.getInstance().warn( this,
                "Es gab ein Problem bei der Migration der Datei " + countDocumentenNumber + ".xml." + e );
        }
        // Runs for every file whose patient was found, also after a logged failure; only the
        // mismatch exception skips it.
        model.setModulesInactive( dmpInternalpatientId, inactiveModuleCollection );

        return true;
    }

    /**
     * Handles the entries of one file in document order, using the document, ids and case numbers
     * set for that file.
     */
    private void readDocumentationData( String xmlPath, ImportTool importTool, List< ? > list )
    {
        int counter = 0;
        for ( Object object : list )
        {
            // The counter must stay equal to the element's 1-based position in Document_Liste,
            // because every XPath lookup uses it as an index, also when an entry fails.
            counter++;
            try
            {
                final Element element = (Element)object;
                // Only NullPointerException is caught per entry. Any other exception thrown here
                // or later leaves the loop and ends the file in importDocumentationData.
                documentationState = readState( counter, importTool );
                // Skip "VD_NE" => this document is the "Nacherfassung"
                if ( documentationState.getType().equals( "VD_NE" ) )
                {
                    importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.INFO,
                        xmlFileName + ".xml", "VD_NE wird \u00fcberlesen", "VD_NE", importTool );
                    // Skipped entries do not advance countDocumentenNumber, so document numbers
                    // count only the entries that are imported.
                    continue;
                }
                // Must run before either import, because both pass lanr to record creation.
                readLANR( importTool, counter );
                // start DocumentNr with 1
                countDocumentenNumber++;
                currentDocumentNumber = String.valueOf( countDocumentenNumber );
                // The external import is tried first. A NullPointerException escaping it makes
                // the same element go through the V4 import, which continues with the record the
                // external import already created. NullPointerExceptions raised while creating
                // the DTO are caught inside and only return false, so they cause a protocol error
                // and no fallback.
                externalDocumentation = null;
                // externalDocumentation was reset just above, so the fallback never reuses a
                // record created for an earlier entry.
                try
                {
                    readExternalDocumentation( importTool, element );
                }
                catch ( NullPointerException e )
                {
                    readV4Documentation( importTool, element );
                }
            }
            catch ( NullPointerException e )
            {
                // Logs the failure, adds a warning with its message, and continues with the next
                // position.
                Logger.getInstance().error( this,
                    "Found an unexpected null object in the xml " + xmlPath, e );
                setProtocolWarning( "Found an unexpected null object in the xml " + xmlPath + " "
                    + e.getMessage(), importTool );
            }
        }
    }

    private void readV4Documentation( ImportTool importTool, final Element element )
    {
        // Writes one protocol line for the entry, success or error, depending on the import
        // result.
        if ( importV4Documentation( element, importTool ) )
        {
            setProtocolSuccess( importTool );
        }
        else
        {
            setProtocolError( importTool );
        }
    }

    private void readExternalDocumentation( ImportTool importTool, final Element element )
    {
        // Writes success or error for the external import; the fallback only runs when a
        // NullPointerException escapes this call, not on a false result.
        if ( importExternalDocumentation( element, importTool ) )
        {
            setProtocolSuccess( importTool );
        }
        else
        {
            setProtocolError( importTool );
        }
    }

    private void readLANR(ImportTool importTool, int counter )
    {
        // Reset so the previous entry's number never carries over.
        lanr = null;
        try
        {
            lanr = getLANR( counter );
            // A number that SaveTempData does not know as a doctor is replaced by the default
            // doctor, with a warning.
            if(SaveTempData.getInstance().getDoctor().get(lanr) == null) {
                setProtocolWarning( "Der behandelnde Arzt wurde nicht gefunden, um den Datensatz speichern zu k\u00f6nnen wurde der erste Praxisinhaber als Behandler ausgew\u00e4hlt", importTool );
                lanr = SaveTempData.getInstance().getDefaultDoctor();
            }
        }
        catch ( Exception e )
        {
            // If getLANR throws, lanr is still null and falls back to the default doctor.
            if ( lanr == null || lanr.equals( "" ) )
            {
                lanr = SaveTempData.getInstance().getDefaultDoctor();
            }
        }
    }

    private boolean setDmp4PatientId( String xmlPath, ImportTool importTool )
    {
        String fileName = "";
        // 46 is the character code of '.', so this cuts off the file extension. For example,
        // "/in/12345.xml" gives fileName "/in/12345" and the patient id "12345".
        int pos = xmlPath.lastIndexOf( 46 );

        // Objects.requireNonNull below turns a file name unknown to SaveTempData's patient map
        // into the NullPointerException handled by the catch, which protocols an error and returns
        // false. The path must contain a dot: with pos at -1, substring throws
        // StringIndexOutOfBoundsException, which this catch does not handle.
        try
        {
            fileName = xmlPath.substring( 0, pos );
            // The platform separator ends the folder part. Without one, lastIndexOf returns -1
            // and the whole fileName is used as the id.
            dmpInternalpatientId = Objects.requireNonNull( SaveTempData.getInstance().getPatient()
                .get( fileName.substring( fileName.lastIndexOf( File.separator ) + 1 ) ) );
            // Set only after the lookup succeeds, so on failure the previous file's value stays.
            aisInternalPatientId = fileName.substring( fileName.lastIndexOf( File.separator ) + 1 );
        }
        catch ( NullPointerException e )
        {
            Logger.getInstance().debug( this,
                "Patient with the ID " + fileName + " doesn't exist" );

            importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.ERROR,
                fileName.substring( fileName.lastIndexOf( File.separator ) + 1 ) + ".xml",
                "Dokumentation: " + "Kein Patient gefunden!",
                "Zu der angegebenen Dokumentation wurde kein Patient mit der ID ("
                    + fileName.substring( fileName.lastIndexOf( File.separator ) + 1 ) + ") gefunden.", importTool );

            return false;
        }

        // get xml-filename (no path!)
        try
        {
            // Same value as aisInternalPatientId; protocol lines append ".xml" to it.
            xmlFileName = fileName.substring( fileName.lastIndexOf( File.separator ) + 1 );
        }
        catch ( Exception e )
        {
            Logger.getInstance().error( this, "Could not split xmlFileName: " + xmlFileName );
            xmlFileName = " - error - ";
        }
        return true;
    }

    private String readState( int counter )
    {
        return ((Attribute)XMLHANDLER
            .readXpathElement(
                document,
                "/def:levelone/def:Document_Liste[" + counter
                    + "]/def:clinical_document_header/def:document_status/@V", "urn::hl7-org/cda",
                new String[]
                    { "def" } )).getValue();
    }

    private String getLANR( int counter )
    {
        // Reads the EX attribute of the provider id whose RT is LANR. If the lookup yields null,
        // getValue throws, and readLANR falls back to the default doctor.
        return ((Attribute)XMLHANDLER
            .readXpathElement(
                document,
                "/def:levelone/def:Document_Liste[" + counter
                    + "]/def:clinical_document_header/def:provider/def:person/def:id[@RT=\"LANR\"]/@EX",
                "urn::hl7-org/cda", new String[]
                    { "def" } )).getValue();
    }

    private String getDispatchedDate( Element element )
    {
        // JDOM's getChild returns null for a missing element, so a missing header or versand_dttm
        // throws a NullPointerException, while a missing V attribute returns null;
        // readHeadInformations handles both cases.
        return element.getChild( "clinical_document_header", def ).getChild( "versand_dttm", def )
            .getAttributeValue( "V" );
    }

    String getRecallDate( Element element )
    {
        // Reads dmp_dokuplan/@V under the header; throws NullPointerException if either element is
        // missing.
        return element.getChild( "clinical_document_header", def ).getChild( "dmp_dokuplan", def )
            .getAttributeValue( "V" );
    }

    private String getCreatedDate( Element element )
    {
        // A missing header or origination_dttm element throws NullPointerException; a missing V
        // attribute gives null, and the replace below then throws as well.
        String createDate = element.getChild( "clinical_document_header", def )
            .getChild( "origination_dttm", def ).getAttributeValue( "V" );
        // Creation Datum ist im Format yyyy-MM-dd
        // Bindestriche werden durch Punkte ersetzt
        createDate = createDate.replace( "-", "." );
        return createDate;
    }

    // delegates to getCreatedDate()
    private String getCreateDate( Element element )
    {
        return getCreatedDate( element );
    }
    
    private String getSignedDate( Element element ){
    	// Same conversion as getCreatedDate, but from service_tmr: yyyy-MM-dd becomes yyyy.MM.dd.
    	// readDocumentationEnd stores the same attribute without converting it.
    	String signedDate = element.getChild( "clinical_document_header", def )
    			.getChild( "service_tmr", def ).getAttributeValue( "V" );
        signedDate = signedDate.replace( "-", "." );

        return signedDate;
    }

    private boolean importV4Documentation( final Element element, ImportTool importTool )
    {
        boolean isOk = false;
        final DtoDocumentation dtoDocumentation;

        try
        {
            // The record creation call receives a map with a single entry, keyed by the header's
            // module number.
            final DtoDocumentationModul dtoDocumentationModul = new DtoDocumentationModul( Integer.toString( documentationState.getDmpModul() ),
		                documentationState.getType(),
				documentationState.getState(),
				documentationState.getSdda() );
            final HashMap<Integer, DtoDocumentationModul> map = new HashMap<>();
            map.put( documentationState.getDmpModul(), dtoDocumentationModul );

            try
            {
                // A missing header throws here, outside the inner catch, so the outer catch logs
                // the error and returns false.
                String createDate = getCreateDate( element );
                if(createDate == null) createDate = "";
                String signedDate = getSignedDate( element );
                if(signedDate == null) signedDate = "";
                	
                try
                {
                    // Reuses the record the external import created for this entry instead of
                    // creating a second one; creation receives the signed date in yyyy.MM.dd form.
                    dtoDocumentation = externalDocumentation != null ? externalDocumentation : DALHANDLER
			    .DocumentationDal_createDocumentationV4( dmpInternalpatientId,
					    lanr,
					    map,
					    signedDate,
					    currentDocumentNumber );
                }
                catch ( NullPointerException e )
                {
                    Logger.getInstance().error( this, "", e );
                    return false;
                }
            }
            catch ( Exception e )
            {
                Logger.getInstance().error( this, "error in importV4Documentation(), File: "
                    + xmlFileName + ".xml Dokumentnumber: " + currentDocumentNumber, e );
                return false;
            }
            // head informations
            readHeadInformations( element, documentationState.getDmpModul(), dtoDocumentation, importTool );

            // One parser per module that the record lists, each filling the record from the same
            // element; a module with no case in the switch leaves parser null and is skipped.
            for ( EDmpModule modul : dtoDocumentation.getDocumentModulesEnum() )
            {
                DocumentationParser parser = null;

                switch ( modul )
                {
                case AB:
                    parser = new ABDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case BK:
                    parser = new BKDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case COPD:
                    parser = new COPDDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case DM1:
                    parser = new DM1DocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case DM2:
                    parser = new DM2DocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case KHK:
                    parser = new KHKDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                }

                if ( parser != null )
                {
                    parser.parse();
                }
            }

            // Must come before setInternalRecallBounds, which reads the signature set here.
            readDocumentationEnd( element, dtoDocumentation );

            readDispatchAndXmlFile( element, dtoDocumentation );
            // Takes the case numbers of the current file that readDmpCaseNumberV4 collected.
            setCaseNumber( dtoDocumentation );
            setInternalRecallBounds( dtoDocumentation );

            // Saved with the tag "V4". A DalException or IOException from the steps in this try is
            // logged, and the entry counts as failed.
            DALHANDLER.DocumentationDal_updateDocumentationImportV4( dtoDocumentation,
                dtoDocumentation.getDocumentModulesEnum(), "V4", true, false );

		model.saveDocumentationXml(dtoDocumentation, importTool); 
		
            isOk = true;
        }
        catch ( DalException e )
        {
            Logger.getInstance().error( this, "error in importV4Documentation()", e );
        }
        catch ( IOException e )
        {
            Logger.getInstance().error( this, "IO error in importV4Documentation()", e );
        }

        return isOk;
    }

    private boolean importExternalDocumentation( final Element element, ImportTool importTool )
    {
        boolean isOk = false;
        final DtoDocumentation dtoDocumentation;

        try
        {
            // Same single-module map as in the V4 import.
            final DtoDocumentationModul dtoDocumentationModul = new DtoDocumentationModul( Integer.toString( documentationState.getDmpModul() ),
                documentationState.getType(),
                documentationState.getState(),
                documentationState.getSdda() );

            final HashMap<Integer, DtoDocumentationModul> map = new HashMap<>();
            map.put( documentationState.getDmpModul(), dtoDocumentationModul );

            try
            {
                String createDate = getCreateDate( element );
                if(createDate == null) createDate = "";
                
                String signedDate = getSignedDate( element );
                if(signedDate == null) signedDate = "";
                
                try
                {
                	// The BSNR is the RT attribute of the header's first id child. A missing
                	// header, id or RT throws a NullPointerException, which is caught below, so
                	// the entry fails without the V4 fallback.
                	Element bsnrElement =  element.getChild( "clinical_document_header", def );
				bsnrElement = bsnrElement.getChild( "id", def );
				Attribute bsnrAttribute = bsnrElement.getAttribute("RT");
				String bsnr = bsnrAttribute.getValue();
				
                    dtoDocumentation = DALHANDLER.DocumentationDal_createExternalDocumentation( dmpInternalpatientId,
                        lanr,
                        map,
                        signedDate,
                        currentDocumentNumber, bsnr );
                    // Kept so that, if a later step throws a NullPointerException, the V4 fallback
                    // updates this record instead of creating a new one.
                    externalDocumentation = dtoDocumentation;
                }
                catch ( NullPointerException e )
                {
                    Logger.getInstance().error( this, "", e );
                    return false;
                }
            }
            catch ( Exception e )
            {
                Logger.getInstance().error( this, "error in importExternalDocumentation(), File: " + xmlFileName + ".xml Dokumentnumber: "
                    + currentDocumentNumber, e );
                return false;
            }

            // head informations
            readHeadInformations( element, documentationState.getDmpModul(), dtoDocumentation, importTool );

            // Same per-module parsing as the V4 import. A NullPointerException from here on leaves
            // the method and starts the fallback with externalDocumentation.
            for ( EDmpModule modul : dtoDocumentation.getDocumentModulesEnum() )
            {
                DocumentationParser parser = null;

                switch ( modul )
                {
                case AB:
                    parser = new ABDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case BK:
                    parser = new BKDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case COPD:
                    parser = new COPDDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case DM1:
                    parser = new DM1DocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case DM2:
                    parser = new DM2DocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                case KHK:
                    parser = new KHKDocumentationParser( element, dtoDocumentation, documentationState );
                    break;
                }

                if ( parser != null )
                {
                    parser.parse();
                }
            }

            readDocumentationEnd( element, dtoDocumentation );
            // Only the external import sets the year and quarter.
            readDocumentationYearAndQuarter( element, dtoDocumentation );
            readDispatchAndXmlFile( element, dtoDocumentation );
            setCaseNumber( dtoDocumentation );
            setInternalRecallBounds( dtoDocumentation );
            
            
            //if the saved LanrPhysicianMapping does not have an corresponding LANR to our lanr, dont save the physician id
            if(! physicianIdFitsToLanr( documentationState.getPhysicianID(), dtoDocumentation.getAdminData().getLanr() ) ){
                // A physician id with no saved number, or a saved number that differs from the
                // record's LANR, is cleared before the update.
                documentationState.setPhysicianID( null );
            }

            // Tagged "V5" and given the physician id, which may be null after the check above.
            DALHANDLER.DocumentationDal_updateExternalDocumentationImport( dtoDocumentation,
                dtoDocumentation.getDocumentModulesEnum(), "V5", true, false, documentationState.getPhysicianID() );

		model.saveDocumentationXml(dtoDocumentation, importTool); 

            isOk = true;
        }
        catch ( DalException e )
        {
            Logger.getInstance().error( this, "error in importExternalDocumentation()", e );
        }
        catch ( IOException e )
        {
            Logger.getInstance().error( this, "IO error in importExternalDocumentation()", e );
        }

        return isOk;
    }

    private boolean physicianIdFitsToLanr( String physicianId, String lanr ){
        // Returns true only when the mapping holds a number for the id and that number equals
        // lanr; a missing mapping gives false.
        String savedLanr = SaveTempData.getInstance().getPhysicianIdLanrMapping().get( physicianId );
        return savedLanr != null && savedLanr.equals( lanr );
    }

    /**
     * Read out the state of the actual document
     *
     * @param counter
     *            position of the Document_Liste entry in the xml
     * @param importTool
     *            receives the protocol informations
     * @return DocumentationState
     */
    private DocumentationState readState( int counter, ImportTool importTool )
    {
        // An entry counts as Nacherfassung if any of three header values says so: dmp_status equal
        // to "Nacherfassung", dmp_nacherfassung equal to "NACHERFASSUNG", or document_beschr equal
        // to "Nacherfassung". The comparisons are case-sensitive. Once one value matches, the
        // later value tests are skipped, but every attribute is still read.
        boolean isVD_NE = false;

        Attribute vd_ne1 = getVD_ne1( counter );
        if ( isVD_NE == false && vd_ne1 != null && vd_ne1.getValue().equals( "Nacherfassung" ) )
        {
            isVD_NE = true;
        }
        Attribute vd_ne2 = getVD_ne2( counter );
        if ( isVD_NE == false && vd_ne2 != null && vd_ne2.getValue().equals( "NACHERFASSUNG" ) )
        {
            isVD_NE = true;
        }
        Attribute vd_ne3 = getVD_ne3( counter );
        if ( isVD_NE == false && vd_ne3 != null && vd_ne3.getValue().equals( "Nacherfassung" ) )
        {
            isVD_NE = true;
        }

        // Type, dmp_status, data center id and dmp_modul_pnp are passed as Attribute objects, not
        // as strings.
        return new DocumentationState( this.getAttributeType( counter ),
            this.getAttributeState( counter ), this.getAttributeSdda( counter ), this.getBK_PNP( counter ), isVD_NE,
            importTool, xmlFileName, currentDocumentNumber, document );
    }

    private Attribute getAttributeSdda( int counter )
    {
        // Each getter below builds the same kind of path: counter selects the entry in
        // Document_Liste, and the prefix def is bound to the hl7 namespace URI.
        return (Attribute)XMLHANDLER
            .readXpathElement(
                document,
                "/def:levelone/def:Document_Liste[" + counter
                    + "]/def:clinical_document_header/def:dmp_datenstelle_id/@V", "urn::hl7-org/cda",
                new String[]
                    { "def" } );
    }

    private Attribute getAttributeState( int counter )
    {
        return (Attribute)XMLHANDLER.readXpathElement( document, "/def:levelone/def:Document_Liste[" + counter
            + "]/def:clinical_document_header/def:dmp_status/@V", "urn::hl7-org/cda", new String[]
            { "def" } );
    }

    private Attribute getAttributeType( int counter )
    {
        return (Attribute)XMLHANDLER.readXpathElement( document, "/def:levelone/def:Document_Liste[" + counter
            + "]/def:clinical_document_header/def:document_type_cd/@V", "urn::hl7-org/cda", new String[]
            { "def" } );
    }

    private Attribute getBK_PNP( int counter )
    {
        return (Attribute)XMLHANDLER.readXpathElement( document,
            "/def:levelone/def:Document_Liste[" + counter
                + "]/def:clinical_document_header/def:dmp_modul_pnp/@V", "urn::hl7-org/cda",
            new String[]
                { "def" } );
    }

    private Attribute getVD_ne3( int counter )
    {
        return (Attribute)XMLHANDLER.readXpathElement( document,
            "/def:levelone/def:Document_Liste[" + counter
                + "]/def:clinical_document_header/def:document_beschr/@V", "urn::hl7-org/cda",
            new String[]
                { "def" } );
    }

    private Attribute getVD_ne2( int counter )
    {
        return (Attribute)XMLHANDLER.readXpathElement( document,
            "/def:levelone/def:Document_Liste[" + counter
                + "]/def:clinical_document_header/def:dmp_nacherfassung/@V", "urn::hl7-org/cda",
            new String[]
                { "def" } );
    }

    private Attribute getVD_ne1( int counter )
    {
        // Reuses dmp_status, so the first Nacherfassung check looks at the same value the state
        // carries.
        return getAttributeState( counter );
    }

    private void readHeadInformations( Element element, int dmpModul, DtoDocumentation dtoDocumentation, ImportTool importTool )
    {
        // A missing header, version_nbr or origination_dttm throws here, and parseInt throws
        // NumberFormatException on a non-numeric version. Neither is caught in this method; a
        // NumberFormatException is not caught per entry either, so it ends the file's import.
        dtoDocumentation.getState( dmpModul ).setDocVersion( getDocVersion( element ) );
        dtoDocumentation.getAdminState().setLatestCreated( getCreatedDate( element ) );

        // Starts empty so that, if getDispatchedDate throws, the parse step below sees an empty
        // string and only logs.
        String dispatchedDate = "";
        try
        {
            dispatchedDate = getDispatchedDate( element );
            dtoDocumentation.getState( dmpModul ).setDispatchedDate( dispatchedDate );
        }
        catch ( NullPointerException e )
        {
            dtoDocumentation.getState( dmpModul ).setDispatchedDate( "" );
        }

        try
        {
            // A missing V attribute leaves dispatchedDate null; isEmpty then throws, and the
            // NullPointerException catch stores an empty date.
            if ( !dispatchedDate.isEmpty() )
            {
                Date d = UseCalendar.parseDate( dispatchedDate, false );

                // A dispatch date in the future is protocolled as a warning but still stored.
                if ( !UseCalendar.isLesserOrEqualsToday( d ) )
                {
                    Logger.getInstance().warn( this, "Dispatch Date is in future: " + dispatchedDate );
                    importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.WARNING, xmlFileName,
                        "Falsches Datums Format", "Das Versanddatum liegt f\u00e4lschlicherweise in der Zukunft: "
                            + dispatchedDate, importTool );
                }
                // Replaces the raw value with UseCalendar's formatting of the parsed date.
                dtoDocumentation.getState( dmpModul ).setDispatchedDate( UseCalendar.format( d ) );
            }
            else
            {
                Logger.getInstance().warn( this, "Dispatch date is empty" );
            }
        }
        catch ( NullPointerException e )
        {
            dtoDocumentation.getState( dmpModul ).setDispatchedDate( "" );
        }
        catch ( ParseException e )
        {
            Logger.getInstance().error( this, "Could not parse dispatch date, so it is set to '': " + dispatchedDate, e );
            dtoDocumentation.getState( dmpModul ).setDispatchedDate( "" );

            importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.WARNING, xmlFileName,
                "Falsches Datums Format",
                "Das Versanddatum hat ein falsches Datumsformat und wird daher nicht gesetzt: " + dispatchedDate,
                importTool );
        }
    }

    private int getDocVersion( Element element )
    {
        return Integer.parseInt( element.getChild( "clinical_document_header", def )
            .getChild( "version_nbr", def ).getAttributeValue( "V" ) );
    }

    private void readDmpCaseNumberV3( Element element, DtoDocumentation dtoDocumentation )
    {
        dtoDocumentation.getAdminData().setDmpCase( getDmpCaseNumber( element ) );
    }

    private String getDmpCaseNumber( Element element )
    {
        return element.getChild( "clinical_document_header", def ).getChild( "dmp_id", def ).getAttributeValue( "V" );
    }

    private void setCaseNumber( DtoDocumentation dtoDocumentation )
    {
        // Every module overwrites the same admin case field, so with several modules the last one
        // in getModules' order wins, which is why the warning is logged.
        if ( dtoDocumentation.getModules().size() > 1 )
        {
            Logger.getInstance().warn( this,
                "More than one module in a DtoDocumentation, so the case number is not saved correctly" );
        }

        for ( EDmpModule module : dtoDocumentation.getModules() )
        {
            // A module with no entry in caseNumberCollection sets the case to null.
            dtoDocumentation.getAdminData().setDmpCase( caseNumberCollection.get( module.getModuleNumber() ) );
        }
    }

    private void readDmpCaseNumberV4()
    {
        caseNumberCollection.clear();
        inactiveModuleCollection.clear();

        // Case numbers and inactive modules are read from the whole document once per file, not
        // per entry.
        PatientModuleCaseNumbers patientModuleCaseNumbers = xmlHelper.getPatientModuleCaseNumbers( document );

        caseNumberCollection = patientModuleCaseNumbers.caseNumberCollection();
        inactiveModuleCollection = patientModuleCaseNumbers.inactiveModuleCollection();
    }

    private void readDocumentationEnd( Element element, DtoDocumentation dtoDocumentation )
    {
        try
        {
            // Stores service_tmr unchanged, without getSignedDate's dash-to-dot conversion; a
            // missing header or element gives an empty signature.
            dtoDocumentation
                .getDocumentationEnd()
                .setDocumentationSignature(
                    element.getChild( "clinical_document_header", def ).getChild( "service_tmr", def )
                        .getAttributeValue( "V" ) );
        }
        catch ( NullPointerException e )
        {
            dtoDocumentation.getDocumentationEnd().setDocumentationSignature( "" );
        }
    }

    private void readDocumentationYearAndQuarter( Element element, DtoDocumentation dtoDocumentation )
    {
        try
        {
            // The year is the text before the first dot, so a date in yyyy.MM.dd form gives its
            // yyyy part, and the quarter comes from the parsed date. A null date, a value without
            // a dot, or one that does not parse is only logged, and neither field is set.
            String date = getCreateDate( element );
            String year = date.substring( 0, date.indexOf( "." ) );
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd" );
            Date convertedDate = sdf.parse( date );

            Quarter quarterNumber = Quarter.getQuarter( convertedDate );

            dtoDocumentation.getDocumentationEnd().setLatestYearKbvModule( year );
            dtoDocumentation.getDocumentationEnd().setLatestQuarterKbvModule( quarterNumber.toString() );

        }
        catch ( Exception e )
        {
            Logger.getInstance().error( this, e );
        }
    }

    private void readDispatchAndXmlFile( Element element, DtoDocumentation dtoDocumentation )
    {
        // The two values are read independently; a missing header or element sets only that field
        // to an empty string.
        try
        {
            dtoDocumentation
                .setOld_dispatch_file( element.getChild( "clinical_document_header", def )
                    .getChild( "dmp_versand_datei", def ).getAttributeValue( "V" ) );
        }
        catch ( NullPointerException e )
        {
            dtoDocumentation.setOld_dispatch_file( "" );
        }
        try
        {
            dtoDocumentation
                .setOld_xml_file( element.getChild( "clinical_document_header", def ).getChild( "dmp_xml_archiv", def )
                    .getAttributeValue( "V" ) );
        }
        catch ( NullPointerException e )
        {
            dtoDocumentation.setOld_xml_file( "" );
        }
    }

    public void setProtocolSuccess( ImportTool importTool )
    {

        Date date = new Date();

        // Every hundredth document also reports the seconds since the previous report. For
        // example, at document 300 with lastTime 45 000 ms ago, difference is 45.0 and lastTime
        // moves to now.
        if ( Integer.parseInt( currentDocumentNumber ) % 100 == 0 )
        {
            double difference = (date.getTime() - lastTime) / 1000.0;
            lastTime = date.getTime();
            importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.SUCCESS,
                xmlFileName + ".xml", "Dokumentation: " + currentDocumentNumber,
                "Erfolgreich gespeichert! " + dateFormat.format( date ) + ", Elapsed: " + difference + "s", importTool );
        }
        else
        {
            importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.SUCCESS,
                xmlFileName + ".xml", "Dokumentation: " + currentDocumentNumber,
                "Erfolgreich gespeichert! " + dateFormat.format( date ), importTool );
        }
    }

    public void setProtocolWarning( String warning, ImportTool importTool )
    {
        // Labels the line with currentDocumentNumber as it stands when the warning is raised.
        importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.WARNING, xmlFileName + ".xml",
            "Dokumentation: " + currentDocumentNumber, warning, importTool );
    }

    public void setProtocolError( ImportTool importTool )
    {
        String message = "Nicht gespeichert!";
        // Without the flag, the message is only "Nicht gespeichert!".
        if ( errorNoEd )
        {
            message = "Beim Speichern ist ein Fehler aufgetreten. "
                + "Dies kann z.B. der Fall sein, wenn zu dieser Dokumentation keine Erstdokumentation existiert!";
        }

        importTool.getProtocol().addToProtocol( MigrationExportProtocol.EProtocolType.ERROR, xmlFileName + ".xml",
            "Dokumentation: " + currentDocumentNumber, message, importTool );
    }

    private void setInternalRecallBounds( DtoDocumentation dto )
    {
        String from = "";
        String until = "";

        for ( EDmpModule module : dto.getDocumentModulesEnum() )
        {
            // A module with an empty signature or interval is skipped and gets no recall window.
            String signatureDateString = dto.getDocumentationEnd().getDocumentationSignature();
            String interval = getRecallIntervall( module, dto );

            if ( !signatureDateString.isEmpty() && !interval.isEmpty() )
            {
                Date signatureDate;

                try
                {
                    signatureDate = UseCalendar.parseDate( signatureDateString, false );
                }
                catch ( ParseException e )
                {
                    Logger.getInstance().debug( this, "Error parsing SignatureDate, so could not set recallBounds", e );
                    // Returns from the whole method, so the modules after this one get no bounds
                    // either.
                    return;
                }

                int year = UseCalendar.getYearFromDate( signatureDate );

                int actualQuarter = UseCalendar.getActualQuarter( signatureDate );

                // "Quartalsweise" moves one quarter past the signature's quarter and "Jedes zweite
                // Quartal" moves two; both are compared ignoring case.
                if ( interval.equalsIgnoreCase( "Quartalsweise" ) )
                {
                    actualQuarter++;
                }
                else if ( interval.equalsIgnoreCase( "Jedes zweite Quartal" ) )
                {
                    actualQuarter += 2;
                }
                else
                {
                    Logger.getInstance().warn( this,
                        "Could not read the interval correctly: " + interval + ". RecallBounds are not set." );
                    // Also ends the method for all remaining modules.
                    return;
                }

                // Wraps into the next year. A signature in quarter 4 with Quartalsweise gives 5,
                // and 5 % 4 = 1 of the following year; quarter 3 with Jedes zweite Quartal also
                // gives 1, and quarter 4 gives 6 % 4 = 2.
                if ( actualQuarter > 4 )
                {
                    actualQuarter = actualQuarter % 4;
                    year++;
                }

                // The start and end date strings of that quarter are stored for this module
                // through setRecallFromUntil.
                from = UseCalendar.getQuaralStartDateString( actualQuarter, year );
                until = UseCalendar.getQuaralEndDateString( actualQuarter, year );

                setRecallFromUntil( module, dto, from, until );
            }
        }
    }
}
