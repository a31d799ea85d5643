/*
 * Converts the "Andauernde oder abgeschlossene Therapie" observation into therapy flags on
 * LokoregionaerenBkPnp, with one flag per recognised Ergebnistext V value. It returns false for
 * any other Parameter DN.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPTherapyLokoParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    if (resultDN.equalsIgnoreCase("Andauernde oder abgeschlossene Therapie")) {
      List<Element> results = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element res : results) {

        // V is read once per element and reused for all comparisons. A missing V attribute would
        // leave it null and make the first equalsIgnoreCase call fail.
        String resultV = res.getAttributeValue("V");

        // After a match, continue skips the remaining comparisons. The labels are distinct, so at
        // most one of them can match anyway, and this only saves the later checks.
        if (resultV.equalsIgnoreCase("Keine")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyNothing(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Präoperativ")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyPraeoperativ(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Exzision")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyExzision(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Mastektomie")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyMastektomie(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Strahlentherapie")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyRadiotherapy(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Chemotherapie")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyChemotherapy(true);
          continue;
        }

        if (resultV.equalsIgnoreCase("Endokrine Therapie")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyEndocrinetherapy(true);
          continue;
        }

        // This is the last check, so no continue is needed here.
        if (resultV.equalsIgnoreCase("Anderes Vorgehen")) {
          dtoDocumentation.getLokoregionaerenBkPnp().setTherapyOther(true);
        }
      }
      // Returns true for the recognised parameter even when the list was empty or matched nothing.
      return true;
    }

    return false;
  }
}
