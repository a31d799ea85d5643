/*
 * Sets the BK anamnesis surgery flags from an observation whose Parameter DN equals "Operative
 * Therapie" (case-insensitive), and returns false for any other DN.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDAnamnesisParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");

		if (resultDN.equalsIgnoreCase("Operative Therapie"))
		{
			List<Element> anamnesis = beobachtung.getChildren("Ergebnistext", this.sciphox);
			// Each Ergebnistext V turns on its matching flag, and flags are never reset. Several
			// procedures plus "OP geplant" can therefore all be true together. Unmatched values
			// are skipped, and the method still returns true once the DN matched.
			for (Element anam : anamnesis)
			{
				if (anam.getAttributeValue("V").equalsIgnoreCase("BET"))
					dtoDocumentation.getAnamnesisBk().setTherapyBet(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("Mastektomie"))
					dtoDocumentation.getAnamnesisBk().setTherapyMastektomie(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("Sentinel-Lymphknoten-Biopsie"))
					dtoDocumentation.getAnamnesisBk().setTherapySentinel(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("Axilläre Lymphonodektomie"))
					dtoDocumentation.getAnamnesisBk().setTherapyAxilaere(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("Anderes Vorgehen"))
					dtoDocumentation.getAnamnesisBk().setTherapyOther(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("OP geplant"))
					dtoDocumentation.getAnamnesisBk().setTherapyOperationPlanned(true);
				if (anam.getAttributeValue("V").equalsIgnoreCase("OP nicht geplant"))
					dtoDocumentation.getAnamnesisBk().setTherapyOperationNotPlanned(true);

			}
			return true;
		}
		return false;
	}
}
