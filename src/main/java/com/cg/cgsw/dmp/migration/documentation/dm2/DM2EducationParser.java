/*
 * Copies education observations into the DTO's DM2 education section, choosing the branch by the
 * Parameter DN. The first two branches treat the Ergebnistext children as a multi-select list and
 * only ever set boolean flags to true. The third walks nested Beobachtung elements under a
 * Beobachtungen child and copies each nested result text into a per-course state string. It
 * returns false for any other label so the caller can see the observation was not taken.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM2EducationParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        if (resultDN.equalsIgnoreCase("Schulung empfohlen (bei aktueller Dokumentation)")) {
            List<Element> educations = beobachtung.getChildren("Ergebnistext", sciphox);
            // Each child goes through the else-if chain on its own. "Keine" plus
            // "Diabetes-Schulung" therefore sets both flags, and other values are ignored.
            for (Element edu : educations) {
                String resultV = edu.getAttributeValue("V");

                if (resultV.equalsIgnoreCase("Keine")) {
                    dtoDocumentation.getEducationDm2().setNothing(true);

                } else if (resultV.equalsIgnoreCase("Diabetes-Schulung")) {
                    dtoDocumentation.getEducationDm2().setDiabetesEducation(true);

                } else if (resultV.equalsIgnoreCase("Hypertonie-Schulung")) {
                    dtoDocumentation.getEducationDm2().setHypertonieEducation(true);
                }
            }

            return true;

        } else if (resultDN.equalsIgnoreCase("Schulung schon vor Einschreibung ins DMP bereits wahrgenommen")) {

            List<Element> education = beobachtung.getChildren("Ergebnistext", sciphox);
            // Independent ifs per child, so any combination of the three values may be set. A
            // child without V throws at the first comparison.
            for (Element edu : education) {
                if (edu.getAttributeValue("V").equalsIgnoreCase("Diabetes-Schulung")) {
                    dtoDocumentation.getEducationDm2().setDiabetesPreExistingEducation(true);
                }
                if (edu.getAttributeValue("V").equalsIgnoreCase("Hypertonie-Schulung")) {
                    dtoDocumentation.getEducationDm2().setHypertoniePreExistingEducation(true);
                }
                if (edu.getAttributeValue("V").equalsIgnoreCase("Keine")) {
                    dtoDocumentation.getEducationDm2().setNothingPreExisting(true);
                }
            }

            return true;
        } else if (resultDN.equalsIgnoreCase("Empfohlene Schulung(en) wahrgenommen")) {

            // Requires a Beobachtungen child, and every nested Beobachtung needs both Parameter
            // and Ergebnistext, or a null dereference throws.
            List<Element> educations = beobachtung.getChild("Beobachtungen", sciphox).getChildren("Beobachtung", sciphox);
            for (Element edu : educations) {
                String resultParameter = edu.getChild("Parameter", sciphox).getAttributeValue("DN");
                String resultText = edu.getChild("Ergebnistext", sciphox).getAttributeValue("V");

                // Nested parameters other than the two courses are read but ignored. If a course
                // appears twice, the later text overwrites the earlier one.
                if (resultParameter.equalsIgnoreCase("Diabetes-Schulung")) {
                    dtoDocumentation.getEducationDm2().setDiabetesState(resultText);
                } else if (resultParameter.equalsIgnoreCase("Hypertonie-Schulung")) {
                    dtoDocumentation.getEducationDm2().setHypertonieState(resultText);
                }
            }

            return true;
        }
        return false;
    }
}
