/*
 * Maps one observation element of a DM2 treatment-planning section onto the treatment plan held by
 * the documentation DTO. Items shared across indications are tried first through
 * TherapyPlanAllParser. Only when that parser declines does the DN attribute of the Parameter
 * child select one of five DM2 branches. Each branch reads the V attribute of one or more
 * Ergebnistext children and either copies the text or raises boolean flags, then reports true. An
 * unrecognised DN yields false so the caller can try another parser.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.migration.documentation.TherapyPlanAllParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM2TherapyPlanParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        // The shared parser gets the first chance, so a DN it handles never reaches the DM2
        // branches below.
        if (new TherapyPlanAllParser().parse(beobachtung, dtoDocumentation, documentationState)) {return true;}
        // The observation must carry a Parameter child with a DN attribute; if either is absent,
        // the equalsIgnoreCase calls below throw NullPointerException. Every comparison in this
        // method ignores case.
        final String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // Two spellings of the HbA1c target item are accepted, and both store their raw text in
        // the same field.
        if (result.equalsIgnoreCase("Zielvereinbarung HbA1c") || (result.equalsIgnoreCase("HbA1c-Zielwert"))) {
            // getChild returns only the first Ergebnistext, so any further result texts are
            // ignored here.
            final String hba1c = beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V");
            dtoDocumentation.getTreatmentplanDm2().setTargetHba1c(hba1c);
            return true;
        } else if (result.equalsIgnoreCase("Diabetesbezogene stationäre Einweisung")) {
            // Several Ergebnistext children are allowed, and each recognised value sets its own
            // flag while unknown values are skipped. For example, a "Ja" plus a "Veranlasst" child
            // sets both the yes and the occasioned flags. Flags are only ever set to true, never
            // cleared.
            final List<Element> therapyplan = beobachtung.getChildren("Ergebnistext", sciphox);
            for (final Element therapy : therapyplan) {
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                    dtoDocumentation.getTreatmentplanDm2().setHospitalizationYes(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                    dtoDocumentation.getTreatmentplanDm2().setHospitalizationNo(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")) {
                    dtoDocumentation.getTreatmentplanDm2().setHospitalizationOccasioned(true);
                }
            }
            return true;
        } else if (result.equalsIgnoreCase("Behandlung/Mitbehandlung in einer für das Diabetische Fußsyndrom qualifizierten Einrichtung")) {
            final List<Element> therapyplan = beobachtung.getChildren("Ergebnistext", sciphox);
            for (final Element therapy : therapyplan) {
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                    dtoDocumentation.getTreatmentplanDm2().setFootSyndromeYes(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                    dtoDocumentation.getTreatmentplanDm2().setFootSyndromeNo(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")) {
                    dtoDocumentation.getTreatmentplanDm2().setFootSyndromeOccasioned(true);
                }
            }
            return true;
        } else if (result.equalsIgnoreCase("Ophthalmologische Netzhautuntersuchung seit letzter Dokumentation")) {
            final List<Element> therapyplan = beobachtung.getChildren("Ergebnistext", sciphox);
            for (final Element therapy : therapyplan) {
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Nicht durchgeführt")) {
                    dtoDocumentation.getTreatmentplanDm2().setOphtalmologieNotRealised(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Veranlasst")) {
                    dtoDocumentation.getTreatmentplanDm2().setOphtalmolotie(true);
                }
                if (therapy.getAttributeValue("V").equalsIgnoreCase("Durchgeführt")) {
                    dtoDocumentation.getTreatmentplanDm2().setOphtalmologieRealised(true);
                }
            }
            return true;
        } else if (result.equalsIgnoreCase("Diabetesbezogene Über- bzw. Einweisung veranlasst")) {
            // The referral item can name several destinations, and every matching one is flagged.
            // An empty child list still returns true with no flag set.
            final List<Element> diaHospitalisations = beobachtung.getChildren("Ergebnistext", sciphox);
            for (final Element element : diaHospitalisations) {
                final String hospitalisation = element.getAttributeValue("V");
                if (hospitalisation.equalsIgnoreCase("Nein")) {
                    dtoDocumentation.getTreatmentplanDm2().setDiabetesNo(true);
                }
                if (hospitalisation.equalsIgnoreCase("Zur qualifizierten Einrichtung für das diabet. Fußsyndrom")) {
                    dtoDocumentation.getTreatmentplanDm2().setDiabetesFootSyndrome(true);
                }
                if (hospitalisation.equalsIgnoreCase("Zum diabetologisch qualifizierten Arzt bzw. zur diabetologisch qualifizierten Einrichtung")) {
                    dtoDocumentation.getTreatmentplanDm2().setDiabetesDoctor(true);
                }
                if (hospitalisation.equalsIgnoreCase("Sonstige")) {
                    dtoDocumentation.getTreatmentplanDm2().setOther(true);
                }
            }
            return true;
        }
        // false signals that this parser did not consume the observation.
        return false;
    }
}
