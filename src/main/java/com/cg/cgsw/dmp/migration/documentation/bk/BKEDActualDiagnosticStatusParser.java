/*
 * Maps observations of the current findings section onto the documentation's BK current-state
 * object. The Parameter child's DN attribute, compared case-insensitively, selects the target. TNM
 * text, M and hormone receptor status are copied as the V text of an Ergebnistext child. T and N
 * instead set one boolean flag per recognised Ergebnistext value. The boolean result tells the
 * caller whether the observation was handled.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDActualDiagnosticStatusParser extends KBVDocumentationParser
{

	@Override
	public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		// Every observation is expected to carry a Parameter child with a DN attribute; JDOM's
		// getChild returns null when the child is absent, and the call chain needs both.
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");

		// equalsIgnoreCase compares the whole string, so "T" never matches "TNM-Klassifizierung"
		// despite the shared prefix.
		if (resultDN.equalsIgnoreCase("TNM-Klassifizierung"))
		{
			dtoDocumentation.getCurrentStateBk()
					.setTnmClass(beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V"));
			return true;
		}
		else if (resultDN.equalsIgnoreCase("T"))
		{
			// Ergebnistext

			final List<Element> diagnostics = beobachtung.getChildren("Ergebnistext", this.sciphox);

			// Flags are only ever set, never cleared, and each Ergebnistext child can set one, so
			// values "1" and "2" turn on both PT1 and PT2. Values other than X, Tis and 0 to 4 are
			// ignored, and the branch still returns true; "tis" matches Tis because the comparison
			// ignores case.
			for (Element dia : diagnostics)
			{

				if (dia.getAttributeValue("V").equalsIgnoreCase("X"))
					dtoDocumentation.getCurrentStateBk().setPTx(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("Tis"))
					dtoDocumentation.getCurrentStateBk().setPTTis(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("0"))
					dtoDocumentation.getCurrentStateBk().setPT0(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("1"))
					dtoDocumentation.getCurrentStateBk().setPT1(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("2"))
					dtoDocumentation.getCurrentStateBk().setPT2(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("3"))
					dtoDocumentation.getCurrentStateBk().setPT3(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("4"))
					dtoDocumentation.getCurrentStateBk().setPT4(true);
			}
			return true;
		}
		else if (resultDN.equalsIgnoreCase("N"))
		{
			// Same pattern as T, with X and 0 to 3 as the recognised values.
			final List<Element> diagnostics = beobachtung.getChildren("Ergebnistext", this.sciphox);

			for (Element dia : diagnostics)
			{
				if (dia.getAttributeValue("V").equalsIgnoreCase("X"))
					dtoDocumentation.getCurrentStateBk().setPNx(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("0"))
					dtoDocumentation.getCurrentStateBk().setPN0(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("1"))
					dtoDocumentation.getCurrentStateBk().setPN1(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("2"))
					dtoDocumentation.getCurrentStateBk().setPN2(true);
				if (dia.getAttributeValue("V").equalsIgnoreCase("3"))
					dtoDocumentation.getCurrentStateBk().setPN3(true);
			}
			return true;
		}
		else if (resultDN.equalsIgnoreCase("M"))
		{
			// getChild returns only the first Ergebnistext child, so any further children are
			// ignored.
			dtoDocumentation.getCurrentStateBk()
					.setM(beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V"));
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Hormonrezeptorstatus Östrogen und/oder Progesteron (gemäß Immunreaktiver Score [IRS])"))
		{
			dtoDocumentation.getCurrentStateBk().setRezeptor(beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V"));
			return true;
		}
		// An unrecognised DN returns false and leaves the documentation untouched.
		return false;
	}
}
