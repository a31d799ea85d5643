/*
 * Handles the same adjuvant endocrine therapy questions as BKPNPTreatmentPrimaryParser, but writes
 * into the object from getTherapyStateBkVd() instead of getAdjuvanteBkPnp(). The continuation
 * question is matched under a longer label ending in "seit der letzten Dokumentation", so an
 * observation carrying only the shorter label returns false here. The branch is chosen by the
 * case-insensitive DN of the Parameter child. Multi-answer questions set one flag per matching
 * Ergebnistext child, and an unrecognized label leaves the container as it was.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKVDTreatmentStatusOperativeTherapyParser extends KBVDocumentationParser
{
	/**
	 * 
	 *	Parse the given Element and put the parsed value into the Documentation Container
	 *
	 * @return true if the given Element can be processed by this Parser
	 */
	@Override
	public boolean parse(Element beobachtung, DtoDocumentation documentationContainer, DocumentationState documentationState)
	{
		// Precondition: a Parameter child with a DN attribute must exist, because both values are
		// used without a null check.
		Element resultParameter = beobachtung.getChild("Parameter", sciphox);
		String resultDN = resultParameter.getAttributeValue("DN");
				
		
		// Flags only ever go to true, so a flag already set on the container stays set even if
		// this observation does not list it. For example, answers "Andere" and "Endokrine Therapie
		// geplant" set caetOthers and caetEndocrineTherapyPlanned together.
		if (resultDN.equalsIgnoreCase("Aktuelle adjuvante endokrine Therapie")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Aromataseinhibitoren")) {
					documentationContainer.getTherapyStateBkVd().setCaetAromataseInhibitors(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("Tamoxifen")) {
					documentationContainer.getTherapyStateBkVd().setCaetTamoxifen(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Andere")) {
					documentationContainer.getTherapyStateBkVd().setCaetOthers(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Keine")) {
					documentationContainer.getTherapyStateBkVd().setCaetNone(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Endokrine Therapie geplant")) {
					documentationContainer.getTherapyStateBkVd().setCaetEndocrineTherapyPlanned(true);
				}							
			}			
			return true;
		}
		
		// Values must match as a whole, ignoring case. "nicht erfragt" sets sideEffectsNotAsked
		// rather than any severity flag, and "Nein" sets sideEffectsNo.
		if (resultDN.equalsIgnoreCase("Nebenwirkungen der aktuellen adjuvanten endokrinen Therapie")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getTherapyStateBkVd().setSideEffectsNo(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("nicht belastend")) {
					documentationContainer.getTherapyStateBkVd().setSideEffectsNoAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("mäßig belastend")) {
					documentationContainer.getTherapyStateBkVd().setSideEffectsMediumAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("stark belastend")) {
					documentationContainer.getTherapyStateBkVd().setSideEffectsStrongAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("nicht erfragt")) {
					documentationContainer.getTherapyStateBkVd().setSideEffectsNotAsked(true);
				}			
			}			
			return true;
		}
		
		// Stores the first Ergebnistext child's V text verbatim. The label must match including
		// its trailing phrase, or the branch is skipped.
		if (resultDN.equalsIgnoreCase("Fortführung der adjuvanten endokrinen Therapie seit der letzten Dokumentation")) {
			documentationContainer.getTherapyStateBkVd().setContinuation(beobachtung.getChild("Ergebnistext",sciphox).getAttributeValue("V"));
			return true;
		}
		
		// Three independent checks. For example, children "Unauffällig" and "Unbekannt" set both
		// dxaResultNormal and dxaResultUnknown.
		if (resultDN.equalsIgnoreCase("Bei Patientinnen unter adjuvanter Therapie mit Aromataseinhibitoren, sofern die Absicht für eine spezifische medikamentöse Therapie einer Osteoporose besteht: DXA-Befund")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Auffällig")) {
					documentationContainer.getTherapyStateBkVd().setDxaResultNotNormal(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("Unauffällig")) {
					documentationContainer.getTherapyStateBkVd().setDxaResultNormal(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Unbekannt")) {
					documentationContainer.getTherapyStateBkVd().setDxaResultUnknown(true);
				}			
			}			
			return true;
		}
			
		
		// Unknown label: nothing is written, and false tells the caller this element was not
		// processed.
		return false;
	}


}
