/*
 * Maps the two bone-metastasis therapy questions onto the object from getTherapyBkVd(), identified
 * by the case-insensitive DN of the Parameter child. Both follow one pattern: each Ergebnistext
 * child whose V equals Ja, Nein or Kontraindikation sets the matching flag to true. Several
 * children can therefore set several flags, and unknown values are ignored. Any other label
 * returns false with the container unchanged.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKVDTherapyParser extends KBVDocumentationParser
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
		
		// For example, a single child with V="kontraindikation" sets only
		// bisphosphonattherapyKonta. Every child must carry a V attribute for the comparisons.
		if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Bisphosphonate)")) {
			List<Element> therapies = beobachtung.getChildren("Ergebnistext", sciphox);
			for(Element therapy : therapies) {
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Ja")) {
					documentationContainer.getTherapyBkVd().setBisphosphonattherapyYes(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getTherapyBkVd().setBisphosphonattherapyNo(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
					documentationContainer.getTherapyBkVd().setBisphosphonattherapyKonta(true);
				}
			}
			return true;
		}
		
		// Writes only the three Denosumab flags. Since the DN selects exactly one branch, a single
		// observation never touches both groups.
		if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Denosumab)")) {
			List<Element> therapies = beobachtung.getChildren("Ergebnistext", sciphox);
			for(Element therapy : therapies) {
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Ja")) {
					documentationContainer.getTherapyBkVd().setDenosumabYes(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getTherapyBkVd().setDenosumabNo(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
					documentationContainer.getTherapyBkVd().setDenosumabKontra(true);
				}
			}
			return true;
		}
		
		return false;
		
	}

}
