/*
 * Reads one SciPhox observation describing the current diagnostic status and writes it into the
 * CurrentStateBkPnp part of the DTO, choosing the target by the Parameter DN. The T and N
 * categories become one boolean flag per listed value, while TNM class, M and receptor status are
 * copied as raw strings from the first Ergebnistext. parse returns false for any other DN and
 * writes nothing in that case.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class BKPNPActualDiagnosticStatusParser extends KBVDocumentationParser {

  @Override
  public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

    String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");

    // "TNM-Klassifizierung" is matched before the single-letter labels. Because each comparison is
    // an exact case-insensitive match, the order does not change the result.
    if (resultDN.equalsIgnoreCase("TNM-Klassifizierung")) {
      dtoDocumentation.getCurrentStateBkPnp().setTnmClass(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("T")) {
      // Each Ergebnistext V value in X, Tis, 0 to 4 sets its own pT flag. For example, V="tis"
      // sets PTTis because the match ignores case. Values outside this set, such as "1a", set
      // nothing.
      List<Element> diagnostics = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element dia : diagnostics) {
        if (dia.getAttributeValue("V").equalsIgnoreCase("X")) {
          dtoDocumentation.getCurrentStateBkPnp().setPTx(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("Tis")) {
          dtoDocumentation.getCurrentStateBkPnp().setPTTis(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("0")) {
          dtoDocumentation.getCurrentStateBkPnp().setPT0(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("1")) {
          dtoDocumentation.getCurrentStateBkPnp().setPT1(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("2")) {
          dtoDocumentation.getCurrentStateBkPnp().setPT2(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("3")) {
          dtoDocumentation.getCurrentStateBkPnp().setPT3(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("4")) {
          dtoDocumentation.getCurrentStateBkPnp().setPT4(true);
        }
      }

      return true;
    }
    else if (resultDN.equalsIgnoreCase("N")) {
      // Same approach for N, but there is no Tis option here. Valid values are X and 0 to 3, and a
      // "4" is ignored.
      List<Element> diagnostics = beobachtung.getChildren("Ergebnistext", sciphox);

      for (Element dia : diagnostics) {
        if (dia.getAttributeValue("V").equalsIgnoreCase("X")) {
          dtoDocumentation.getCurrentStateBkPnp().setPNx(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("0")) {
          dtoDocumentation.getCurrentStateBkPnp().setPN0(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("1")) {
          dtoDocumentation.getCurrentStateBkPnp().setPN1(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("2")) {
          dtoDocumentation.getCurrentStateBkPnp().setPN2(true);
        }
        if (dia.getAttributeValue("V").equalsIgnoreCase("3")) {
          dtoDocumentation.getCurrentStateBkPnp().setPN3(true);
        }
      }

      return true;
    }
    else if (resultDN.equalsIgnoreCase("M")) {
      // M is not split into flags. Whatever the first Ergebnistext V holds is stored as-is.
      dtoDocumentation.getCurrentStateBkPnp().setM(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }
    else if (resultDN.equalsIgnoreCase("Hormonrezeptorstatus Östrogen und/oder Progesteron (gemäß Immunreaktiver Score [IRS])")) {
      dtoDocumentation.getCurrentStateBkPnp().setRezeptor(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
      return true;
    }

    // Unknown DN, so nothing was written.
    return false;
  }
}
