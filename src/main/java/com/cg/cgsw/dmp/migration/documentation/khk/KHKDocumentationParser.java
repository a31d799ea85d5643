/*
 * Configures the generic documentation parser for KHK by registering one section parser per German
 * section heading in the inherited map. The superclass constructor receives the element, DTO and
 * state before any registration happens. Each heading key is distinct, so no registration replaces
 * another.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class KHKDocumentationParser extends DocumentationParser {

    public KHKDocumentationParser(final Element element, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        super(element, dtoDocumentation, documentationState);

        map.put("Administrative Daten", new KHKAdministrativeParser());
        map.put("Anamnese- und Befunddaten", new KHKAnamnesisParser());
        map.put("Relevante Ereignisse", new KHKRelevantEventsParser());
        map.put("Medikamente", new KHKMedicationParser());
        map.put("Schulung", new KHKEducationParser());
        map.put("Behandlungsplanung", new KHKTherapyPlanParser());
    }

}
