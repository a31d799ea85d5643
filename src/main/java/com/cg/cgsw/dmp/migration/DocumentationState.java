/*
 * Derives a module number, documentation type, state, sdda and physician ID for one imported
 * document from its XML attributes and the document's FALL_LISTE. The constructor first maps the
 * type attribute through selectDocumentType, then evaluates the state attribute and applies the
 * VD_NE override. After that it looks up the FALL whose DMP_ART_NUM equals the mapped module. If
 * no FALL matches, it records a warning in the import tool's protocol and takes the default sdda
 * from SaveTempData. Setters let callers change any field afterwards.
 */
package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleTypeShort;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Konvertiere DMP und Zustand.
 */
public class DocumentationState {

    //Modul
    private int dmpModul;
    //Dokumentationsart (Vd Ne PNP)
    private String type;
    //Dokumentationsstatus
    private String state;

    //Datenannahme Stelle ID
    private String sdda;
    //Physician ID
    private String physicianID;

    /**
     * Liest das DokumentationsModul aus
     */
    public DocumentationState(Attribute attributeType, Attribute attributeState, Attribute attributeSdda, Attribute bkPnp, boolean isVdNe, ImportTool importTool, String xmlFileName, String currentDocumentNumber, Document document)
    {
        Element elementSddaCase = null;
        Element elementPhysicianIDCase = null;

        // A bkPnp value of "PNP" rewrites the passed type attribute itself to DMP_BRK_PNP before
        // mapping, so the mapping below yields module 2 with type PNP. When bkPnp is null, the
        // type attribute is used unchanged.
        if (bkPnp != null)
            if (bkPnp.getValue().equals("PNP"))
                attributeType.setValue("DMP_BRK_PNP");

        // attributeType must not be null. A value that matches none of the known codes leaves
        // dmpModul at 0 and type at null.
        this.selectDocumentType(attributeType.getValue());

        // These branches only decide what is logged. A case-insensitive "vollstg." is silent,
        // "Nacherfassung" logs an info line, and any other non-null value logs a warning. A null
        // attribute logs nothing.
        if ((attributeState != null) && (attributeState.getValue().equalsIgnoreCase("vollstg.")))
            this.state = "COMPLETE";
        else if ((attributeState != null) && (attributeState.getValue().equalsIgnoreCase("Nacherfassung")))
            Logger.getInstance().info(this, "State is set to Nacherfassung");
        else if (attributeState != null) {
            this.state = "INCOMPLETE";
            Logger.getInstance().warn(this, "State is set to \'" + attributeState.getValue() + "\' & should be COMPLETE");
        }

        //Status wird immer auf "COMPLETE" gesetzt.
        this.state = "COMPLETE";


        // Replaces whatever type the mapping chose, but keeps the mapped dmpModul.
        if (isVdNe) {
            this.type = "VD_NE";
        }

        //Suche in FALL_LISTE nach dem FALL des Moduls und übernimm dessen SDDA und PHYSICIAN_ID.
        boolean found = false;
        Element fallListe = document.getRootElement().getChild("FALL_LISTE", null);
        // The labelled block lets break leave the loop at the first matching FALL, so later FALL
        // entries for the same module are ignored.
        search:
        if (fallListe != null) {
            List<Element> falls = fallListe.getChildren("FALL", null);
            for (Element fall : falls) {
                // A FALL without DMP_ART_NUM, or with non-numeric text in it, makes parseInt throw
                // NumberFormatException, which ends the constructor.
                int dmpArtNum = Integer.parseInt(fall.getChildText("DMP_ART_NUM", null));
                // Compares against the number set by selectDocumentType. For example, type "KHKVD"
                // gives module 3, so a FALL with DMP_ART_NUM 3 supplies sdda and physician ID.
                if (dmpArtNum == dmpModul) {
                    this.sdda = fall.getChildText("DMPDATENSTELLE_ID", null);
                    this.physicianID = fall.getChildText("PHYSICIAN_ID", null);
                    found = true;
                    break search;
                }
            }
        }

        // Reached when FALL_LISTE is absent or has no matching FALL. The warning names the file as
        // xmlFileName plus ".xml", and physicianID stays null.
        if (!found) {
            importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, xmlFileName + ".xml", "Dokumentation: " + currentDocumentNumber, "Die verwendete Datenannahme Stelle konnte nicht zugeordnet werden, um den Datensatz speichern zu können wurde die erste DatenannahmeStelle ausgewählt", importTool);
            //Kein passender FALL gefunden --> setze erste DDA in der Liste als DEFAULT
            this.sdda = SaveTempData.getInstance().getDefaultSdda();
        }

    }

    /**
     * Liest das DokumentationsModul aus
     */
    @SuppressWarnings("unused")
    private void selectDocumentType(String modulString) {
        // The enum constant names are the type strings stored in the type field.
        String vd = EDmpModuleTypeShort.VD.name();
        String ed = EDmpModuleTypeShort.ED.name();
        String pnp = EDmpModuleTypeShort.PNP.name();

        // The checks are separate ifs rather than else-if, but no code string appears twice, so at
        // most one branch applies. For example, "DM2ED" sets module 1 with type ED.
        if ((modulString.equals("EDMP_DIABETES2_EE")) || (modulString.equals("DM2ED"))) {
            this.dmpModul = 1;
            this.type = ed;
        }
        // Here the module number comes from EDmpModule.DM2 rather than from a literal.
        if ((modulString.equals("EDMP_DIABETES2_EV")) || (modulString.equals("DM2VD"))) {
            this.dmpModul = EDmpModule.DM2.getModuleNumber();
            this.type = vd;
        }
        // The DMP_021/022 codes, DMP_PNP and the DMP_BRK codes all map to module 2 and differ only
        // in the type they set.
        if ((modulString.equals("DMP_021A")) || (modulString.equals("DMP_021"))) {
            this.dmpModul = 2;
            this.type = ed;
        }

        if ((modulString.equals("DMP_022A")) || (modulString.equals("DMP_022"))) {
            this.dmpModul = 2;
            this.type = vd;
        }
        if (modulString.equals("DMP_PNP")) {
            this.dmpModul = 2;
            this.type = EDmpModuleTypeShort.PNP.name();
        }

        if ((modulString.equals("EDMP_KHK_EE")) || (modulString.equals("KHKED"))) {
            this.dmpModul = 3;
            this.type = ed;
        }
        if ((modulString.equals("EDMP_KHK_EV")) || (modulString.equals("KHKVD"))) {
            this.dmpModul = 3;
            this.type = vd;
        }

        if ((modulString.equals("EDMP_DIABETES1_EE")) || (modulString.equals("DM1ED"))) {
            this.dmpModul = 4;
            this.type = ed;
        }
        if ((modulString.equals("EDMP_DIABETES1_EV")) || (modulString.equals("DM1VD"))) {
            this.dmpModul = 4;
            this.type = vd;
        }

        if ((modulString.equals("EDMP_ASTHMA_EE")) || (modulString.equals("ABED"))) {
            this.dmpModul = 5;
            this.type = ed;
        }
        if ((modulString.equals("EDMP_ASTHMA_EV")) || (modulString.equals("ABVD"))) {
            this.dmpModul = 5;
            this.type = vd;
        }

        if ((modulString.equals("EDMP_COPD_EE")) || (modulString.equals("COPDED"))) {
            this.dmpModul = 6;
            this.type = ed;
        }
        if ((modulString.equals("EDMP_COPD_EV")) || (modulString.equals("COPDVD"))) {
            this.dmpModul = 6;
            this.type = vd;
        }

        if ((modulString.equals("DMP_BRK_EE")) || (modulString.equals("BKED"))) {
            this.dmpModul = 2;
            this.type = ed;
        }
        if ((modulString.equals("DMP_BRK_EF")) || (modulString.equals("BKVD"))) {
            this.dmpModul = 2;
            this.type = vd;
        }
        if ((modulString.equals("DMP_BRK_PNP")) || (modulString.equals("BKPNP"))) {
            this.dmpModul = 2;
            this.type = pnp;
        }
    }

    /**
     * @param dmpModul the dmpModul to set
     */
    public void setDmpModul(int dmpModul) {
        this.dmpModul = dmpModul;
    }

    /**
     * @return the dmpModul
     */
    public int getDmpModul() {
        return this.dmpModul;
    }

    /**
     * Gibt das DMP Modul als Enum für die Bedingung einer Datenbankabfrage  zurück
     */
    public EDmpModule getDmpModuleAsEnum() {
        // ModuleMapping receives the stored number as it is, including 0 when the type was not
        // recognised.
        return ModuleMapping.map(this.dmpModul);
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the state
     */
    public String getState() {
        return this.state;
    }

    /**
     * @param sdda the sdda to set
     */
    public void setSdda(String sdda) {
        this.sdda = sdda;
    }

    /**
     * @return the sdda
     */
    public String getSdda() {
        return this.sdda;
    }

    /**
     * @return the physicianID
     */
    public String getPhysicianID()
    {
        return physicianID;
    }

    /**
     * @param physicianID the physicianID to set
     */
    public void setPhysicianID(String physicianID)
    {
        this.physicianID = physicianID;
    }

}
