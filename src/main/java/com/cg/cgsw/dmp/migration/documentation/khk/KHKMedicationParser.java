/*
 * Converts KHK medication observations into flags on the KHK medicament DTO. The Parameter DN
 * picks a drug group, and every Ergebnistext V under the observation is compared against that
 * group's fixed answer set. Each recognised answer raises one flag. The three statin items are
 * accepted only when isKHK_2021_04 returns true for the documentation. A recognised group returns
 * true; otherwise false is returned so another parser may take the observation.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class KHKMedicationParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        final String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // The outer loop decides only whether a branch runs at all. With no Ergebnistext children
        // the body never executes, and the method returns false even for a known DN.
        final List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
        for (final Element element : ergebnistexte) {
            element.getAttributeValue("V");
            //Thrombozytenaggregationshemmer
            if (result.equalsIgnoreCase("Thrombozytenaggregationshemmer")) {
                // Answers are not exclusive: each matching child sets its own flag and no flag is
                // cleared. For example, "Nein" and "orale Antikoagulation" together set both the N
                // and the Oral flags. Comparison ignores case.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                        dtoDocumentation.getMedicamentKhk().setThrombozytenKhkY(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                        dtoDocumentation.getMedicamentKhk().setThrombozytenKhkN(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                        dtoDocumentation.getMedicamentKhk().setThrombozytenKhkK(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("orale Antikoagulation")) {
                        dtoDocumentation.getMedicamentKhk().setThrombozytenKhkOral(true);
                    }
                }
                return true;
                //Betablocker
            } else if (result.equalsIgnoreCase("Betablocker")) {
                // Beta blockers follow the same pattern with three possible answers. A V outside
                // Ja, Nein and Kontraindikation is skipped.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                        dtoDocumentation.getMedicamentKhk().setBetaKhkY(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                        dtoDocumentation.getMedicamentKhk().setBetaKhkN(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                        dtoDocumentation.getMedicamentKhk().setBetaKhkK(true);
                    }
                }
                return true;
                //ACE-Hemmer
            } else if (result.equalsIgnoreCase("ACE-Hemmer")) {
                // ACE inhibitors accept five answers, including the AT1 antagonist and ARB
                // alternatives, and each answer maps to its own flag.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                        dtoDocumentation.getMedicamentKhk().setAceKhkY(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                        dtoDocumentation.getMedicamentKhk().setAceKhkN(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                        dtoDocumentation.getMedicamentKhk().setAceKhkK(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("AT1-Rezeptorantagonisten")) {
                        dtoDocumentation.getMedicamentKhk().setAceKhkAT(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("ARB")) {
                        dtoDocumentation.getMedicamentKhk().setAceKhkARB(true);
                    }
                }
                return true;
                //Aktuelle Statin-Dosis
            } else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && result.equalsIgnoreCase("Aktuelle Statin-Dosis")) {
                // Dose answers map one to one onto the high, moderate, low, no-statin and
                // contraindication flags. For example, a single "Moderat" child sets only
                // AsdKhkModerate.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Hoch")) {
                        dtoDocumentation.getMedicamentKhk().setAsdKhkHigh(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Moderat")) {
                        dtoDocumentation.getMedicamentKhk().setAsdKhkModerate(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Niedrig")) {
                        dtoDocumentation.getMedicamentKhk().setAsdKhkLow(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kein Statin")) {
                        dtoDocumentation.getMedicamentKhk().setAsdKhkNoStatin(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation gegen Statin")) {
                        dtoDocumentation.getMedicamentKhk().setAsdKhkKontra(true);
                    }
                }
                return true;
                // Aktuelle Therapiestrategie Statin
            } else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && result.equalsIgnoreCase("Aktuelle Therapiestrategie Statin")) {
                // Strategy answers map onto three flags. An empty child list cannot reach this
                // point, because the enclosing loop would not have run.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Feste Hochdosis-Strategie")) {
                        dtoDocumentation.getMedicamentKhk().setAtsKhkHighStrategy(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Zielwert-Strategie")) {
                        dtoDocumentation.getMedicamentKhk().setAtsKhkTargetStrategy(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Keine Strategie vereinbart")) {
                        dtoDocumentation.getMedicamentKhk().setAtsKhkNoStrategy(true);
                    }
                }
                return true;
                //Grund für moderate oder niedrige Statin-Dosis
            } else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && result.equalsIgnoreCase("Grund für moderate oder niedrige Statin-Dosis")) {
                // Reasons for a reduced dose map onto five flags, and several reasons in separate
                // children are all recorded.
                final List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Aufdosierungsphase")) {
                        dtoDocumentation.getMedicamentKhk().setGsdKhkIncreasePhase(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("LDL-Zielwert erreicht")) {
                        dtoDocumentation.getMedicamentKhk().setGsdKhkTargetReached(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation gegen Hochdosis")) {
                        dtoDocumentation.getMedicamentKhk().setGsdKhkKontra(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ablehnung durch Patienten")) {
                        dtoDocumentation.getMedicamentKhk().setGsdKhkRejection(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Keine Begründung")) {
                        dtoDocumentation.getMedicamentKhk().setGsdKhkNoReason(true);
                    }
                }
                return true;
            }
        }
        // This is reached when the DN matched no group, when a statin DN arrived without
        // isKHK_2021_04, or when there were no Ergebnistext children.
        return false;
    }
}
