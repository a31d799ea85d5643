/*
 * Maps one SciPhox observation about other therapy aspects onto TherapyOtherBkPnp, selected by the
 * Parameter DN. Lymphoedema and training are copied as raw Ergebnistext strings, and height and
 * weight as raw Ergebniswert strings. Cardiotoxic therapy history becomes one flag per matching
 * value. The accepted HER2 label depends on the documentation version reported by
 * NewRecertificationHelper.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPTherapyOtherParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    if (resultDN.equalsIgnoreCase("Symptomatisches Lymphödem")) {
      // Only the first Ergebnistext V is stored, as text, with no mapping to a flag.
      dtoDocumentation.getTherapyOtherBkPnp().setSymptomaticLymphOedem(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Empfehlung zu regelmäßigem körperlichen Training abgegeben")) {
      dtoDocumentation.getTherapyOtherBkPnp().setTraining(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Z. n. besonders kardiotoxischer Tumortherapie")) {
      List<Element> therapyother = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element therapy : therapyother) {
        if (therapy.getAttributeValue("V").equalsIgnoreCase("Anthrazykline (Doxorubicin, Epirubicin)")) {
          dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyAnthrazykline(true);
        }
        // The version check runs for every element. When isBK_2024_04 is true, only
        // "Anti-HER2-Substanzen" sets a flag and "Trastuzumab" is ignored. Otherwise the reverse
        // applies.
        if (!NewRecertificationHelper.isBK_2024_04(dtoDocumentation)) {
          if (therapy.getAttributeValue("V").equalsIgnoreCase("Trastuzumab")) {
            dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyTrastuzumab(true);
          }
        }
        else {
          if (therapy.getAttributeValue("V").equalsIgnoreCase("Anti-HER2-Substanzen")) {
            dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyHer2Substances(true);
          }
        }
        if (therapy.getAttributeValue("V").equalsIgnoreCase("linksthorakale Bestrahlung")) {
          dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyLeftThoracicIrradiation(true);
        }
        if (therapy.getAttributeValue("V").equalsIgnoreCase("Unbekannt")) {
          dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyUnknown(true);
        }
        if (therapy.getAttributeValue("V").equalsIgnoreCase("Nein")) {
          dtoDocumentation.getTherapyOtherBkPnp().setTumorTherapyNo(true);
        }
      }

      return true;
    }
    else if (resultDN.equalsIgnoreCase("Körpergröße")) {
      // Height and weight come from an Ergebniswert child, not Ergebnistext. The V string is
      // stored unparsed, so units and number format are passed through unchanged.
      dtoDocumentation.getTherapyOtherBkPnp().setHeight(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Körpergewicht")) {
      dtoDocumentation.getTherapyOtherBkPnp().setWeight(beobachtung.getChild("Ergebniswert", sciphox).getAttributeValue("V"));
      return true;
    }

    // No handled DN, so nothing was written.
    return false;
  }
}
