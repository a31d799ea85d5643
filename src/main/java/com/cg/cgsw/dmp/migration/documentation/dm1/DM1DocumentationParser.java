/*
 * Builds a DocumentationParser for type 1 diabetes documentation by registering one section parser
 * for each of five section labels in the inherited map.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class DM1DocumentationParser extends DocumentationParser{

    public DM1DocumentationParser(Element element, DtoDocumentation dto, DocumentationState documentationState) {
        super(element, dto, documentationState);
        // Entries are added after super(...) returns, when the inherited map field has been set
        // up, and the keys are the exact German section titles.
        map.put("Anamnese- und Befunddaten", new DM1AnamnesisParser());
        map.put("Schulung", new DM1EducationParser());
        map.put("Relevante Ereignisse", new DM1RelevantEventsParser());
        map.put("Medikamente", new DM1MedicationParser());
        map.put("Behandlungsplanung", new DM1TherapyPlanParser());
    }


}
