/*
 * Reads asthma treatment-plan observations into the DTO. The shared therapy-plan parser runs first
 * and handles information wishes and recall data; otherwise each Ergebnistext child is checked
 * against the asthma parameters: self-management plan, therapy adjustment and asthma-related
 * referral. The method returns true even when no parameter matched, so observations of this
 * section are never reported as unrecognised.
 */
package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.TherapyPlanAllParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class ABTherapyPlanParser extends KBVDocumentationParser {
	public ABTherapyPlanParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		// Shared parameters, such as the recall date, are handled once by the common parser and
		// stop further processing here.
		if (new TherapyPlanAllParser().parse(beobachtung, dtoDocumentation, documentationState)) {
			return true;
		}

		String result = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		final List<Element> ergebnistexte = beobachtung.getChildren(Ergebnistext, sciphox);
		for (Element element : ergebnistexte) {
			String resultV = element.getAttributeValue(V);
			// Only values accepted by the inherited isYesOrNo check are stored; any other value
			// leaves the self-management plan unset.
			if (result.equalsIgnoreCase("Schriftlicher Selbstmanagementplan") && isYesOrNo(resultV)) {
				dtoDocumentation.getTreatmentplanAb().setSelfPlan(resultV);
			}
			// The adjustment branch walks all Ergebnistext children itself and returns during the
			// first outer iteration, so each adjustment value sets its flag exactly once; several
			// adjustments can be flagged together.
			if (result.equalsIgnoreCase("Therapieanpassung")) {
				List<Element> therapyplan = beobachtung.getChildren(Ergebnistext, sciphox);
				for (Element therapy : therapyplan) {
					if (therapy.getAttributeValue(V).equalsIgnoreCase("Keine")) {
						dtoDocumentation.getTreatmentplanAb().setTherapyAdjustmentNone(true);
					}
					if (therapy.getAttributeValue(V).equalsIgnoreCase("Steigerung der Medikation")) {
						dtoDocumentation.getTreatmentplanAb().setTherapyAdjustmentIncrease(true);
					}
					if (therapy.getAttributeValue(V).equalsIgnoreCase("Verbesserung der Anwendung der Medikation")) {
						dtoDocumentation.getTreatmentplanAb().setTherapyAdjustmentImprovement(true);
					}
					if (therapy.getAttributeValue(V).equalsIgnoreCase("Reduktion der Medikation")) {
						dtoDocumentation.getTreatmentplanAb().setTherapyAdjustmentReduction(true);
					}
				}
				return true;
			}
			if (result.equalsIgnoreCase("Asthmabezogene Über- bzw. Einweisung veranlasst")) {
				// The raw Ergebnistext value is stored; with several children the last one wins.
				dtoDocumentation.getTreatmentplanAb().setAbReciptionOder(resultV);
			}
		}
		return true;
	}
}
