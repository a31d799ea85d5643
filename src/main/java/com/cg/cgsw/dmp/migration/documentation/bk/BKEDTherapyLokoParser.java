/*
 * Sets the BK therapy flags for a local-regional recurrence from the observation with DN
 * "Andauernde oder abgeschlossene Therapie", matched case-insensitively; other DNs return false.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDTherapyLokoParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");
		if (resultDN.equalsIgnoreCase("Andauernde oder abgeschlossene Therapie"))
		{
			final List<Element> results = beobachtung.getChildren("Ergebnistext", this.sciphox);

			for (Element res : results)
			{
				// V is read once per Ergebnistext and run through an else-if chain, so each child
				// sets at most one flag. Different children still add up: "Exzision" and
				// "Strahlentherapie" set both flags.
				final String resultV = res.getAttributeValue("V");
				// "Keine" is not exclusive: it sets TherapyNothing without clearing flags that
				// other children set.
				if (resultV.equalsIgnoreCase("Keine"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyNothing(true);
				}
				else if (resultV.equalsIgnoreCase("Präoperativ"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyPraeoperativ(true);

				}
				else if (resultV.equalsIgnoreCase("Exzision"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyExzision(true);

				}
				else if (resultV.equalsIgnoreCase("Mastektomie"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyMastektomie(true);

				}
				else if (resultV.equalsIgnoreCase("Strahlentherapie"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyRadiotherapy(true);

				}
				else if (resultV.equalsIgnoreCase("Chemotherapie"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyChemotherapy(true);

				}
				else if (resultV.equalsIgnoreCase("Endokrine Therapie"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyEndocrinetherapy(true);

				}
				else if (resultV.equalsIgnoreCase("Anderes Vorgehen"))
				{
					dtoDocumentation.getLokoregionaerenBk().setTherapyOther(true);

				}

			}
			// Returns true even when no child carried a known value.
			return true;
		}
		return false;
	}
}
