/*
 * Parses KHK anamnesis and findings observations, first offering each one to the shared
 * AnamnesisAllParser and then matching the Parameter DN against three KHK items. Text results are
 * copied into the KHK anamnesis DTO. A false return leaves the observation to other parsers.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.AnamnesisAllParser;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class KHKAnamnesisParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        if (new AnamnesisAllParser().parse(beobachtung, dtoDocumentation, documentationState)) {return true;}
        final String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

        if (result.equalsIgnoreCase("Angina pectoris")) {
            dtoDocumentation.getAnamnesisKhk().setAnginaPectoris(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;

        } else if (result.equalsIgnoreCase("LDL-Cholesterin")) {
            // LDL arrives either as a measured value or as a text. When there is no Ergebnistext,
            // the Ergebniswert V and U attributes supply the value and the unit. Otherwise the
            // text's V goes into the unit field and the value stays unset.
            final Element ergebnistext = beobachtung.getChild("Ergebnistext", sciphox);
            if (ergebnistext == null) {
                dtoDocumentation.getAnamnesisKhk().setLdl(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
                dtoDocumentation.getAnamnesisKhk().setLdlUnit(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("U"));
            } else {
                dtoDocumentation.getAnamnesisKhk().setLdlUnit(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            }
            return true;
        } else if (!NewRecertificationHelper.isKHK_2018_04(dtoDocumentation) && result.equalsIgnoreCase("Serum-Elektrolyte")) {
            dtoDocumentation.getAnamnesisKhk().setSerum(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        return false;
    }
}
