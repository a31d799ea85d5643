/*
 * Handles the administrative-data section for KHK, where only the heart-failure module
 * participation item is recognised. Its first Ergebnistext V value is copied unchanged into the
 * anamnesis DTO and true is returned. Any other DN returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

public class KHKAdministrativeParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        final String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        if (result.equalsIgnoreCase("Modul-Teilnahme Chronische Herzinsuffizienz")) {
            dtoDocumentation.getAnamnesisKhk().setHeartFailure(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        return false;
    }
}
