/*
 * Fills the documentation's BK other-findings object from several DNs, matched case-insensitively.
 * Lymphoedema and training answers are stored as the text of the first Ergebnistext child. Height
 * and weight are stored as the text of the first Ergebniswert child. Prior cardiotoxic therapy
 * becomes one flag per recognised value, and the accepted HER2-related value depends on the
 * 2024-04 recertification check. Unknown DNs return false.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDTherapyOtherParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");
		if (resultDN.equalsIgnoreCase("Symptomatisches Lymphödem"))
		{
			// The V text is stored as it stands, without being mapped to a boolean.
			dtoDocumentation.getTherapyOtherBk().setSymptomaticLymphOedem(
					beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V"));
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Empfehlung zu regelmäßigem körperlichen Training abgegeben"))
		{
			dtoDocumentation.getTherapyOtherBk()
					.setTraining(beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V"));
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Z. n. besonders kardiotoxischer Tumortherapie"))
		{
			List<Element> therapyother = beobachtung.getChildren("Ergebnistext", this.sciphox);
			for (Element therapy : therapyother)
			{
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Anthrazykline (Doxorubicin, Epirubicin)"))
					dtoDocumentation.getTherapyOtherBk().setTumorTherapyAnthrazykline(true);

				// Without the 2024-04 check only "Trastuzumab" is recognised, and with it only
				// "Anti-HER2-Substanzen". The value that does not fit the current check sets no
				// flag.
				if (!NewRecertificationHelper.isBK_2024_04(dtoDocumentation))
				{
					if (therapy.getAttributeValue("V").equalsIgnoreCase("Trastuzumab"))
						dtoDocumentation.getTherapyOtherBk().setTumorTherapyTrastuzumab(true);
				}
				else
				{
					if (therapy.getAttributeValue("V").equalsIgnoreCase("Anti-HER2-Substanzen"))
						dtoDocumentation.getTherapyOtherBk().setTumorTherapyHer2Substances(true);
				}

				if (therapy.getAttributeValue("V").equalsIgnoreCase("linksthorakale Bestrahlung"))
					dtoDocumentation.getTherapyOtherBk().setTumorTherapyLeftThoracicIrradiation(true);
				// "Unbekannt" and "Nein" are ordinary flags and can end up set alongside real
				// therapies if several children appear.
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Unbekannt"))
					dtoDocumentation.getTherapyOtherBk().setTumorTherapyUnknown(true);
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein"))
					dtoDocumentation.getTherapyOtherBk().setTumorTherapyNo(true);

			}
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Körpergröße"))
		{
			// Unlike the text answers above, height and weight come from Ergebniswert, and they
			// are stored as strings without any numeric conversion.
			dtoDocumentation.getTherapyOtherBk().setHeight(beobachtung.getChild("Ergebniswert", this.sciphox).getAttributeValue("V"));
			return true;
		}
		else if (resultDN.equalsIgnoreCase("Körpergewicht"))
		{
			dtoDocumentation.getTherapyOtherBk().setWeight(beobachtung.getChild("Ergebniswert", this.sciphox).getAttributeValue("V"));
			return true;
		}
		return false;
	}
}
