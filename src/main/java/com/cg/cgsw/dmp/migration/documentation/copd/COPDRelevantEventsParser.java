/*
 * Maps one observation of the COPD relevant-events section onto the relevant-events part of the
 * documentation DTO. It copies the Ergebniswert V value for the treatment question and the
 * exacerbation-frequency question.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class COPDRelevantEventsParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // The Ergebniswert value is read before any label check, so every observation passed in
        // must carry an Ergebniswert child. Without one, the call throws NullPointerException even
        // for labels this parser does not handle.
        String resultV = beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V");

        // Both kinds fill setTreatmentCopd. COPD_2024_02 documentations use the unplanned
        // ambulatory-or-inpatient wording, and the other kind uses the inpatient emergency
        // wording.
        if(NewRecertificationHelper.isCOPD_2024_02(dtoDocumentation)) {
            if (result.equalsIgnoreCase("Ungeplante, auch notfallmäßige (ambulant und stationär) ärztliche Behandlung wegen COPD seit der letzten Dokumentation")) {
                dtoDocumentation.getRelevantCopd().setTreatmentCopd(resultV);
                return true;
            }
        }else{
            if (result.equalsIgnoreCase("Stationäre notfallmäßige Behandlung wegen COPD seit der letzten Dokumentation")) {
                dtoDocumentation.getRelevantCopd().setTreatmentCopd(resultV);
                return true;
            }
        }

        if (result.equalsIgnoreCase("Häufigkeit von Exazerbationen seit der letzten Dokumentation")) {
            dtoDocumentation.getRelevantCopd().setExazerbationQuantity(resultV);
            return true;
        }

        return false;
    }
}
