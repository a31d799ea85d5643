/*
 * Reads the two emergency or unplanned asthma treatment counts from the Ergebniswert V value of
 * the observation. Both parameters are written through the same setTreatmentAb setter, so when
 * both appear, the one parsed later replaces the earlier value. Any other DN returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class ABRelevantEventsParser extends KBVDocumentationParser {
	/**
	 * constructor
	 */
	public ABRelevantEventsParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

		String result = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		if (result.equalsIgnoreCase("Stationäre notfallmäßige Behandlung wegen Asthma bronchiale seit der letzten Dokumentation")) {
			// The value is read from Ergebniswert rather than Ergebnistext, so an observation
			// without that child throws NullPointerException here.
			dtoDocumentation.getRelevantAb().setTreatmentAb(beobachtung.getChild(Ergebniswert, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("Ungeplante, auch notfallmäßige (ambulant und stationär) ärztliche Behandlung wegen Asthma bronchiale seit der letzten Dokumentation")) {
			dtoDocumentation.getRelevantAb().setTreatmentAb(beobachtung.getChild(Ergebniswert, sciphox).getAttributeValue(V));
			return true;
		}
		return false;
	}
}
