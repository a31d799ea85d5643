/*
 * Registers the DM2 section parsers in the map inherited from DocumentationParser, keyed by
 * section name, after the superclass constructor has stored the element, DTO and state. Sections
 * without an entry here get no DM2-specific parser from this class.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class DM2DocumentationParser extends DocumentationParser {

    public DM2DocumentationParser(Element element, DtoDocumentation dto, DocumentationState documentationState) {
        super(element, dto, documentationState);

        map.put("Anamnese- und Befunddaten", new DM2AnamnesisParser());
        map.put("Schulung", new DM2EducationParser());
        map.put("Relevante Ereignisse", new DM2RelevantEventsParser());
        map.put("Medikamente", new DM2MedicationParser());
        map.put("Behandlungsplanung", new DM2TherapyPlanParser());

    }
}
