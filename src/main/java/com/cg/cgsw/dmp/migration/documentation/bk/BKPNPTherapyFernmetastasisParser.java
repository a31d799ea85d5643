/*
 * Fills the FernmetastasenBkPnp part of the DTO from one SciPhox observation about distant
 * metastases. The Parameter DN selects one of three multi-choice sections: metastasis location,
 * bisphosphonate therapy and denosumab therapy. Each Ergebnistext V value that equals a known
 * label, ignoring case, sets the matching boolean to true. parse returns true for a handled DN and
 * false otherwise.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPTherapyFernmetastasisParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    if (resultDN.equalsIgnoreCase("Lokalisation von Fernmetastasen")) {
      // Locations can be combined. For example, "Knochen" and "ZNS" set both metastasisBones and
      // metastasisZNS. Values not in the list are dropped silently.
      List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element fern : fernmetastasis) {
        if (fern.getAttributeValue("V").equalsIgnoreCase("viszeral")) {
          dtoDocumentation.getFernmetastasenBkPnp().setMetastasisViszeral(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("ZNS")) {
          dtoDocumentation.getFernmetastasenBkPnp().setMetastasisZNS(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Knochen")) {
          dtoDocumentation.getFernmetastasenBkPnp().setMetastasisBones(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Andere")) {
          dtoDocumentation.getFernmetastasenBkPnp().setMetastasisOthers(true);
        }
      }
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Bisphosphonate)")) {
      // Both bone-metastasis sections share the labels Ja, Nein and Kontraindikation, so the DN
      // alone decides whether the bisphosphonate flags or the denosumab flags are set.
      List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element fern : fernmetastasis) {
        if (fern.getAttributeValue("V").equalsIgnoreCase("Ja")) {
          dtoDocumentation.getFernmetastasenBkPnp().setBisphosphonatYes(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Nein")) {
          dtoDocumentation.getFernmetastasenBkPnp().setBisphosphonatNo(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
          dtoDocumentation.getFernmetastasenBkPnp().setBisphosphonatKontra(true);
        }
      }
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Therapie bei Knochenmetastasen (Denosumab)")) {
      // Each flag is set independently. Conflicting entries such as "Ja" and "Nein" would both end
      // up true.
      List<Element> fernmetastasis = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element fern : fernmetastasis) {
        if (fern.getAttributeValue("V").equalsIgnoreCase("Ja")) {
          dtoDocumentation.getFernmetastasenBkPnp().setDenosumabYes(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Nein")) {
          dtoDocumentation.getFernmetastasenBkPnp().setDenosumabNo(true);
        }
        if (fern.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
          dtoDocumentation.getFernmetastasenBkPnp().setDenosumabKontra(true);
        }
      }
      return true;
    }

    // Unrecognised DN, so the DTO is not touched.
    return false;
  }
}
