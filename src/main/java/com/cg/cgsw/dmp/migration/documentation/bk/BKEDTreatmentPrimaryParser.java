/*
 * Maps one SciPhox observation element about current adjuvant endocrine therapy onto the
 * AdjuvanteBk part of the documentation DTO. The DN attribute of the observation's Parameter child
 * selects one of four sections. Three sections turn each Ergebnistext V value into a boolean flag,
 * and the continuation section copies a single V value as text. parse returns true once a known DN
 * has been handled and false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKEDTreatmentPrimaryParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    // The Parameter child and its DN attribute must be present. The DN is compared
    // case-insensitively against fixed German labels, so the spelling must match exactly apart
    // from case.
    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    if (resultDN.equalsIgnoreCase("Aktuelle adjuvante endokrine Therapie")) {
      // Every Ergebnistext is tested against every label, so several selections set several flags.
      // For example, values "Tamoxifen" and "andere" set both caetTamoxifen and caetOthers. Flags
      // are only ever set to true, never cleared, and unrecognised values are skipped without
      // error.
      List<Element> treatments = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element treat : treatments) {
        if (treat.getAttributeValue("V").equalsIgnoreCase("Aromataseinhibitoren")) {
          dtoDocumentation.getAdjuvanteBk().setCaetAromataseInhibitors(true);
        }

        if (treat.getAttributeValue("V").equalsIgnoreCase("Tamoxifen")) {
          dtoDocumentation.getAdjuvanteBk().setCaetTamoxifen(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("Andere")) {
          dtoDocumentation.getAdjuvanteBk().setCaetOthers(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("Keine")) {
          dtoDocumentation.getAdjuvanteBk().setCaetNone(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("Endokrine Therapie geplant")) {
          dtoDocumentation.getAdjuvanteBk().setCaetEndocrineTherapyPlanned(true);
        }
      }

      // Returns true even when no Ergebnistext matched, because the parameter itself was
      // recognised.
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Nebenwirkungen der aktuellen adjuvanten endokrinen Therapie")) {
      List<Element> treatments = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element treat : treatments) {
        if (treat.getAttributeValue("V").equalsIgnoreCase("Nein")) {
          dtoDocumentation.getAdjuvanteBk().setSideEffectsNo(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("nicht belastend")) {
          dtoDocumentation.getAdjuvanteBk().setSideEffectsNoAffliction(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("mäßig belastend")) {
          dtoDocumentation.getAdjuvanteBk().setSideEffectsMediumAffliction(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("stark belastend")) {
          dtoDocumentation.getAdjuvanteBk().setSideEffectsStrongAffliction(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("nicht erfragt")) {
          dtoDocumentation.getAdjuvanteBk().setSideEffectsNotAsked(true);
        }
      }

      return true;
    }
    else if (resultDN.equalsIgnoreCase("Fortführung der adjuvanten endokrinen Therapie")) {

      // Only the first Ergebnistext child is read, and its V string is stored verbatim without
      // checking it against a list of allowed values.
      dtoDocumentation.getAdjuvanteBk().setContinuation(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Bei Patientinnen unter adjuvanter Therapie mit Aromataseinhibitoren, sofern die Absicht für eine spezifische medikamentöse Therapie einer Osteoporose besteht: DXA-Befund")) {
      // Uses the same flag scheme for the DXA finding. If both "Auffällig" and "Unauffällig"
      // appear, both flags end up true.
      List<Element> treatments = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element treat : treatments) {
        if (treat.getAttributeValue("V").equalsIgnoreCase("Auffällig")) {
          dtoDocumentation.getAdjuvanteBk().setDxaResultNotNormal(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("Unauffällig")) {
          dtoDocumentation.getAdjuvanteBk().setDxaResultNormal(true);
        }
        if (treat.getAttributeValue("V").equalsIgnoreCase("Unbekannt")) {
          dtoDocumentation.getAdjuvanteBk().setDxaResultUnknown(true);
        }
      }

      return true;
    }

    // None of the four labels matched, so the DTO is left unchanged.
    return false;
  }
}
