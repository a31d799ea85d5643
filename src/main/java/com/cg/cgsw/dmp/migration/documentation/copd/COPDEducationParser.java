/*
 * Maps one observation of the COPD education section onto the education part of the documentation
 * DTO. It matches the Parameter DN label case-insensitively and copies the Ergebnistext V value
 * into the matching field. It returns true when a label matched and false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class COPDEducationParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        // This label is the same for every documentation kind, so it is checked outside the
        // version switch.
        if (result.equalsIgnoreCase("COPD-Schulung empfohlen (bei aktueller Dokumentation)")) {
            // A matching observation without an Ergebnistext child makes getChild return null, and
            // the call throws NullPointerException.
            dtoDocumentation.getEducationCopd().setEducation(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        // COPD_2024_02 documentations phrase the pre-enrollment question without the article ein,
        // while the other kind includes it. Both store their answer through
        // setPreexistingEducation.
        if(NewRecertificationHelper.isCOPD_2024_02(dtoDocumentation)) {
            if (result.equalsIgnoreCase("Schulung schon vor der Einschreibung in DMP bereits wahrgenommen")) {
                dtoDocumentation.getEducationCopd().setPreexistingEducation(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }
        }else{
            if (result.equalsIgnoreCase("Schulung schon vor der Einschreibung in ein DMP bereits wahrgenommen")) {
                dtoDocumentation.getEducationCopd().setPreexistingEducation(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }
        }

        if (result.equalsIgnoreCase("Empfohlene Schulung wahrgenommen")) {
            dtoDocumentation.getEducationCopd().setRecommendedEducation(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        return false;
    }
}
