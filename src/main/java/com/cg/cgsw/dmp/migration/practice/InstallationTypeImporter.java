/*
 * Reads the first PRAXISSOFTWARE element under XML_KOPF and maps its trimmed text to an EAis
 * partner. It then records in the DAL that this is not a first run, not standalone, and that the
 * installation uses that partner. The change is logged and added to the import protocol as a
 * success. If no such element exists, nothing is changed. The two check helpers compare a string
 * with the check numbers of fixed EKBVCheckNumber lists for a given module, and the AIS variant
 * keeps the match in foundCheckNumber.
 */
package com.cg.cgsw.dmp.migration.practice;

import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EKBVCheckNumber;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.xml.IXmlHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Sets the installation type on basis of the PraxisData.xml.
 * Implementation for migrating an existing database.
 * 
 */
public class InstallationTypeImporter extends PracticeDataImporter {
    /**
     * Only set by checkForDMP4_AISNumber on a match; otherwise it keeps its previous value, null
     * at first.
     */
    private EKBVCheckNumber foundCheckNumber;

    public InstallationTypeImporter(ImportTool importTool, IDalHandler dalhandler, IXmlHandler xmlhandler) {
        super(importTool, dalhandler);
    }
    
    @Override
    public void run(Document document) {
        // The absolute XPath can match several nodes, but run only looks at the first.
        List<?> praxisSoftwareNodes = XMLHANDLER.readXpathList(document, "/DMP_PRAXISDATA_ROOT/XML_KOPF/PRAXISSOFTWARE");
        EAis partner = null;
        
        
        Iterator<?> it = praxisSoftwareNodes.iterator();
        // An empty result skips everything, so no DAL flag or protocol entry is written.
        if (it.hasNext()) {
            Element praxissoftware = (Element) it.next();
            
            // getValue joins the text of all descendants; trimming makes " MEDISTAR " match the
            // constant name MEDISTAR.
            String rootpraxissoftwareinfo = praxissoftware.getValue().trim();
            
            // The two names containing a space are mapped explicitly. Any other value must match
            // an EAis constant name, surrounding whitespace aside.
            if (rootpraxissoftwareinfo.equals("CGM MEDISTAR") || rootpraxissoftwareinfo.equals("CGM TURBOMED")) {
                if (rootpraxissoftwareinfo.equals("CGM MEDISTAR")) {
                    partner = EAis.MEDISTAR;
                }
                if (rootpraxissoftwareinfo.equals("CGM TURBOMED")) {
                    partner = EAis.TURBOMED;
                }
            } else {
                // valueOf throws IllegalArgumentException for an unknown name, before any flag
                // is changed.
                partner = EAis.valueOf(rootpraxissoftwareinfo);
            }
            
            //mark as a service installation, not first run and not standalone
            dalhandler.SystemDal_setFirstRun(false);
            dalhandler.SystemDal_setStandalone(false);
            dalhandler.SystemDal_setInstalltypePartner(partner);    
            
            // The log and protocol use the constant name, so "CGM TURBOMED" is reported as
            // TURBOMED.
            Logger.getInstance().info(this, "Set installationtype service. Set partner to: "+partner.name()); 
            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.SUCCESS, "PraxisData.xml", "Installationsart Service gesetzt. Partner: " + partner.name(), "Erfolgreich gespeichert!", importTool);
            
        }
    }

       
    /**
     * Returns true if the string equals the check number of DMP4 or DMP4_83 for the given module.
     * The list is rebuilt on each call and no field is changed.
     */
    private boolean checkForDMP4Number(String string, EDmpModule dmp4) {
        
        List<EKBVCheckNumber> DMP4s = new ArrayList<EKBVCheckNumber>();
        DMP4s.add(EKBVCheckNumber.DMP4);
        DMP4s.add(EKBVCheckNumber.DMP4_83); 
        for (EKBVCheckNumber num4 : DMP4s) {
            if (string.equals(num4.getCheckNumber(dmp4))) {
                return true;
            }
        }
        
        return false; 
    }
    
    /**
     * Checks ten AIS-specific check numbers in list order, and the first one equal to the string
     * wins and is stored.
     */
    private boolean checkForDMP4_AISNumber(String string, EDmpModule dmp4) {
        
        List<EKBVCheckNumber> DMP4_AIS = new ArrayList<EKBVCheckNumber>();
        DMP4_AIS.add(EKBVCheckNumber.Albis_DMP4);
            DMP4_AIS.add(EKBVCheckNumber.Albis_DMP4_83);
        DMP4_AIS.add(EKBVCheckNumber.M1_DMP4);
            DMP4_AIS.add(EKBVCheckNumber.M1_DMP4_83);
        DMP4_AIS.add(EKBVCheckNumber.Arcos_DMP4);
            DMP4_AIS.add(EKBVCheckNumber.Arcos_DMP4_83);
        DMP4_AIS.add(EKBVCheckNumber.DavidX_DMP4);
            DMP4_AIS.add(EKBVCheckNumber.DavidX_DMP4_83);
        DMP4_AIS.add(EKBVCheckNumber.OtherAIS_DMP4); 
            DMP4_AIS.add(EKBVCheckNumber.OtherAIS_DMP4_83);

        for (EKBVCheckNumber number4ais : DMP4_AIS) {
            // The string is the receiver of equals, so it must be non-null. A null return from
            // getCheckNumber simply does not match.
            if (string.equals(number4ais.getCheckNumber(dmp4))) {
                //save the found one for later use
                foundCheckNumber = number4ais;
                return true;
            }
        }
        
        return false; 
    }
     
}
