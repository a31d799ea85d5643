/*
 * Turns asthma medication observations into flags on the DTO's medication part. For each
 * Ergebnistext child the Parameter DN selects a drug group, and the child's value selects which
 * flag of that group to set. Values outside the known set are ignored, and flags are only set to
 * true, never cleared. The method returns true for every observation, even when the DN matches no
 * group, so the calling section parser treats each medication observation as consumed.
 */
package com.cg.cgsw.dmp.migration.documentation.ab;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class ABMedicationParser extends KBVDocumentationParser {
	public ABMedicationParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		String result = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		// Several Ergebnistext children may be present, for example both "Bei Bedarf" and
		// "Dauermedikation", and each sets its own flag.
		final List<Element> ergebnistexte = beobachtung.getChildren(Ergebnistext, sciphox);
		for (Element element : ergebnistexte) {
			String resultValue = element.getAttributeValue(V);
			// Each drug group uses the same four values: on demand, permanent medication, none and
			// contraindication, each mapped to a separate flag.
			if (result.equalsIgnoreCase("Inhalative Glukokortikosteroide")) {
				if (resultValue.equalsIgnoreCase("Bei Bedarf")) {
					dtoDocumentation.getMedicamentAb().setInhalativeSteroideNeeded(true);
				}
				if (resultValue.equalsIgnoreCase("Dauermedikation")) {
					dtoDocumentation.getMedicamentAb().setInhalativeSteroideDM(true);
				}
				if (resultValue.equalsIgnoreCase("Keine")) {
					dtoDocumentation.getMedicamentAb().setInhalativeSteroideNo(true);
				}
				if (resultValue.equalsIgnoreCase("Kontraindikation")) {
					dtoDocumentation.getMedicamentAb().setInhalativeSteroideK(true);
				}
			}
			if (result.equalsIgnoreCase("Kurz wirksame inhalative Beta-2-Sympathomimetika")) {
				if (resultValue.equalsIgnoreCase("Bei Bedarf")) {
					dtoDocumentation.getMedicamentAb().setShortBeta2SymAntiAbNeeded(true);
				}
				if (resultValue.equalsIgnoreCase("Dauermedikation")) {
					dtoDocumentation.getMedicamentAb().setShortBeta2SymAntiAbDM(true);
				}
				if (resultValue.equalsIgnoreCase("Keine")) {
					dtoDocumentation.getMedicamentAb().setShortBeta2SymAntiAbNo(true);
				}
				if (resultValue.equalsIgnoreCase("Kontraindikation")) {
					dtoDocumentation.getMedicamentAb().setShortBeta2SymAntiAbK(true);
				}
			}
			if (result.equalsIgnoreCase("Systemische Glukokortikosteroide")) {
				if (resultValue.equalsIgnoreCase("Bei Bedarf")) {
					dtoDocumentation.getMedicamentAb().setSysGlukoNeeded(true);
				}
				if (resultValue.equalsIgnoreCase("Dauermedikation")) {
					dtoDocumentation.getMedicamentAb().setSysGlukoDM(true);
				}
				if (resultValue.equalsIgnoreCase("Keine")) {
					dtoDocumentation.getMedicamentAb().setSysGlukoNo(true);
				}
				if (resultValue.equalsIgnoreCase("Kontraindikation")) {
					dtoDocumentation.getMedicamentAb().setSysGlukoK(true);
				}
			}
			if (result.equalsIgnoreCase("Inhalative lang wirksame Beta-2-Sympathomimetika")) {
				if (resultValue.equalsIgnoreCase("Bei Bedarf")) {
					dtoDocumentation.getMedicamentAb().setLongBeta2SymAbNeeded(true);
				}
				if (resultValue.equalsIgnoreCase("Dauermedikation")) {
					dtoDocumentation.getMedicamentAb().setLongBeta2SymAbDM(true);
				}
				if (resultValue.equalsIgnoreCase("Keine")) {
					dtoDocumentation.getMedicamentAb().setLongBeta2SymAbNo(true);
				}
				if (resultValue.equalsIgnoreCase("Kontraindikation")) {
					dtoDocumentation.getMedicamentAb().setLongBeta2SymAbK(true);
				}
			}
			// The raw value is stored, so with several Ergebnistext children the last one
			// overwrites the earlier ones.
			if (result.equalsIgnoreCase("Inhalationstechnik überprüft")) {
				dtoDocumentation.getMedicamentAb().setInhalation(resultValue);
			}
			// This group uses different values; "Leukotrien-Rezeptor-Antagonisten" sets the flag
			// named OtherSteroide.
			if (result.equalsIgnoreCase("Sonstige asthmaspezifische Medikation")) {
				if (resultValue.equalsIgnoreCase("Nein")) {
					dtoDocumentation.getMedicamentAb().setOtherNo(true);
				}
				if (resultValue.equalsIgnoreCase("Leukotrien-Rezeptor-Antagonisten")) {
					dtoDocumentation.getMedicamentAb().setOtherSteroide(true);
				}
				if (resultValue.equalsIgnoreCase("Andere")) {
					dtoDocumentation.getMedicamentAb().setOther(true);
				}

			}
		}

		return true;
	}
}
