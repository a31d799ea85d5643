/*
 * Copies one anamnesis observation into the type 2 diabetes anamnesis part of the DTO. The target
 * field is chosen by the DN attribute of the observation's Parameter child. Labels that
 * AnamnesisAllParser accepts are handled there first. Any other label is matched, ignoring case,
 * against a chain of fixed labels. Each match copies the V (and for HbA1c, U) attribute of an
 * Ergebniswert or Ergebnistext child, or sets boolean flags. The method returns true when some
 * branch took the element and false when no label matched.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.AnamnesisAllParser;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM2AnamnesisParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // When the shared parser returns true, none of the DM2 branches below run, so a label it
        // accepts can never be redirected into the DM2 section.
        if (new AnamnesisAllParser().parse(beobachtung, dtoDocumentation, documentationState))
            return true;

        // A Parameter child is required here. Without one, getChild returns null and this line
        // throws. Without a DN attribute, result is null and the first equalsIgnoreCase call
        // throws.
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        if (result.equalsIgnoreCase("HbA1c")) {

            // Value and unit are stored as separate strings, with no numeric parsing. Ergebniswert
            // V="7.1" U="%" is stored as "7.1" and "%".
            dtoDocumentation.getAnamnesisDm2().setHba1c(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            dtoDocumentation.getAnamnesisDm2().setHba1cUnit(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("U"));
            return true;

        } else if (!NewRecertificationHelper.isDM_2023_04(dtoDocumentation) && result.equalsIgnoreCase("Pathologische Urin-Albumin-Ausscheidung")) {

            // This branch runs only when isDM_2023_04 is false for the DTO. Otherwise this label
            // matches no branch and the method returns false.
            dtoDocumentation.getAnamnesisDm2().setUrine(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("eGFR")) {

            try {
                // A missing Ergebniswert child makes getChild return null, and the
                // NullPointerException is turned into the egfrNot flag. A present child without V
                // passes null to setEgfr instead and does not set the flag.
                dtoDocumentation.getAnamnesisDm2().setEgfr(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            } catch (NullPointerException e) {
                dtoDocumentation.getAnamnesisDm2().setEgfrNot(true);
            }
            return true;

        } else if (result.equalsIgnoreCase("Pulsstatus")) {

            dtoDocumentation.getAnamnesisDm2().setPulseState(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Sensibilitätsprüfung")) {

            dtoDocumentation.getAnamnesisDm2().setSensibility(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Weiteres Risiko für Ulcus")) {

            // Several Ergebnistext children may occur, and each known V value sets its own flag. A
            // list of "Fußdeformität" and "Z. n. Ulcus" sets two flags. Flags are only ever set to
            // true and unknown values are skipped. A child without V throws at the first
            // comparison.
            List<Element> risks = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element risk : risks) {
                String riskresult = risk.getAttributeValue("V");
                if (riskresult.equalsIgnoreCase("Fußdeformität")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusFootDeformity(true);
                }
                if (riskresult.equalsIgnoreCase("Hyperkeratose mit Einblutung")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusHyperkeratose(true);
                }
                if (riskresult.equalsIgnoreCase("Z. n. Ulcus")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusZNUlcus(true);
                }
                if (riskresult.equalsIgnoreCase("Z. n. Amputation")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusZNAmputation(true);
                }
                if (riskresult.equalsIgnoreCase("ja")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusYes(true);
                }
                if (riskresult.equalsIgnoreCase("nein")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusNo(true);
                }
                if (riskresult.equalsIgnoreCase("nicht untersucht")) {
                    dtoDocumentation.getAnamnesisDm2().setMoreRiskUlcusNotMeasured(true);
                }
            }
            return true;

        } else if (result.equalsIgnoreCase("Ulkus") ||
                result.equalsIgnoreCase("Ulcus")) {

            // Both spellings of the label write to the same field.
            dtoDocumentation.getAnamnesisDm2().setUlcus(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("(Wund)Infektion")) {

            dtoDocumentation.getAnamnesisDm2().setInfection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Injektionsstellen") ||
                result.equalsIgnoreCase("Injektionsstellen (bei Insulintherapie)")) {

            // The short label and the one qualified by insulin therapy are treated alike.
            dtoDocumentation.getAnamnesisDm2().setInjection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Intervall für künftige Fußinspektionen (bei Patientinnen und Patienten ab dem vollendeten 18. Lebensjahr)")) {

            dtoDocumentation.getAnamnesisDm2().setIntervalFootInspection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("Spätfolgen")) {
            // Multi-select like the ulcus risk list: each matching late effect sets its own flag,
            // and others are ignored.
            List<Element> illnesses = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element ill: illnesses) {
                String lateEffect = ill.getAttributeValue("V");
                if (lateEffect.equalsIgnoreCase("Diabetische Nephropathie")) {
                    dtoDocumentation.getAnamnesisDm2().setNephropathie(true);
                }
                if (lateEffect.equalsIgnoreCase("Diabetische Neuropathie")) {
                    dtoDocumentation.getAnamnesisDm2().setNeuropathie(true);
                }
                if (lateEffect.equalsIgnoreCase("Diabetische Retinopathie")) {
                    dtoDocumentation.getAnamnesisDm2().setRetinopathie(true);
                }
            }
            return true;

        } else {
            // False lets the caller know that neither the shared parser nor any DM2 label accepted
            // this observation.
            return false;
        }
    }
}
