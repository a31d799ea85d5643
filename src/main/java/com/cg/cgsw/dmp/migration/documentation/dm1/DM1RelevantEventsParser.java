/*
 * Fills the type 1 diabetes relevant-events part of a DtoDocumentation from one Beobachtung.
 * Entries for severe hypoglycaemias and inpatient stays are copied as strings from the
 * Ergebniswert V attribute. The list of events is read from repeated Ergebnistext children into
 * boolean flags. The checks form one if/else chain, and the method returns true on a match and
 * false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM1RelevantEventsParser extends KBVDocumentationParser {
    public DM1RelevantEventsParser() {
    }

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        if (result.equalsIgnoreCase("Schwere Hypoglykämien seit der letzten Dokumentation")) {
            // Ergebniswert must be present here, because getChild returns null without it and the
            // chained call throws.
            dtoDocumentation.getRelevantDm1().setHypoglykaemie(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;
        }
            else if ((result.equalsIgnoreCase("Stationäre notfallmäßige Behandlung wegen Diabetes mellitus seit der letzten Dokumentation"))) {
            dtoDocumentation.getRelevantDm1().setInpatientDiabetes(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;
        } else if (!NewRecertificationHelper.isDocu_2021_07(dtoDocumentation)
                && (result.equalsIgnoreCase("Stationäre Aufenthalte wegen Nichterreichens des HbA1c-Wertes seit der letzten Dokumentation"))) {
            dtoDocumentation.getRelevantDm1().setInpatientHba1c(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;
        }
        else if (result.equalsIgnoreCase("Relevante Ereignisse")) {
            // Any number of events may be listed. For example, "Herzinfarkt" and "Schlaganfall"
            // set heartAttack and stroke, and unknown texts are ignored.
            List<Element> illnesses = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element ill : illnesses) {
                if (ill.getAttributeValue("V").equalsIgnoreCase("Nierenersatztherapie")) {
                    dtoDocumentation.getRelevantDm1().setNephriticTherapy(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Erblindung")) {
                    dtoDocumentation.getRelevantDm1().setBlind(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Amputation")) {
                    dtoDocumentation.getRelevantDm1().setAmputation(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Herzinfarkt")) {
                    dtoDocumentation.getRelevantDm1().setHeartAttack(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Schlaganfall")) {
                    dtoDocumentation.getRelevantDm1().setStroke(true);
                }
                // The no-event answer is a separate flag, and nothing here clears the event flags
                // when it appears together with them.
                if (ill.getAttributeValue("V").equalsIgnoreCase("Keine der genannten Ereignisse")) {
                    dtoDocumentation.getRelevantDm1().setNoEvent(true);
                }
            }
            return true;
        }
        return false;
    }

}
