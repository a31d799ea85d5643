/*
 * Turns the distant-metastasis section into flags on the documentation's BK metastasis object.
 * Three DNs are handled, compared case-insensitively: the localisation, and two bone-metastasis
 * therapies, bisphosphonates and denosumab, each answered Ja, Nein or Kontraindikation. Every
 * recognised Ergebnistext value sets one flag to true. Any other DN returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDTherapyFernmetastasisParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");

		if (resultDN.equalsIgnoreCase("Lokalisation von Fernmetastasen"))
		{
			List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", this.sciphox);
			// Localisation allows several values in one observation, so "viszeral" and "Knochen"
			// together set both flags; unknown values are ignored.
			for (Element fern : fernmetastasis)
			{
				if (fern.getAttributeValue("V").equalsIgnoreCase("viszeral"))
					dtoDocumentation.getFernmetastasenBk().setMetastasisViszeral(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("ZNS"))
					dtoDocumentation.getFernmetastasenBk().setMetastasisZNS(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Knochen"))
					dtoDocumentation.getFernmetastasenBk().setMetastasisBones(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Andere"))
					dtoDocumentation.getFernmetastasenBk().setMetastasisOthers(true);

			}
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Bisphosphonate)"))
		{
			List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", this.sciphox);
			for (Element fern : fernmetastasis)
			{
				// Nothing enforces a single answer: if both a Ja and a Nein child appear, both
				// BisphosphonatYes and BisphosphonatNo end up true.
				if (fern.getAttributeValue("V").equalsIgnoreCase("Ja"))
					dtoDocumentation.getFernmetastasenBk().setBisphosphonatYes(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Nein"))
					dtoDocumentation.getFernmetastasenBk().setBisphosphonatNo(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Kontraindikation"))
					dtoDocumentation.getFernmetastasenBk().setBisphosphonatKontra(true);

			}
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Denosumab)"))
		{
			List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", this.sciphox);
			for (Element fern : fernmetastasis)
			{
				// Same three answers as the bisphosphonate branch, written to the Denosumab flags
				// instead.
				if (fern.getAttributeValue("V").equalsIgnoreCase("Ja"))
					dtoDocumentation.getFernmetastasenBk().setDenosumabYes(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Nein"))
					dtoDocumentation.getFernmetastasenBk().setDenosumabNo(true);
				if (fern.getAttributeValue("V").equalsIgnoreCase("Kontraindikation"))
					dtoDocumentation.getFernmetastasenBk().setDenosumabKontra(true);

			}
			return true;
		}

		// Reached for any other DN, with the documentation left untouched.
		return false;
	}
}
