/*
 * Handles the single "Operative Therapie" observation, setting one surgery flag on AnamnesisBkPnp
 * for each matching Ergebnistext V value. It returns false for any other Parameter DN.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPAnamnesisParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    if (resultDN.equalsIgnoreCase("Operative Therapie")) {
      // Several procedures can be listed, and each one found sets its flag to true. For example,
      // "BET" together with "Sentinel-Lymphknoten-Biopsie" sets therapyBet and therapySentinel.
      // Flags are never reset, and unmatched values are ignored.
      List<Element> anamnesis = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element anam : anamnesis) {
        if (anam.getAttributeValue("V").equalsIgnoreCase("BET")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapyBet(true);
        }
        if (anam.getAttributeValue("V").equalsIgnoreCase("Mastektomie")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapyMastektomie(true);
        }
        if (anam.getAttributeValue("V").equalsIgnoreCase("Sentinel-Lymphknoten-Biopsie")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapySentinel(true);
        }
        if (anam.getAttributeValue("V").equalsIgnoreCase("Axilläre Lymphonodektomie")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapyAxilaere(true);
        }
        if (anam.getAttributeValue("V").equalsIgnoreCase("Anderes Vorgehen")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapyOther(true);
        }
        if (anam.getAttributeValue("V").equalsIgnoreCase("OP nicht geplant")) {
          dtoDocumentation.getAnamnesisBkPnp().setTherapyOperationNotPlanned(true);
        }
      }
      // The parameter was recognised, so this returns true even if no value matched.
      return true;
    }
    return false;
  }
}
