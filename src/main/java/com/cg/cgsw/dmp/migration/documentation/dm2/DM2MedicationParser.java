/*
 * Copies one medication observation into the DM2 medication section of the DTO, keyed by the
 * Parameter DN. An outer loop walks the Ergebnistext children. For most labels the matching branch
 * re-reads all children itself and returns during the first outer pass. The insulin, other-oral
 * and thiazide labels instead handle one child per outer pass and continue. isDM_2023_04 decides
 * which label group is checked: SGLT2 and GLP-1 in one case, Glibenclamid, beta blockers, ACE
 * inhibitors, HMG-CoA and thiazides in the other. Every return statement yields true.
 */
package com.cg.cgsw.dmp.migration.documentation.dm2;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.util.List;

import org.jdom2.Element;

public class DM2MedicationParser extends KBVDocumentationParser {

    /**
     * @param beobachtung         the element, which will be parsed by this method
     */
    @Override
    public boolean parse(Element beobachtung, DtoDocumentation dtoDocumentation, DocumentationState documentationState) {

        // result is compared only inside the loop. With no Ergebnistext children, a missing DN is
        // never touched and the method falls through to return true.
        String result = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
        List<Element> ergebnistexte = beobachtung.getChildren("Ergebnistext", sciphox);
        for (Element element : ergebnistexte) {
            String resultValue = element.getAttributeValue("V");

            if (result.equalsIgnoreCase("Insulin oder Insulin-Analoga")) {

                // isYesOrNo and isKontra are inherited helpers. One child can feed both the string
                // field and the contraindication flag, and a later yes/no child overwrites an
                // earlier one.
                if (isYesOrNo(resultValue)) {
                    dtoDocumentation.getMedicamentDm2().setInsulinDm2(resultValue);
                }

                if (isKontra(resultValue)) {
                    dtoDocumentation.getMedicamentDm2().setInsulinDm2K(true);
                }
            }

            if (result.equalsIgnoreCase("Metformin")) {

                // This reads the same list as the outer loop. All children are handled in one
                // pass, and the return on the first outer iteration stops the outer loop from
                // repeating them.
                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                        dtoDocumentation.getMedicamentDm2().setMetforminDm2Y(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                        dtoDocumentation.getMedicamentDm2().setMetforminDm2N(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                        dtoDocumentation.getMedicamentDm2().setMetforminDm2K(true);
                    }
                }

                return true;
            }

            if (result.equalsIgnoreCase("Sonstige antidiabetische Medikation")) {

                // Only the first Ergebnistext child is read, and its V is stored without the
                // yes/no filter. This label and the next one both fill the oralAntiDm2 field.
                dtoDocumentation.getMedicamentDm2().setOralAntiDm2(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
                return true;
            }

            if (result.equalsIgnoreCase("Sonstige orale antidiabetische Medikation")) {

                // Unlike the branch above, only values accepted by isYesOrNo are stored here, one
                // child per outer pass.
                if (isYesOrNo(resultValue)) {
                    dtoDocumentation.getMedicamentDm2().setOralAntiDm2(resultValue);
                }

                if (isKontra(resultValue)) {
                    dtoDocumentation.getMedicamentDm2().setOralAntiDm2K(true);
                }
            }

            if (result.equalsIgnoreCase("Thrombozytenaggregationshemmer")) {

                List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                for (Element meds : medicamentation) {
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                        dtoDocumentation.getMedicamentDm2().setThrombozytenDm2Y(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                        dtoDocumentation.getMedicamentDm2().setThrombozytenDm2N(true);
                    }
                    if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                        dtoDocumentation.getMedicamentDm2().setThrombozytenDm2K(true);
                    }
                    // Besides yes, no and contraindication, this list may carry the oral
                    // anticoagulation value as a separate flag.
                    if (meds.getAttributeValue("V").equalsIgnoreCase("orale Antikoagulation")) {
                        dtoDocumentation.getMedicamentDm2().setThrombozytenOral(true);
                    }
                }

                return true;
            }

            // The label set depends on the DTO's version check. A label from the other group
            // matches nothing in this pass and is silently skipped.
            if (NewRecertificationHelper.isDM_2023_04(dtoDocumentation)) {
                if (result.equalsIgnoreCase("SGLT2-Inhibitor")) {

                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setSglt2InhibitorDm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setSglt2InhibitorDm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setSglt2InhibitorDm2K(true);
                        }
                    }

                    return true;
                }

                if (result.equalsIgnoreCase("GLP-1-Rezeptoragonist")) {

                    // Same three-flag pattern as SGLT2. Children with unknown values set nothing.
                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setGlpRezeptorDm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setGlpRezeptorDm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setGlpRezeptorDm2K(true);
                        }
                    }

                    return true;
                }
            } else {
                // From here on, labels are checked only when the version check is false, the same
                // gate that makes the anamnesis parser read urine albumin.
                if (result.equalsIgnoreCase("Glibenclamid")) {

                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setGlibenclamidDm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setGlibenclamidDm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setGlibenclamidDm2K(true);
                        }
                    }

                    return true;
                }
                if (result.equalsIgnoreCase("Betablocker")) {

                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setBetaDm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setBetaDm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setBetaDm2K(true);
                        }
                    }

                    return true;
                }
                if (result.equalsIgnoreCase("ACE-Hemmer")) {

                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setAceDm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setAceDm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setAceDm2K(true);
                        }
                        // ACE-inhibitor observations can also carry AT1 antagonist and ARB values,
                        // each mapped to its own flag.
                        if (meds.getAttributeValue("V").equalsIgnoreCase("AT1-Rezeptorantagonisten")) {
                            dtoDocumentation.getMedicamentDm2().setAceAt(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("ARB")) {
                            dtoDocumentation.getMedicamentDm2().setAceArb(true);
                        }
                    }

                    return true;
                }
                if (result.equalsIgnoreCase("HMG-CoA-Reduktase-Hemmer")) {

                    List<Element> medicamentation = beobachtung.getChildren("Ergebnistext", sciphox);
                    for (Element meds : medicamentation) {
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Ja")) {
                            dtoDocumentation.getMedicamentDm2().setHmgCoADm2Y(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Nein")) {
                            dtoDocumentation.getMedicamentDm2().setHmgCoADm2N(true);
                        }
                        if (meds.getAttributeValue("V").equalsIgnoreCase("Kontraindikation")) {
                            dtoDocumentation.getMedicamentDm2().setHmgCoADm2K(true);
                        }
                    }

                    return true;
                }
                if (result.equalsIgnoreCase("Thiaziddiuretika, einschließlich Chlorthalidon")) {

                    // Thiazide answers go to the otherDm2 fields and, like insulin, are handled
                    // one child per outer pass without an early return.
                    if (isYesOrNo(resultValue)) {
                        dtoDocumentation.getMedicamentDm2().setOtherDm2(resultValue);
                    }
                    if (isKontra(resultValue)) {
                        dtoDocumentation.getMedicamentDm2().setOtherDm2K(true);
                    }
                }
            }
        }

        // Reached for the insulin, other-oral and thiazide labels, for unknown labels and when
        // there are no Ergebnistext children. Unmatched observations are therefore still reported
        // as handled.
        return true;
    }
}
