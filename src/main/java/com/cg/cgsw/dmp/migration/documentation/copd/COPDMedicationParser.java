/*
 * Maps one observation of the COPD medication section onto the medication part of the
 * documentation DTO. The Parameter DN label picks the question. For the three drug-group questions
 * and the other-medication question, every Ergebnistext answer is compared case-insensitively with
 * fixed answer texts, and each match sets its own boolean flag, so several answers on one
 * observation set several flags. The inhaler technique question copies a single text value
 * instead.
 */
package com.cg.cgsw.dmp.migration.documentation.copd;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class COPDMedicationParser extends KBVDocumentationParser {

    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        // This list only drives the outer loop. With no Ergebnistext child the loop body never
        // runs, and the method returns false even for a known label.
        List<Element> ergebnistextList = beobachtung.getChildren("Ergebnistext", sciphox);

        // The outer loop never gets past its first element for a known label, because every such
        // branch returns in the first pass; an unknown label is tested again against each
        // remaining element with the same outcome.
        for(Element ergebnistext : ergebnistextList){

            // Only the first element's V value is kept, and only the inhaler technique branch uses
            // it.
            String ergebnistextV = ergebnistext.getAttributeValue("V");


            if (result.equalsIgnoreCase("Kurz wirksame Beta-2-Sympathomimetika und/oder Anticholinergika")) {
                List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
                // Flags are only ever set to true here, never cleared. An answer text matching
                // none of the four choices is ignored.
                for (Element answer : ergebnistexte) {
                    // An Ergebnistext without a V attribute yields null here, and the comparison
                    // throws NullPointerException.
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Bei Bedarf"))
                        dtoDocumentation.getMedicamentCopd().setShortBeta2SymAntiNeeded(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Dauermedikation"))
                        dtoDocumentation.getMedicamentCopd().setShortBeta2SymAntiDM(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Kontraindikation"))
                        dtoDocumentation.getMedicamentCopd().setShortBeta2SymAntiK(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Keine"))
                        dtoDocumentation.getMedicamentCopd().setShortBeta2SymAntiNo(true);
                }
                return true;
            }

            if (result.equalsIgnoreCase("Lang wirksame Beta-2-Sympathomimetika")) {
                List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
                for (Element answer : ergebnistexte) {
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Bei Bedarf"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2SymNeeded(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Dauermedikation"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2SymDM(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Kontraindikation"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2SymK(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Keine"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2SymNo(true);
                }
                return true;
            }

            // This label fills the fields named LongBeta2Anti, with the same four answer texts as
            // the two groups above.
            if (result.equalsIgnoreCase("Lang wirksame Anticholinergika")) {
                List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
                for (Element answer : ergebnistexte) {
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Bei Bedarf"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2AntiNeeded(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Dauermedikation"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2AntiDM(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Kontraindikation"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2AntiK(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Keine"))
                        dtoDocumentation.getMedicamentCopd().setLongBeta2AntiNo(true);
                }
                return true;
            }

            if (result.equalsIgnoreCase("Sonstige diagnosespezifische Medikation")) {
                List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
                for (Element answer : ergebnistexte) {
                    // Theophyllin is recognised only for documentations not of the COPD_2024_02
                    // kind. For those documentations it is skipped, while the other answers are
                    // still evaluated.
                    if (!NewRecertificationHelper.isCOPD_2024_02(dtoDocumentation)){
                        if (answer.getAttributeValue("V").equalsIgnoreCase("Theophyllin"))
                            dtoDocumentation.getMedicamentCopd().setOtherTheophyllin(true);
                    }
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Inhalative Glukokortikosteroide"))
                        dtoDocumentation.getMedicamentCopd().setOtherInhalative(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Systemische Glukokortikosteroide"))
                        dtoDocumentation.getMedicamentCopd().setOtherSystemische(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Nein"))
                        dtoDocumentation.getMedicamentCopd().setOtherNo(true);
                    if (answer.getAttributeValue("V").equalsIgnoreCase("Andere"))
                        dtoDocumentation.getMedicamentCopd().setOther(true);
                }
                return true;
            }

            // For example, with Ergebnistext elements V=Ja followed by V=Nein, the stored value is
            // Ja, since only the first element is read.
            if (result.equalsIgnoreCase("Inhalationstechnik überprüft")) {
                dtoDocumentation.getMedicamentCopd().setInhalation(ergebnistextV);
                return true;
            }

        }



        // Reached for an unknown label, or when the observation has no Ergebnistext at all.
        return false;
    }
}
