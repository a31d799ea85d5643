/*
 * Maps one observation element of the COPD anamnesis and findings section onto the COPD anamnesis
 * part of the documentation DTO, and reports whether it handled it. The shared anamnesis parser
 * gets the first try. Only if it declines is the Parameter DN label compared, case-insensitively,
 * with the COPD-specific labels. The expected FEV1 label wording depends on whether the
 * documentation is of the COPD_2024_02 kind.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.AnamnesisAllParser;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class COPDAnamnesisParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {
        // A true result from the shared parser ends the call, so a label it knows is never read
        // here as well.
        if (new AnamnesisAllParser().parse(beobachtung, dtoDocumentation, documentationState)) return true;

        // Every observation reaching this line must have a Parameter child in the sciphox
        // namespace; otherwise getChild yields null and the call throws NullPointerException.
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        // Both branches fill the same fields and differ only in the expected label text: the FEV1
        // interval is written in words for COPD_2024_02 and in digits otherwise.
        if(NewRecertificationHelper.isCOPD_2024_02(dtoDocumentation)) {
            if (result.equalsIgnoreCase("Aktueller FEV1-Wert (alle sechs bis zwölf Monate)")) {
                try {
                    dtoDocumentation.getAnamnesisCopd().setFev1(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
                } catch (NullPointerException ex) {
                    // kein Ergebniswert vorhanden: prüfen, ob die Messung nicht durchgeführt wurde
                    if (beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V").equalsIgnoreCase("Nicht durchgeführt"))
                        dtoDocumentation.getAnamnesisCopd().setNotRealized(true);
                }
                // The FEV1 observation counts as handled even when neither a value nor the
                // not-performed text was found.
                return true;
            }
        }else{
            if (result.equalsIgnoreCase("Aktueller FEV1-Wert (alle 6 bis 12 Monate)")) {
                try {
                    dtoDocumentation.getAnamnesisCopd().setFev1(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
                }catch (NullPointerException ex){
                    // kein Ergebniswert vorhanden: prüfen, ob die Messung nicht durchgeführt wurde
                    if (beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V").equalsIgnoreCase("Nicht durchgeführt"))
                        dtoDocumentation.getAnamnesisCopd().setNotRealized(true);
                }
                return true;
            }
        }

        if (result.equalsIgnoreCase("Klinische Einschätzung des Osteoporoserisikos durchgeführt")) {
            dtoDocumentation.getAnamnesisCopd().setOsteoporosisRisk(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }

        return false;
    }
}
