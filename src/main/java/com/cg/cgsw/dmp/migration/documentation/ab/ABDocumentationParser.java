package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

/**
 * Asthma documentation parser. It links each section caption to the parser for that section's
 * observations.
 */
public class ABDocumentationParser extends DocumentationParser {
	/**
	 * constructor
	 * @param dokument the document we want to parse
	 * @param dtoDocumentation the documentation the parsed data should be written into
	 * @param documentationState the state of documentation
	 */
	public ABDocumentationParser(Element dokument, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		super(dokument, dtoDocumentation, documentationState);
		// Keys are XMLConstants captions, so they must equal the section caption text in the
		// document.
		map.put(AnamnesisData, new ABAnamnesisParser());
		map.put(RelevantEventsData, new ABRelevantEventsParser());
		map.put(MedicationData, new ABMedicationParser());
		map.put(EducationData, new ABEducationParser());
		map.put(TherapyPlanData, new ABTherapyPlanParser());
	}
}
