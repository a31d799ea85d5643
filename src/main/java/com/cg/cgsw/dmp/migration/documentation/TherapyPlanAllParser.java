/*
 * Copies one observation of the therapy-plan section into the documentation DTO, choosing a branch
 * by the case-insensitive DN attribute of its Parameter child. Wished-for information offers
 * become treatment-plan flags. The planned next documentation date and the documentation interval
 * are passed to the inherited setRecallDate and setRecallIntervall together with the module from
 * the DocumentationState. The boolean result tells a caller whether the parameter was recognised,
 * so module-specific parsers can call this first and fall back to their own parameters on false.
 */
package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.logger.Logger;

import java.sql.SQLException;
import java.util.List;

import org.jdom2.Element;

public class TherapyPlanAllParser extends KBVDocumentationParser {
	public TherapyPlanAllParser() {

	}

	/**
	 * {@inheritDoc}
	 */

	public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
		String result = beobachtung.getChild(Parameter, sciphox).getAttributeValue(DN);
		// Both the older and the health-insurer wording of the information-offer parameter are
		// accepted and handled the same way.
		if (result.equalsIgnoreCase("Vom Patienten gewünschte Informationsangebote") || result.equalsIgnoreCase("Vom Patienten gewünschte Informationsangebote der Krankenkasse")) {
			final List<Element> wishes = beobachtung.getChildren(Ergebnistext, sciphox);
			// Each Ergebnistext child carries one wish, so several flags can be set by one
			// observation; unknown wishes are ignored, and flags are only ever set to true here.
			for (Element element : wishes) {
				String wish = element.getAttributeValue(V);
				if (wish.equalsIgnoreCase("Ernährungsberatung")) {
					dtoDocumentation.getTreatmentplanAll().setNutritionConsultation(true);
				}
				if (wish.equalsIgnoreCase("Tabakverzicht")) {
					dtoDocumentation.getTreatmentplanAll().setNoTobacco(true);
				}
				if (wish.equalsIgnoreCase("Körperliches Training")) {
					dtoDocumentation.getTreatmentplanAll().setBodyTraining(true);
				}
			}
			return true;
		} else if (result.equalsIgnoreCase("Nächste Dokumentationserstellung geplant am")) {
			// set recall meta data
			final String date = beobachtung.getChild(Zeitpunkt_dttm, sciphox).getAttributeValue(V);
			// A database failure is logged and the method still returns true, so the observation
			// counts as handled and no caller tries it again.
			try {
				this.setRecallDate(date, documentationState.getDmpModuleAsEnum(), dtoDocumentation);
			} catch (SQLException e) {
				Logger.getInstance().error(this, "Sql error setting the recallDate", e);
			}
			return true;
		} else if (result.equalsIgnoreCase("Dokumentationsintervall")) {
			// set recall intervall meta data
			final String intervall = beobachtung.getChild(Ergebnistext, sciphox).getAttributeValue(V);
			try {
				this.setRecallIntervall(intervall, documentationState.getDmpModuleAsEnum(), dtoDocumentation);
			} catch (SQLException e) {
				Logger.getInstance().error(this, "Sql error setting the recallIntervall", e);
			}
			return true;
		}
		return false;
	}
}
