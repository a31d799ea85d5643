/*
 * Parses the KHK relevant-events section. A multi-select events item becomes flags on the
 * relevant-events DTO, while the heart-attack and unplanned inpatient items are copied as text.
 * Unknown DNs return false.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class KHKRelevantEventsParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        final String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        if (result.equalsIgnoreCase("Relevante Ereignisse")) {
            // Each Ergebnistext names one event, so a heart attack together with a stroke sets
            // both flags. "Nein" sets the none flag, and an unlisted value sets nothing.
            final List<Element> relevantevents = beobachtung.getChildren("Ergebnistext", sciphox);
            for (final Element event : relevantevents) {
                final String eventresult = event.getAttributeValue("V");
                if (eventresult.equalsIgnoreCase("Herzinfarkt")) {
                    dtoDocumentation.getRelevantKhk().setEventsInfarct(true);
                }
                if (eventresult.equalsIgnoreCase("Instabile Angina pectoris")) {
                    dtoDocumentation.getRelevantKhk().setEventsInstable(true);
                }
                if (eventresult.equalsIgnoreCase("Schlaganfall")) {
                    dtoDocumentation.getRelevantKhk().setEventsStroke(true);
                }
                if (eventresult.equalsIgnoreCase("Nein")) {
                    dtoDocumentation.getRelevantKhk().setEventsNone(true);
                }
            }
            return true;
        } else if (result.equalsIgnoreCase("Herzinfarkt innerhalb der letzten 12 Monate")) {
            // Only the first Ergebnistext is read.
            dtoDocumentation.getRelevantKhk().setHeartAttack(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        } else if (result.equalsIgnoreCase("Ungeplante stationäre Behandlung wegen KHK seit der letzten Dokumentation")) {
            // Unlike the other items, this one reads an Ergebniswert child, not an Ergebnistext.
            // An observation without that child makes getChild return null, and the call throws
            // NullPointerException.
            dtoDocumentation.getRelevantKhk().setInpatientTreatment(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            return true;
        }
        return false;
    }
}
