/*
 * Maps one observation of the COPD treatment-planning section onto the treatment-plan part of the
 * documentation DTO. The shared therapy-plan parser gets the first try. If it declines, the
 * Parameter DN label is compared case-insensitively with the COPD-specific questions, and the
 * matching Ergebnistext V value is copied into its field.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.TherapyPlanAllParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class COPDTherapyPlanParser extends KBVDocumentationParser {
    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // Returning here stops a label that the shared parser handled from being matched again
        // below.
        if (new TherapyPlanAllParser().parse(beobachtung, dtoDocumentation, documentationState)) return true;

        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");


        // nicht in COPD_2024_02
        if(!NewRecertificationHelper.isCOPD_2024_02(dtoDocumentation)) {
            // For a COPD_2024_02 documentation this label is never checked, so such an observation
            // falls through and ends with false.
            if (result.equalsIgnoreCase("COPD-bezogene Über- bzw. Einweisung veranlasst")) {
                dtoDocumentation.getTreatmentplanCopd().setCopdReciptionOder(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }
        }

        // Each of these questions stores the raw answer text. An observation lacking an
        // Ergebnistext child makes getChild return null, and the call throws NullPointerException.
        if (result.equalsIgnoreCase("Empfehlung zum Tabakverzicht ausgesprochen")){
            dtoDocumentation.getTreatmentplanCopd().setRecommendationGiveUpTobacco(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        if (result.equalsIgnoreCase("Empfehlung zur Teilnahme an Tabakentwöhnungsprogramm ausgesprochen")){
            dtoDocumentation.getTreatmentplanCopd().setRecommendationTobaccoProgram(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        if (result.equalsIgnoreCase("An einem Tabakentwöhnungsprogramm seit der letzten Empfehlung teilgenommen")){
            dtoDocumentation.getTreatmentplanCopd().setTobaccoProgramParticipated(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        if (result.equalsIgnoreCase("Empfehlung zum körperlichen Training ausgesprochen")){
            dtoDocumentation.getTreatmentplanCopd().setRecommendationBodyTraining(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        // False means that neither the shared parser nor any COPD question matched the label.
        return false;
    }
}
