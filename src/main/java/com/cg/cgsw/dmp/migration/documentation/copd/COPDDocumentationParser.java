/*
 * Builds the COPD documentation parser by storing, in the inherited map, one section parser under
 * each of five section titles.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class COPDDocumentationParser extends DocumentationParser {
    public COPDDocumentationParser(Element daten, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // The base constructor receives the data element, DTO and state before the five entries
        // are added.
        super(daten, dtoDocumentation, documentationState);

        map.put("Anamnese- und Befunddaten", new COPDAnamnesisParser());
        map.put("Relevante Ereignisse", new COPDRelevantEventsParser());
        map.put("Medikamente", new COPDMedicationParser());
        map.put("Schulung", new COPDEducationParser());
        map.put("Behandlungsplanung", new COPDTherapyPlanParser());
    }
}
