/*
 * Fills the type 1 diabetes treatment plan part of a DtoDocumentation from one Beobachtung.
 * TherapyPlanAllParser handles shared parameters first, and only what it declines reaches the DM1
 * checks. The HbA1c target is copied as a string. The referral and examination questions read
 * every Ergebnistext child and set one boolean flag per recognised answer. The method returns true
 * when a label matched and false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.TherapyPlanAllParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM1TherapyPlanParser extends KBVDocumentationParser {
    public DM1TherapyPlanParser() {
    }

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // A label handled by the shared parser never reaches the DM1 fields, because the method
        // returns early here.
        if (new TherapyPlanAllParser().parse(beobachtung, dtoDocumentation, documentationState))
            return true;
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // Two label spellings fill the same target field, and the value is taken from Ergebnistext
        // rather than Ergebniswert.
        if (result.equalsIgnoreCase("Zielvereinbarung HbA1c")||result.equalsIgnoreCase("HbA1c-Zielwert")) {
            dtoDocumentation.getTreatmentplanDm1().setTargetHba1c(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        if (result.equalsIgnoreCase("Diabetesbezogene stationäre Einweisung")) {
            List<Element> therapyplan = beobachtung.getChildren("Ergebnistext",sciphox);
            // Flags accumulate per answer. For example, "Nein" and "Veranlasst" together set
            // hospitalizationNo and hospitalizationOccasioned, and no flag is ever cleared here.
            for(Element therapy : therapyplan){
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Ja")){
                    dtoDocumentation.getTreatmentplanDm1().setHospitalizationYes(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Nein")){
                    dtoDocumentation.getTreatmentplanDm1().setHospitalizationNo(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")){
                    dtoDocumentation.getTreatmentplanDm1().setHospitalizationOccasioned(true);
                }
            }
            return true;
        }
        // For this facility question, Ja sets diabetesFootSyndrome, Nein sets diabetesNo and
        // Veranlasst sets diabetesDoctor, so the flag names do not follow the answer names.
        if (result.equalsIgnoreCase("Behandlung/Mitbehandlung in einer für das Diabetische Fußsyndrom qualifizierten Einrichtung")) {
            List<Element> therapyplan = beobachtung.getChildren("Ergebnistext",sciphox);
            for(Element therapy : therapyplan){
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Ja")){
                    dtoDocumentation.getTreatmentplanDm1().setDiabetesFootSyndrome(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Nein")){
                    dtoDocumentation.getTreatmentplanDm1().setDiabetesNo(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")){
                    dtoDocumentation.getTreatmentplanDm1().setDiabetesDoctor(true);
                }
            }
            return true;
        }
        // The answers "Nicht durchgeführt", "Veranlasst" and "Durchgeführt" map to three separate
        // flags, and any other text is ignored.
        if (result.equalsIgnoreCase("Ophthalmologische Netzhautuntersuchung seit letzter Dokumentation")) {
            List<Element> therapyplan = beobachtung.getChildren("Ergebnistext",sciphox);
            for(Element therapy : therapyplan){
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Nicht durchgeführt")){
                    dtoDocumentation.getTreatmentplanDm1().setOphtalmologieNotRealised(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")){
                    dtoDocumentation.getTreatmentplanDm1().setOphtalmolotie(true);
                }
                if(therapy.getAttributeValue("V").equalsIgnoreCase("Durchgeführt")){
                    dtoDocumentation.getTreatmentplanDm1().setOphtalmologieRealised(true);
                }
            }
            return true;
        }
        // Neither the shared parser nor any DM1 label took the element, so the caller gets false.
        return false;
    }

}
