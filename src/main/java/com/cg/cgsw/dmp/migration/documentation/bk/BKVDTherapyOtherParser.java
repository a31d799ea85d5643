/*
 * Records consulting answers on the object from getConsultingBkVd(), picking the branch from the
 * case-insensitive DN of the Parameter child. The training question stores the raw V text. The
 * cardiotoxic therapy question sets one flag for each matching Ergebnistext child. Body height and
 * weight are taken as strings from an Ergebniswert child. Recognized labels return true; others
 * return false and write nothing.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKVDTherapyOtherParser extends KBVDocumentationParser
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
		Element resultParameter = beobachtung.getChild("Parameter", sciphox);
		String resultDN = resultParameter.getAttributeValue("DN");
		
		if (resultDN.equalsIgnoreCase("Empfehlung zu regelmäßigem körperlichen Training abgegeben"))
		{
			documentationContainer.getConsultingBkVd().setTraining(beobachtung.getChild("Ergebnistext",sciphox).getAttributeValue("V"));
			return true;
		}		
		
		// Multi-answer: each child is tested against every label independently, so for example
		// "Unbekannt" and "Nein" together set both flags.
		if (resultDN.equalsIgnoreCase("Z. n. besonders kardiotoxischer Tumortherapie")) 
		{
			List<Element> therapyother = beobachtung.getChildren("Ergebnistext",sciphox);
			for (Element therapy : therapyother) {
				if(therapy.getAttributeValue("V").equalsIgnoreCase("Anthrazykline (Doxorubicin, Epirubicin)")) {
					documentationContainer.getConsultingBkVd().setTumorTherapyAnthrazykline(true);
				}
				// Which label is accepted for the second therapy depends on
				// NewRecertificationHelper.isBK_2024_04 for this container. When it returns false,
				// only "Trastuzumab" is mapped. When it returns true, only "Anti-HER2-Substanzen"
				// is mapped, and the other label is then ignored. The check is made again for each
				// child.
				if (!NewRecertificationHelper.isBK_2024_04(documentationContainer)) {
					if (therapy.getAttributeValue("V").equalsIgnoreCase("Trastuzumab")) {
						documentationContainer.getConsultingBkVd().setTumorTherapyTrastuzumab(true);
					}
				}
				else {
					if (therapy.getAttributeValue("V").equalsIgnoreCase("Anti-HER2-Substanzen")) {
						documentationContainer.getConsultingBkVd().setTumorTherapyHer2Substances(true);
					}
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("linksthorakale Bestrahlung")) {
					documentationContainer.getConsultingBkVd().setTumorTherapyLeftThoracicIrradiation(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Unbekannt")) {
					documentationContainer.getConsultingBkVd().setTumorTherapyUnknown(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getConsultingBkVd().setTumorTherapyNo(true);
				}
			}
			return true;
		}
		
		if (resultDN.equalsIgnoreCase("Körpergröße"))
		{
			// Height comes from Ergebniswert, not Ergebnistext. Its V string is passed on
			// unconverted, so the number format is whatever the source element holds; weight below
			// is handled the same way.
			documentationContainer.getConsultingBkVd().setHeight(beobachtung.getChild("Ergebniswert",sciphox).getAttributeValue("V"));
			return true;
		}
		
		if (resultDN.equalsIgnoreCase("Körpergewicht")) 
		{
			documentationContainer.getConsultingBkVd().setWeight(beobachtung.getChild("Ergebniswert",sciphox).getAttributeValue("V"));
			return true;
		}
		
		return false;
	}
}
