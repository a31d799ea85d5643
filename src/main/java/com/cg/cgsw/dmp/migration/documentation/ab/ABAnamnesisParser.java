/*
 * Reads asthma anamnesis observations into the DTO's asthma anamnesis part. The shared anamnesis
 * parser is tried first; only when it does not recognise the Parameter DN are the asthma-specific
 * names checked. Most values are copied as raw Ergebnistext text, while the lung-function values
 * use Ergebniswert, with a text fallback that marks the measurement as not done. A false return
 * means the observation belongs to neither the shared nor the asthma parameters.
 */
package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.AnamnesisAllParser;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class ABAnamnesisParser extends KBVDocumentationParser {
	public ABAnamnesisParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		// Shared parameters take precedence; a match there ends parsing so no asthma branch runs
		// for the same observation.
		if (new AnamnesisAllParser().parse(beobachtung, dtoDocumentation, documentationState)) {
			return true;
		}

		String result = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		if (result.equalsIgnoreCase("In den letzten 4 Wochen: Häufigkeit von Asthma-Symptomen tagsüber")) {
			dtoDocumentation.getAnamnesisAb().setAsthmaSymptomsLast4Weeks(beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("In den letzten 4 Wochen: Häufigkeit des Einsatzes der Bedarfsmedikation")) {
			dtoDocumentation.getAnamnesisAb().setMedicationUse(beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("In den letzten 4 Wochen: Einschränkung von Aktivitäten im Alltag wegen Asthma bronchiale")) {
			dtoDocumentation.getAnamnesisAb().setActivityRestriction(beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("In den letzten 4 Wochen: Asthmabedingte Störung des Nachtschlafes")) {
			dtoDocumentation.getAnamnesisAb().setNightSleepDisturbance(beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("Aktueller FEV1-Wert (mindestens alle 12 Monate)")) {
			// An Ergebnistext child here marks the FEV1 measurement as not performed instead of
			// giving a number; only without it is the numeric Ergebniswert read.
			Element ergebnistext = beobachtung.getChild(Ergebnistext,sciphox);
			if (ergebnistext == null) {
				dtoDocumentation.getAnamnesisAb().setFev1(beobachtung.getChild(Ergebniswert, sciphox).getAttributeValue(V));
			} else {
				dtoDocumentation.getAnamnesisAb().setFev1Realized(true);
			}
			return true;
		} else if (result.equalsIgnoreCase("Häufigkeit von Asthma-Symptomen")) {
			dtoDocumentation.getAnamnesisAb().setAsthmaSymptoms(beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V));
			return true;
		} else if (result.equalsIgnoreCase("Aktueller Peak-Flow-Wert")) {
			// When no Ergebniswert child exists, getChild returns null and the chained call throws
			// NullPointerException, which routes to the text fallback.
			try {
				dtoDocumentation.getAnamnesisAb().setPeakFlow(beobachtung.getChild(Ergebniswert, sciphox).getAttributeValue(V));
			} catch (NullPointerException e) {
				// Only the text "Nicht durchgeführt" sets the flag; any other text leaves the DTO
				// unchanged, yet true is still returned.
				if (beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V).equalsIgnoreCase("Nicht durchgeführt")) {
					dtoDocumentation.getAnamnesisAb().setRealized(true);
				}
			}
			return true;
		}
		return false;
	}
}
