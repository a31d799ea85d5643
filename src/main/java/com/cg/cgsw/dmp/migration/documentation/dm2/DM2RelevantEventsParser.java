/*
 * Copies DM2 relevant-event observations into the DTO's relevant-events section, choosing the
 * branch by the Parameter DN. Two labels copy the Ergebniswert V attribute as a string. The event
 * list sets one boolean flag per recognised Ergebnistext value. Any other label returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM2RelevantEventsParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        if (result.equalsIgnoreCase("Schwere Hypoglykämien seit der letzten Dokumentation")) {

            // V is stored as the raw string with no numeric check. A missing Ergebniswert child
            // makes getChild return null and throws here.
            dtoDocumentation.getRelevantDm2().setHypoglykaemie(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Stationäre notfallmäßige Behandlung wegen Diabetes mellitus seit der letzten Dokumentation")) {

            dtoDocumentation.getRelevantDm2().setInpatientDiabetes(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Relevante Ereignisse")) {
            // Multi-select: every recognised event sets its own flag, so "Herzinfarkt" and
            // "Schlaganfall" together set both. "Keine der genannten Ereignisse" is just another
            // flag and does not clear the others. A child without V throws.
            List<Element> illnesses = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element ill: illnesses)
            {
                if (ill.getAttributeValue("V").equalsIgnoreCase("Nierenersatztherapie")) {
                    dtoDocumentation.getRelevantDm2().setNephriticTherapy(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Erblindung")) {
                    dtoDocumentation.getRelevantDm2().setBlind(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Amputation")) {
                    dtoDocumentation.getRelevantDm2().setAmputation(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Herzinfarkt")) {
                    dtoDocumentation.getRelevantDm2().setHeartAttack(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Schlaganfall")) {
                    dtoDocumentation.getRelevantDm2().setStroke(true);
                }
                if (ill.getAttributeValue("V").equalsIgnoreCase("Keine der genannten Ereignisse")) {
                    dtoDocumentation.getRelevantDm2().setNoEvent(true);
                }
            }
            return true;

        } else {
            // False tells the caller that this parser did not take the observation.
            return false;
        }
    }
}
