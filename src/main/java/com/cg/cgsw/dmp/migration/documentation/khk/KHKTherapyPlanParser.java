/*
 * Maps one KHK therapy-plan observation onto the treatment plan of a documentation DTO and reports
 * whether it handled the element. The shared therapy-plan parser gets the first chance, and only
 * elements it declines are matched here by the parameter's display name.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.TherapyPlanAllParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class KHKTherapyPlanParser extends KBVDocumentationParser
{

	@Override
	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState)
	{
		if (new TherapyPlanAllParser().parse(beobachtung, dtoDocumentation, documentationState))
		{
			return true;
		}

		// Requires a Parameter child that carries a DN attribute; without either, the lookup
		// yields null and the comparison below throws.
		String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
		if (result.equalsIgnoreCase("Dokumentationsintervall"))
		{
			dtoDocumentation.getTreatmentplanKhk().setIntervall(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
			return true;
		}
		else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && result.equalsIgnoreCase("Regelmäßiges sportliches Training"))
		{
			// Every result text is checked, and flags are only ever set to true, so several texts
			// can set several flags.
			List<Element> therapies = beobachtung.getChildren("Ergebnistext", sciphox);
			for (Element therapy : therapies)
			{
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Ja"))
				{
					dtoDocumentation.getTreatmentplanKhk().setExerciseKhkYes(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein"))
				{
					dtoDocumentation.getTreatmentplanKhk().setExerciseKhkNo(true);
				}
				if (therapy.getAttributeValue("V").equalsIgnoreCase("Nicht möglich"))
				{
					dtoDocumentation.getTreatmentplanKhk().setExerciseKhkNotPossible(true);
				}
			}

			return true;
		}

		// Any other parameter, or exercise data outside the 2021-04 KHK form, is reported as not
		// handled.
		return false;
	}
}
