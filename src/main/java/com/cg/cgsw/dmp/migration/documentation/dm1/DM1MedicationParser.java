/*
 * Fills the type 1 diabetes medication part of a DtoDocumentation from one Beobachtung. The
 * Parameter DN names a drug group, and every Ergebnistext child carries one answer. Each
 * recognised answer switches on its own boolean flag, so several answers can be recorded together.
 * Thrombozytenaggregationshemmer is read for every documentation. Betablocker, ACE-Hemmer,
 * HMG-CoA-Reduktase-Hemmer and Thiaziddiuretika are read only when
 * NewRecertificationHelper.isDM_2023_04 is false for the documentation.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM1MedicationParser extends KBVDocumentationParser{
    public DM1MedicationParser() {
    }

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // The label is compared case-insensitively against each drug group, and the first group
        // that matches decides the result and returns.
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        if (result.equalsIgnoreCase("Thrombozytenaggregationshemmer")) {
            List<Element> medicamentation = beobachtung.getChildren("Ergebnistext",sciphox);
            // Answers accumulate. For example, V values "Nein" and "Kontraindikation" set both
            // thrombozytenN and thrombozytenK, and this code never resets either of them to false.
            for(Element meds : medicamentation){
                if(meds.getAttributeValue("V").equalsIgnoreCase("Ja")){
                    dtoDocumentation.getMedicamentDm1().setThrombozytenY(true);
                }
                if(meds.getAttributeValue("V").equalsIgnoreCase("Nein")){
                    dtoDocumentation.getMedicamentDm1().setThrombozytenN(true);
                }
                if(meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")){
                    dtoDocumentation.getMedicamentDm1().setThrombozytenK(true);
                }
                if(meds.getAttributeValue("V").equalsIgnoreCase("orale Antikoagulation")){
                    dtoDocumentation.getMedicamentDm1().setThrombozytenOral(true);
                }
            }
            return true;
        } else if (!NewRecertificationHelper.isDM_2023_04(dtoDocumentation)){
            if (result.equalsIgnoreCase("Betablocker")) {
                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext",sciphox);
                // Each Ergebnistext must carry a V attribute, because it is dereferenced directly
                // in every comparison.
                for(Element meds : medicamentation){
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Ja")){
                        dtoDocumentation.getMedicamentDm1().setBetaY(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Nein")){
                        dtoDocumentation.getMedicamentDm1().setBetaN(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")){
                        dtoDocumentation.getMedicamentDm1().setBetaK(true);
                    }
                }
                return true;
            }
            // Besides Ja, Nein and Kontraindikation, this group also accepts the answers
            // AT1-Rezeptorantagonisten and ARB, each with its own flag.
            if (result.equalsIgnoreCase("ACE-Hemmer")) {
                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext",sciphox);
                for(Element meds : medicamentation){
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Ja")){
                        dtoDocumentation.getMedicamentDm1().setAceY(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Nein")){
                        dtoDocumentation.getMedicamentDm1().setAceN(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")){
                        dtoDocumentation.getMedicamentDm1().setAceK(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("AT1-Rezeptorantagonisten")){
                        dtoDocumentation.getMedicamentDm1().setAceAt(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("ARB")){
                        dtoDocumentation.getMedicamentDm1().setAceArb(true);
                    }
                }
                return true;
            }
            if (result.equalsIgnoreCase("HMG-CoA-Reduktase-Hemmer")) {
                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext",sciphox);
                for(Element meds : medicamentation){
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Ja")){
                        dtoDocumentation.getMedicamentDm1().setHmgCoAY(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Nein")){
                        dtoDocumentation.getMedicamentDm1().setHmgCoAN(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")){
                        dtoDocumentation.getMedicamentDm1().setHmgCoAK(true);
                    }
                }
                return true;
            }
            // The thiazide answers are stored in the flags named other.
            if (result.equalsIgnoreCase("Thiaziddiuretika, einschließlich Chlorthalidon")) {
                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext",sciphox);
                for(Element meds : medicamentation){
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Ja")){
                        dtoDocumentation.getMedicamentDm1().setOtherY(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Nein")){
                        dtoDocumentation.getMedicamentDm1().setOtherN(true);
                    }
                    if(meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")){
                        dtoDocumentation.getMedicamentDm1().setOtherK(true);
                    }
                }
                return true;
            }
        }

        // This point is reached when no group matched or when the version check skipped the four
        // groups, and the method reports true in that case as well.
        return true;
    }

}
