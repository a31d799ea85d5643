/*
 * Maps one observation element onto the object returned by getAdjuvanteBkPnp() of the
 * documentation container. The DN attribute of the Parameter child names the question. The
 * Ergebnistext children in the inherited sciphox namespace carry the answers. Four question labels
 * are recognized, compared without regard to letter case. For each of them the method writes its
 * result and returns true, which the Javadoc defines as the element being processed by this
 * parser. Any other label returns false and writes nothing. Answers only ever set flags to true,
 * so flags build up and are never cleared here.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPTreatmentPrimaryParser extends KBVDocumentationParser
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
		// Precondition: the element has a Parameter child with a DN attribute, since JDOM's
		// getChild yields null for an absent child and the result is used without a check.
		Element resultParameter = beobachtung.getChild("Parameter", sciphox);
		String resultDN = resultParameter.getAttributeValue("DN");
		
		// Each Ergebnistext child is one ticked answer, and the checks are independent ifs rather
		// than else-if. For example, children with V="Tamoxifen" and V="keine" set both
		// caetTamoxifen and caetNone. Values matching none of the five labels are ignored, and
		// every child needs a V attribute.
		if (resultDN.equalsIgnoreCase("Aktuelle adjuvante endokrine Therapie")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Aromataseinhibitoren")) {
					documentationContainer.getAdjuvanteBkPnp().setCaetAromataseInhibitors(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("Tamoxifen")) {
					documentationContainer.getAdjuvanteBkPnp().setCaetTamoxifen(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Andere")) {
					documentationContainer.getAdjuvanteBkPnp().setCaetOthers(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Keine")) {
					documentationContainer.getAdjuvanteBkPnp().setCaetNone(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Endokrine Therapie geplant")) {
					documentationContainer.getAdjuvanteBkPnp().setCaetEndocrineTherapyPlanned(true);
				}							
			}			
			return true;
		}
		
		// Same multi-answer pattern for side effects. A value must match as a whole, ignoring
		// case, so "Mäßig belastend" matches while "mäßig" alone does not.
		if (resultDN.equalsIgnoreCase("Nebenwirkungen der aktuellen adjuvanten endokrinen Therapie")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getAdjuvanteBkPnp().setSideEffectsNo(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("nicht belastend")) {
					documentationContainer.getAdjuvanteBkPnp().setSideEffectsNoAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("mäßig belastend")) {
					documentationContainer.getAdjuvanteBkPnp().setSideEffectsMediumAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("stark belastend")) {
					documentationContainer.getAdjuvanteBkPnp().setSideEffectsStrongAffliction(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("nicht erfragt")) {
					documentationContainer.getAdjuvanteBkPnp().setSideEffectsNotAsked(true);
				}			
			}			
			return true;
		}
		
		// Single-answer question: only the first Ergebnistext child is read, and its V text is
		// stored verbatim instead of being mapped to a flag. At least one such child must exist.
		if (resultDN.equalsIgnoreCase("Fortführung der adjuvanten endokrinen Therapie")) {
			documentationContainer.getAdjuvanteBkPnp().setContinuation(beobachtung.getChild("Ergebnistext",sciphox).getAttributeValue("V"));
			return true;
		}
		
		// Matched against the full question text, so any difference other than letter case falls
		// through to the final false.
		if (resultDN.equalsIgnoreCase("Bei Patientinnen unter adjuvanter Therapie mit Aromataseinhibitoren, sofern die Absicht für eine spezifische medikamentöse Therapie einer Osteoporose besteht: DXA-Befund")) {
			List<Element> treatments = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element treat : treatments) {
				if (treat.getAttributeValue("V").equalsIgnoreCase("Auffällig")) {
					documentationContainer.getAdjuvanteBkPnp().setDxaResultNotNormal(true);
				}				
				if (treat.getAttributeValue("V").equalsIgnoreCase("Unauffällig")) {
					documentationContainer.getAdjuvanteBkPnp().setDxaResultNormal(true);
				}
				if (treat.getAttributeValue("V").equalsIgnoreCase("Unbekannt")) {
					documentationContainer.getAdjuvanteBkPnp().setDxaResultUnknown(true);
				}			
			}			
			return true;
		}
			
		
		// No recognized label, so the container is left unchanged.
		return false;
	}


}
