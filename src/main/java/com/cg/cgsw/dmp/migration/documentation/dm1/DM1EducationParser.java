/*
 * Fills the type 1 diabetes education part of a DtoDocumentation from one Beobachtung. Two labels
 * list recommended or already attended trainings as repeated Ergebnistext values, and each
 * recognised value sets one boolean flag. A third label holds nested Beobachtung elements, each
 * naming a training in its Parameter and its status in its Ergebnistext. The method returns true
 * for these three labels and false for any other.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM1EducationParser extends KBVDocumentationParser {
    public DM1EducationParser() {
    }

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        if (resultDN.equalsIgnoreCase("Schulung empfohlen (bei aktueller Dokumentation)")){
            // Any mix of the three values may appear. For example, "Diabetes-Schulung" plus
            // "Hypertonie-Schulung" sets both flags, and unknown values change nothing.
            List<Element> education = beobachtung.getChildren("Ergebnistext", sciphox);
            for(Element edu : education){
                if (edu.getAttributeValue("V").equalsIgnoreCase("Diabetes-Schulung")) {
                    dtoDocumentation.getEducationDm1().setDiabetesEducation(true);
                }
                if (edu.getAttributeValue("V").equalsIgnoreCase("Hypertonie-Schulung")) {
                    dtoDocumentation.getEducationDm1().setHypertonieEducation(true);
                }
                if (edu.getAttributeValue("V").equalsIgnoreCase("Keine")) {
                    dtoDocumentation.getEducationDm1().setNothing(true);
                }
            }
            return true;
        }
        else if (resultDN.equalsIgnoreCase("Schulung schon vor Einschreibung ins DMP bereits wahrgenommen")){
            List<Element> education = beobachtung.getChildren("Ergebnistext", sciphox);
            for(Element edu : education) {
                if (edu.getAttributeValue("V").equalsIgnoreCase("Diabetes-Schulung"))
                    dtoDocumentation.getEducationDm1().setDiabetesPreExistingEducation(true);
                if ((edu.getAttributeValue("V").equalsIgnoreCase("Hypertonie-Schulung")))
                    dtoDocumentation.getEducationDm1().setHypertoniePreExistingEducation(true);
                if (edu.getAttributeValue("V").equalsIgnoreCase("Keine"))
                    dtoDocumentation.getEducationDm1().setNothingPreExisting(true);
            }
            return true;
        }
        else if (resultDN.equalsIgnoreCase("Empfohlene Schulung(en) wahrgenommen")){
            // Here the answers sit one level deeper, under a Beobachtungen child. If that child is
            // missing, getChild returns null and the call throws.
            List<Element> educations = beobachtung.getChild("Beobachtungen", sciphox).getChildren("Beobachtung", sciphox);
            for(Element edu:educations){
                String resultParameter = edu.getChild("Parameter", sciphox).getAttributeValue("DN");
                String resultText = edu.getChild("Ergebnistext", sciphox).getAttributeValue("V");
                // Each nested entry overwrites the state string, so with two Diabetes-Schulung
                // entries the later one wins; entries naming any other training are skipped.
                if (resultParameter.equalsIgnoreCase("Diabetes-Schulung"))
                    dtoDocumentation.getEducationDm1().setDiabetesState(resultText);
                else if (resultParameter.equalsIgnoreCase("Hypertonie-Schulung"))
                    dtoDocumentation.getEducationDm1().setHypertonieState(resultText);
            }
            return true;
        }
        return false;
    }

}
