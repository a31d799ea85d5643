/*
 * Reads the XML_KOPF element of an imported document into two head-data records and saves both
 * through the DAL handler. The first record has the AIS type and is filled from the SW_* fields,
 * PRAXISSOFTWARE and RsbVersion. The second has the REGIO or DMPREGIO type and is filled from the
 * RSb* fields. createHeadDataObjects chooses the second type from the standalone state in the DAL
 * before any field is set. The inherited getText turns missing children into empty strings, so
 * parseStreet can skip absent street lines.
 */
package com.cg.cgsw.dmp.migration.practice;

import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EHeaderData;
import com.cg.cgsw.utilities.separator.AdressSeparator;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Imports DTO_Headdata, which is created on the database. 
 * Implementation for migrating an existing database.
 *
 */
public class HeadDataImporter extends PracticeDataImporter {
        
    public HeadDataImporter(ImportTool importTool, IDalHandler dalhandler) {
        super(importTool, dalhandler); 
    }

    /**
     * Works in a fixed order: build both records from the DAL state, fill them, then save them;
     * index 0 is always the AIS record and index 1 the regional one.
     */
    @Override
    public void run(Document document) {
        //parse the XML
        Element root_kopf = document.getRootElement().getChild("XML_KOPF");
        
        //create the objects for default values
        DtoHeadData[] headdatas = createHeadDataObjects();
        
        //set the values of the first element (AIS)
        headdatas[0].setCompany(getText(root_kopf, "SW_FIRMA"));
        // Product and version are only read into the AIS record, so the regional record keeps
        // whatever its constructor gave those fields.
        headdatas[0].setProduct(getText(root_kopf, "PRAXISSOFTWARE"));
        headdatas[0].setEmail(getText(root_kopf, "SW_EMAIL"));
        headdatas[0].setFax(getText(root_kopf, "SW_FAX"));
        headdatas[0].setPhone(getText(root_kopf, "SW_TEL")); 
        headdatas[0].setResidence(getText(root_kopf, "SW_ORT"));
        headdatas[0].setZipcode(getText(root_kopf, "SW_PLZ"));
        headdatas[0].setVersion(getText(root_kopf, "RsbVersion"));            
        headdatas[0].setContactFirstName(getText(root_kopf, "ASpVorname"));
        headdatas[0].setContactLastName(getText(root_kopf, "ASpName"));
        headdatas[0].setContactTitle(getText(root_kopf, "ASpTitel"));
        headdatas[0].setContactAdditionalName(getText(root_kopf, "ASpZusatz"));
        // A missing SW_STRASSE arrives as "", so parseStreet leaves street and number unset
        // instead of storing empty parts.
        parseStreet(headdatas[0],getText(root_kopf, "SW_STRASSE")); 
        
        
        //set the values for the second element (REGIO or DMPREGIO)
        headdatas[1].setCompany (getText(root_kopf, "RSbFirma"));
        headdatas[1].setEmail(getText(root_kopf, "RSbEmail"));
        headdatas[1].setPhone(getText(root_kopf, "RSbTelecom"));
        headdatas[1].setFax(getText(root_kopf, "RSbFax"));
        headdatas[1].setResidence(getText(root_kopf, "RSbOrt"));
        headdatas[1].setZipcode(getText(root_kopf, "RSbPLZ"));
        headdatas[1].setContactFirstName(getText(root_kopf, "RSbVorname"));
        headdatas[1].setContactLastName(getText(root_kopf, "RSbName")); 
        headdatas[1].setContactTitle(getText(root_kopf, "RSbTitel"));
        headdatas[1].setContactAdditionalName(getText(root_kopf, "RSbZsatz"));
        parseStreet(headdatas[1], getText(root_kopf, "RSbStrasse"));
         
        //save them to the database
        dalhandler.SystemDal_updateSoftware(headdatas[0], false, false);
        // Both records are written with the same two false flags, AIS first.
        dalhandler.SystemDal_updateSoftware(headdatas[1], false, false);
        
    }

    private DtoHeadData[] createHeadDataObjects() {
        DtoHeadData[] headdatas=null;
        // DMPREGIO is chosen only when the standalone flag is set and true; both "set but false"
        // and "not set" give REGIO.
        if (dalhandler.SystemDal_isStandaloneSet()) {
            if (dalhandler.SystemDal_isStandalone()) {
                headdatas = createSpecificObjects(EHeaderData.AIS, EHeaderData.DMPREGIO);
            } else {
                headdatas = createSpecificObjects(EHeaderData.AIS, EHeaderData.REGIO); 
            }
        } else { 
            headdatas = createSpecificObjects(EHeaderData.AIS, EHeaderData.REGIO);
        } 
        return headdatas;
    }

    /**
     * Creates the two header data objects for the given types.
     * @param ais
     * @param otherone
     * @return an array with both objects
     */
    private DtoHeadData[] createSpecificObjects(EHeaderData ais, EHeaderData otherone) {
        // The array always has exactly two slots, and run relies on that. Each record is built
        // from its enum constant's toString value.
        DtoHeadData[] headdatas = new DtoHeadData[2];
        headdatas[0] = new DtoHeadData(ais.toString());
        headdatas[1] = new DtoHeadData(otherone.toString());
        return headdatas;
    }

    private void parseStreet(DtoHeadData headData, String streetandnumber) {
        // getText never returns null, so an empty string is the only "absent" case handled here;
        // the record's street fields then stay as constructed.
        if (!streetandnumber.isEmpty()) {
            AdressSeparator as = new AdressSeparator();
            StringBuilder street = new StringBuilder();
            StringBuilder strno = new StringBuilder();

            // The separator writes its results into the two builders passed in, and these are
            // copied to the record afterwards.
            as.separateStreetAndHouseNumber(streetandnumber, street, strno);

            headData.setStreet(street.toString());
            headData.setStreetNumber(strno.toString());
        }
    }
    
    

}
