/*
 * Maps the three asthma education questions, identified by the Parameter DN, to the DTO's
 * education fields, copying the Ergebnistext V value unchanged. Unknown parameters return false so
 * the caller can report or skip them.
 */
package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class ABEducationParser extends KBVDocumentationParser {
	public ABEducationParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		// Matching ignores case but otherwise needs the full DN text, including the parenthesised
		// part.
		String resultDN = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		if (resultDN.equalsIgnoreCase("Asthma-Schulung empfohlen (bei aktueller Dokumentation)")) {
			String resultV = beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V);
			dtoDocumentation.getEducationAb().setEducation(resultV);
			return true;
		} else if (resultDN.equalsIgnoreCase("Asthma-Schulung schon vor Einschreibung in DMP bereits wahrgenommen")) {
			String resultV = beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V);
			dtoDocumentation.getEducationAb().setTrainingPreexisting(resultV);
			return true;
		} else if (resultDN.equalsIgnoreCase("Empfohlene Asthma-Schulung wahrgenommen")) {
			String resultV = beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V);
			dtoDocumentation.getEducationAb().setRecommendedEducation(resultV);
			return true;
		}
		return false;
	}
}
