/*
 * Reads KHK education observations, whose layout depends on whether isKHK_2021_04 holds for the
 * documentation. When it holds, three DNs each copy their first Ergebnistext V into a text field.
 * When it does not, the recommendation item becomes checkbox flags and the attended item is read
 * from nested observations. Any other combination returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.khk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class KHKEducationParser extends KBVDocumentationParser {

    @Override
    public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation, final DocumentationState documentationState) {
        final String resultDN = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        final List<Element> education;
        // These three single-value branches apply only when isKHK_2021_04 is true. Otherwise the
        // block below handles two of the same DN strings differently.
        if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && resultDN.equalsIgnoreCase("Schulung bereits vor Einschreibung in DMP wahrgenommen")) {
            dtoDocumentation.getEducationKhk().setBeforeDMP(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        } else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && resultDN.equalsIgnoreCase("Schulung empfohlen (bei aktueller Dokumentation)")) {
            dtoDocumentation.getEducationKhk().setEducationRec(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        } else if (NewRecertificationHelper.isKHK_2021_04(dtoDocumentation) && resultDN.equalsIgnoreCase("Empfohlene Schulung(en) wahrgenommen")) {
            dtoDocumentation.getEducationKhk().setRecTraining(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
            return true;
        }
        // This point is reached either for the older layout or for a 2021_04 documentation whose
        // DN matched nothing above. In the latter case this guard sends it straight to false.
        if (!NewRecertificationHelper.isKHK_2021_04(dtoDocumentation)) {
            //Schulung empfohlen (bei aktueller Dokumentation)
            if (resultDN.equalsIgnoreCase("Schulung empfohlen (bei aktueller Dokumentation)")) {
                // Each recommended training is its own Ergebnistext, so "Diabetes-Schulung" plus
                // "Hypertonie-Schulung" sets both flags. Values other than the three listed are
                // ignored.
                education = beobachtung.getChildren("Ergebnistext", sciphox);
                for (final Element edu : education) {
                    if (edu.getAttributeValue("V").equalsIgnoreCase("Diabetes-Schulung")) {
                        dtoDocumentation.getEducationKhk().setDiabetesEducation(true);
                    }
                    if (edu.getAttributeValue("V").equalsIgnoreCase("Hypertonie-Schulung")) {
                        dtoDocumentation.getEducationKhk().setHypertonieEducation(true);
                    }
                    if (edu.getAttributeValue("V").equalsIgnoreCase("Keine")) {
                        dtoDocumentation.getEducationKhk().setNoEducation(true);
                    }
                }
                return true;
                //Empfohlene Schulung(en) wahrgenommen
            } else if (resultDN.equalsIgnoreCase("Empfohlene Schulung(en) wahrgenommen")) {
                // Attended trainings are nested Beobachtung elements under a Beobachtungen child.
                // The inner Parameter DN names the training, and its Ergebnistext V holds the
                // answer, which is stored as text. If there is no Beobachtungen child, getChild
                // returns null and this call throws NullPointerException.
                education = beobachtung.getChild("Beobachtungen", sciphox).getChildren("Beobachtung", sciphox);
                for (final Element edu : education) {
                    final String resultParameter = edu.getChild("Parameter", sciphox).getAttributeValue("DN");
                    final String resultText = edu.getChild("Ergebnistext", sciphox).getAttributeValue("V");
                    if (resultParameter.equalsIgnoreCase("Diabetes-Schulung")) {
                        dtoDocumentation.getEducationKhk().setDiabetes(resultText);
                    }
                    if (resultParameter.equalsIgnoreCase("Hypertonie-Schulung")) {
                        dtoDocumentation.getEducationKhk().setHypertonie(resultText);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
