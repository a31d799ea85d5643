/*
 * Maps one SCIPHOX observation (Beobachtung) from the general anamnesis paragraph onto the
 * documentation DTO. It reads the DN label of the Parameter child, picks the branch whose label
 * matches ignoring case, and copies the V attribute of the Ergebniswert or Ergebnistext child into
 * the anamnesis part, or for the information-offer label into the treatment-plan part. A missing
 * child or attribute raises NullPointerException, which DocumentationParser catches so that it
 * skips only that observation.
 */
package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class AnamnesisAllParser extends KBVDocumentationParser {

	@Override
	public boolean parse(Element beobachtung, DtoDocumentation dto, DocumentationState dtoDocumentationState) {
		
		//parse Parameter Element of Beobachtung
		Element parameter = beobachtung.getChild("Parameter", sciphox);
		
		// A missing Parameter element or DN attribute makes the first comparison throw, and the
		// observation is dropped by the caller.
		String result = parameter.getAttributeValue("DN");
		
		//Anamnese
		
		if(result.equalsIgnoreCase("Körpergröße")) {
			//get Results from Ergebniswert
			dto.getAnamnesisAll().setHeight(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
			
			return true;
			
		} else if(result.equalsIgnoreCase("Körpergewicht")) {
            
			dto.getAnamnesisAll().setWeight(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
			
			return true;
		} else if(result.equalsIgnoreCase("Blutdruck systolisch")) {			
			dto.getAnamnesisAll().setBloodSystolisch(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
			
			return true;
		} else if(result.equalsIgnoreCase("Blutdruck diastolisch")) {			
			dto.getAnamnesisAll().setBloodDiastolisch(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
			
			return true;
		} else if(result.equalsIgnoreCase("Raucher")) {		
			dto.getAnamnesisAll().setSmoker(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
			
			return true;
		} else if(result.equalsIgnoreCase("Serum-Kreatinin")) {
			
			try {
				//a text result is stored as the unit; a missing text result falls back to the value
				String noValue = beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V");
				
				dto.getAnamnesisAll().setSerumKreatininUnit(noValue);
			} catch(NullPointerException e) {
				// Reached only when Ergebnistext is absent; for example, Ergebniswert V="1.2"
				// U="mg/dl" stores the value 1.2 and the unit mg/dl.
				String serumValue = beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V");
				
				dto.getAnamnesisAll().setSerumKreatinin(serumValue);
				
				dto.getAnamnesisAll().setSerumKreatininUnit(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("U"));
			}
			
			return true;
		} else if(result.equalsIgnoreCase("Begleiterkrankungen")) {
			
			// Several Ergebnistext children may be present, one per illness, so the loop can set
			// several flags for one observation.
			List<Element> illnesses = beobachtung.getChildren("Ergebnistext", sciphox);
			
			for(Element ill : illnesses) {
				// Flags are only ever set to true, so unknown texts change nothing, and an earlier
				// true is never cleared. A child without V throws here and stops the rest of the
				// loop.
				if(ill.getAttributeValue("V").equalsIgnoreCase("Fettstoffwechselstörung")) {
					dto.getAnamnesisAll().setLipopathy(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("AVK")) {
					dto.getAnamnesisAll().setAvk(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("COPD")) {
					dto.getAnamnesisAll().setCopd(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Schlaganfall")) {
					dto.getAnamnesisAll().setStroke(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("KHK")) {
					dto.getAnamnesisAll().setKhk(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Arterielle Hypertonie")) {
					dto.getAnamnesisAll().setHypertoni(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Chronische Herzinsuffizienz")) {
					dto.getAnamnesisAll().setHeartFailure(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Asthma bronchiale")) {
					dto.getAnamnesisAll().setAb(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Diabetes mellitus")) {
					dto.getAnamnesisAll().setDiabetes(true);
				} else if(ill.getAttributeValue("V").equalsIgnoreCase("Keine der genannten Erkrankungen")) {
					dto.getAnamnesisAll().setNoIllness(true);
				}
			}
			
			return true;
		} else if(result.equalsIgnoreCase("Vom Patienten gewünschte Informationsangebote der Krankenkasse")) {
			
			List<Element> treatmentplan = beobachtung.getChildren("Ergebnistext", sciphox);
			
			for(Element treatment : treatmentplan) {
				// These are separate ifs rather than an else chain, so each text is tested against
				// all three labels; since the labels differ, at most one flag is set per child.
				if(treatment.getAttributeValue("V").equalsIgnoreCase("Tabakverzicht")) {
					dto.getTreatmentplanAll().setNoTobacco(true);
				} if(treatment.getAttributeValue("V").equalsIgnoreCase("Ernährungsberatung")) {
					dto.getTreatmentplanAll().setNutritionConsultation(true);
				} if(treatment.getAttributeValue("V").equalsIgnoreCase("Körperliches Training")) {
					dto.getTreatmentplanAll().setBodyTraining(true);
				}
			}
			
			return true;
		}
			
		// False means no branch here knows the label; DocumentationParser ignores the returned
		// value.
		return false;
	}
}
