/*
 * Fills the type 1 diabetes anamnesis part of a DtoDocumentation from one Beobachtung element at a
 * time. The shared AnamnesisAllParser gets the first try, and only the parameters it declines are
 * matched here by their Parameter DN label, compared case-insensitively. A single-valued finding
 * copies the V attribute of Ergebniswert or Ergebnistext into a string field. A multi-valued
 * finding loops over every Ergebnistext child and switches on boolean flags. The method returns
 * true when a branch consumed the element and false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.dm1;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.AnamnesisAllParser;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM1AnamnesisParser extends KBVDocumentationParser{

    public DM1AnamnesisParser() {
    }

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // Shared anamnesis parameters go to the common parser first; when it returns true nothing
        // below runs, so a label known to both parsers never reaches the DM1 fields.
        if (new AnamnesisAllParser().parse(beobachtung, dtoDocumentation, documentationState))
            return true;
        // Every element must have a Parameter child, because getChild returns null without one and
        // this line then throws before any label test.
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // HbA1c stores its value and its unit separately, and both are read from the same
        // Ergebniswert child.
        if (result.equalsIgnoreCase("HbA1c")) {
            dtoDocumentation.getAnamnesisDm1().setHba1c(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            dtoDocumentation.getAnamnesisDm1().setHba1cUnit(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("U"));
            return true;
        } else if (NewRecertificationHelper.isDocu_2021_07(dtoDocumentation)) {
            if (result.equalsIgnoreCase("Pathologische Albumin-Kreatinin-Ratio")) {
                dtoDocumentation.getAnamnesisDm1().setAlbuminKreatinin(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }
        } else {
            if (result.equalsIgnoreCase("Pathologische Urin-Albumin-Ausscheidung")) {
                dtoDocumentation.getAnamnesisDm1().setUrine(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }
        }
        if (result.equalsIgnoreCase("eGFR")) {
            // Without an Ergebniswert child getChild returns null and the chained call throws.
            // That exception is taken as "no value given" and sets the egfrNot flag instead, while
            // the element still counts as handled.
            try {
                dtoDocumentation.getAnamnesisDm1().setEgfr(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
            } catch (NullPointerException e) {
                dtoDocumentation.getAnamnesisDm1().setEgfrNot(true);
            }
            return true;
        }
        if (result.equalsIgnoreCase("Pulsstatus")) {
            dtoDocumentation.getAnamnesisDm1().setPulseState(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        if (result.equalsIgnoreCase("Sensibilitätsprüfung")) {
            dtoDocumentation.getAnamnesisDm1().setSensibility(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        if (result.equalsIgnoreCase("Weiteres Risiko für Ulcus")) {
            // Several answers may be ticked at once, so each Ergebnistext is tested against every
            // option. For example, V values "Fußdeformität" and "Z. n. Ulcus" set those two flags
            // and leave the rest unchanged. Flags are only ever set to true here, and unknown
            // texts are ignored.
            List<Element> risks = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element risk : risks) {
                // Each Ergebnistext needs a V attribute, because the value is compared without a
                // null check.
                String riskresult = risk.getAttributeValue("V");
                if (riskresult.equalsIgnoreCase("Fußdeformität")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusFootDeformity(true);
                }
                if (riskresult.equalsIgnoreCase("Hyperkeratose mit Einblutung")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusHyperkeratose(true);
                }
                if (riskresult.equalsIgnoreCase("Z. n. Ulcus")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusZNUlcus(true);
                }
                if (riskresult.equalsIgnoreCase("Z. n. Amputation")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusZNAmputation(true);
                }
                if (riskresult.equalsIgnoreCase("ja")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusYes(true);
                }
                if (riskresult.equalsIgnoreCase("nein")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusNo(true);
                }
                if (riskresult.equalsIgnoreCase("nicht untersucht")) {
                    dtoDocumentation.getAnamnesisDm1().setMoreRiskUlcusNotMeasured(true);
                }
            }
            return true;
        }
        // Both spellings fill the same ulcus field.
        if (result.equalsIgnoreCase("Ulkus") || result.equalsIgnoreCase("Ulcus")) {
            dtoDocumentation.getAnamnesisDm1().setUlcus(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        if (result.equalsIgnoreCase("(Wund)Infektion")) {
            dtoDocumentation.getAnamnesisDm1().setInfection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        // The short label and the long label fill the same injection-site field.
        if (result.equalsIgnoreCase("Injektionsstellen") || result.equalsIgnoreCase("Injektionsstellen (bei Insulintherapie)")) {
            dtoDocumentation.getAnamnesisDm1().setInjection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        if (result.equalsIgnoreCase("Intervall für künftige Fußinspektionen (bei Patientinnen und Patienten ab dem vollendeten 18. Lebensjahr)")) {
            dtoDocumentation.getAnamnesisDm1().setIntervalFootInspection(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        // Late effects work like the ulcus risks: there is one flag per recognised text, and any
        // number of them can be set at once.
        if (result.equalsIgnoreCase("Spätfolgen")) {
            List<Element> illnesses = beobachtung.getChildren("Ergebnistext", sciphox);
            for (Element ill : illnesses) {
                String lateEffect = ill.getAttributeValue("V");
                if (lateEffect.equalsIgnoreCase("Diabetische Nephropathie")) {
                    dtoDocumentation.getAnamnesisDm1().setNephropathie(true);
                }
                if (lateEffect.equalsIgnoreCase("Diabetische Neuropathie")) {
                    dtoDocumentation.getAnamnesisDm1().setNeuropathie(true);
                }
                if (lateEffect.equalsIgnoreCase("Diabetische Retinopathie")) {
                    dtoDocumentation.getAnamnesisDm1().setRetinopathie(true);
                }
            }
            return true;
        }
        // No label matched, so the caller gets false.
        return false;
    }
}
