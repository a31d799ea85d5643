package com.cg.cgsw.dmp.export.dataaccess.ais;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.xml.IXmlHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.NoSuchElementException;

import lombok.Getter;
import lombok.NonNull;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Handles the access to important AIS Praxis data.
 * It gets the BSNRs and Practice names from PraxisData.xml,
 * and provides members to extract the Physician ID.
 */
public class PraxisDataHandler {
    private static final String PRAXIS_LISTE = "PRAXIS_LISTE";
    private static final String PRAXIS = "PRAXIS";
    private static final String FOLDER_DMP_CONVERT = "DMPConvert";
    public static final String FILE_PRAXIS_DATA = "PraxisData.xml";
    public static final String PHYSICIAN_ID = "PHYSICIAN_ID";
    public static final String PRAXISNAME = "PRAXISNAME";

    @Getter
    private Element praxisDataRoot;

    /**
     * Opens/reads the PraxisData.xml file and stores its root for retrieving further information from it.
     *
     * @param basePath     Root directory of AIS data. Must not be {@code null}.
     * @param xmlHandler   An {@link IXmlHandler} to handle unmarshalling. Must not be {@code null}.
     * @throws DataAccessException If an access error occurred.
     */
    public void initialize(@NonNull Path basePath, @NonNull IXmlHandler xmlHandler) throws DataAccessException {
        // Reading PraxisData.xml
        Document praxisDataDocument = xmlHandler.readDocument(basePath.resolve(FOLDER_DMP_CONVERT).resolve(FILE_PRAXIS_DATA).toFile());
        this.praxisDataRoot = xmlHandler.readRootElement(praxisDataDocument);
        // A null root aborts here, so later lookups can rely on it only after initialize returned
        // normally.
        if (this.praxisDataRoot == null)
            throw new DataAccessException("PraxisData.xml konnten nicht geladen werden.");
    }

    /**
     * Checks if a provided BSNR exists in the PraxisData.xml.
     * @param bsnr  A BSNR to check.
     * @return {@code true} if {@code bsnr} is contained in PraxisData.xml, {@code false} otherwise.
     */
    public boolean doesBSNRExist(@NonNull String bsnr) {
        // Calling equals on the argument lets PRAXIS entries without a BSNR child simply not
        // match.
        return this.praxisDataRoot.getChild("PRAXIS_LISTE").getChildren("PRAXIS").stream()
                .anyMatch(praxisElem -> bsnr.equals(praxisElem.getChildTextTrim("BSNR")));
    }

    /**
     * Finds and returns the "PRAXIS" XML element assigned to a provided BSNR.
     *
     * @param bsnr A BSNR to search through PraxisData.xml. Must not be {@code null}.
     * @return The matched Praxis element.
     * @throws NoSuchElementException If no Praxis element was found
     */
    @NonNull
    public Element getPraxisElementByBSNR(@NonNull String bsnr) {
        // Here equals runs on the element's text, so each PRAXIS scanned before the match needs a
        // BSNR child; if a BSNR repeats, the first entry wins.
        return this.praxisDataRoot.getChild("PRAXIS_LISTE").getChildren("PRAXIS").stream()
                .filter(praxisElem -> praxisElem.getChildTextTrim("BSNR").equals(bsnr))
                .findFirst().orElseThrow(() -> new NoSuchElementException("BSNR not found: " + bsnr));
    }

    /**
     * lanr is the receiver of equals, so it must be non-null. Returns the first ARZT with this
     * LANR, using the LANR itself when PHYSICIAN_ID is absent; throws NoSuchElementException when
     * no ARZT matches.
     */
    public String getPractitionerID(String lanr, @NonNull Element praxisDataElement) {
        Element arztElem = praxisDataElement.getChild("ARZTLISTE").getChildren("ARZT").stream()
                .filter(elem -> lanr.equals(elem.getChildTextTrim("LANR")))
                .findFirst().orElseThrow(() -> new NoSuchElementException("LANR not found: " + lanr));
        String physicianId = arztElem.getChildTextTrim(PHYSICIAN_ID);
        return physicianId != null ? physicianId : lanr;
    }

    /**
     * Lists all practices of PraxisData.xml as "BSNR - practice name".
     *
     * @return The BSNRs with their practice names.
     * @throws DataAccessException If the Praxis data has not been initialized.
     */
    @NonNull
    public List<String> getBSNRsAndPracticeNames() throws DataAccessException {
        // Guards the getChild chain below, because the root stays null until initialize has run.
        if (this.praxisDataRoot == null)
            throw new DataAccessException("Praxisdaten sind nicht initialisiert. Bitte wählen Sie zuerst einen AIS-Importpfad aus.");
        return this.praxisDataRoot.getChild(PRAXIS_LISTE).getChildren(PRAXIS).stream().map(
                praxisElem -> {
                    String bsnr = praxisElem.getChildTextTrim("BSNR");
                    String practiceName = praxisElem.getChildTextTrim(PRAXISNAME);
                    // E.g. BSNR "123456789" with name "Praxis Nord" gives "123456789 - Praxis
                    // Nord"; a missing child appears as "null".
                    return bsnr + " - " + practiceName;
                }
        ).toList();
    }

    /**
     * Extracts the physician ID corresponding to a provided LANR, last name, and first name from the AIS praxis element.
     *
     * @param practiceElement  The AIS praxis Element&lt;?&gt; containing physician information. Must not be {@code null}.
     * @param lanr             The physician's LANR. Must not be {@code null}.
     * @param lastName         The physician's last name. Must not be {@code null}.
     * @param firstName        The physician's first name. Must not be {@code null}.
     * @return                 The physician ID of the matching physician element if found,
     *                         or the physician's LANR as a fallback if the ID is not available.
     * @throws NoSuchElementException If the practice contains no physician elements.
     */
    public String getPhysicianId(@NonNull Element practiceElement, @NonNull String lanr, @NonNull String lastName, @NonNull String firstName)
            throws NoSuchElementException {
        String physicianId = null;
        // Requires an ARZTLISTE child; an empty list only fails at the last fallback.
        List<Element> arztElements = practiceElement.getChild("ARZTLISTE").getChildren("ARZT");

        // In happy cases where the physician file exists, and the provider data matches, we return the physician ID.
        physicianId = getPhysicianIdWithName(arztElements, lanr, lastName, firstName);

        // If no physician element with the matching LANR and names is found,
        // check for a matching LANR only to see if the ID has been saved previously (regardless of name changes).
        if (physicianId == null) {
            // Also reached when the name match exists but lacks PHYSICIAN_ID. The first ARZT with
            // this LANR then supplies its ID, or the LANR itself, so this step returns non-null
            // whenever any ARZT carries the LANR.
            physicianId = getPhysicianIdWithLANROnly(arztElements, lanr);
        }

        // If no physician element with the LANR was found:
        // - return the first physician ID, if the physician elements are not empty,
        // - or that physician's LANR as a fallback, if the ID is not available in the PraxisData.xml,
        // Consider it as a last resort, since it shouldn't happen in normal workflows,
        // so it probably indicates a missing physician in the PraxisData.xml.
        if (physicianId == null) {
            try{
                // Yields the ID of whichever ARZT is listed first, not necessarily the requested
                // physician; that entry's LANR stands in if it has no ID.
                physicianId = getFirstPhysicianId(arztElements);
            }
            catch (NoSuchElementException ex) {
                // The log text is English; the rethrown message is German and keeps the original
                // exception as cause.
                Logger.getInstance().warn(
                        this, "No physician found with LANR " + lanr + " in practice "
                                + practiceElement.getChildTextTrim("PRAXISNAME") + " (" + practiceElement.getChildTextTrim("BSNR") + ")", ex
                );

                // Just forward with exception to let the caller decide how to handle this.
                throw new NoSuchElementException("Kein Arzt mit LANR " + lanr
                        + " in Praxis " + practiceElement.getChildTextTrim("PRAXISNAME") + " (" + practiceElement.getChildTextTrim("BSNR") + ")  gefunden.", ex);
            }
        }

        return physicianId;
    }

    /**
     * Returns the physicianID matching the exact {@code lanr}, {@code lastName}, and {@code firstName}.
     *
     * @param arztElements       The list of physician elements (XML path: AIS_IMPORTPFAD/PraxisData.xml/PRAXIS_LISTE/PRAXIS/ARZTLISTE/ARZT).
     * @param lanr               The LANR to search for.
     * @param lastName           The physician's last name to search for.
     * @param firstName          The physician's first name to search for.
     * @return The physicianID converted to a {@link String}, or {@code null} if no matching element was found with the given search parameters.
     */
    private String getPhysicianIdWithName(List<Element> arztElements, String lanr, String lastName, String firstName) {
        // A match without PHYSICIAN_ID maps to an empty Optional, so the caller gets null exactly
        // as for no match and falls through to the LANR-only step.
        return arztElements.stream() // shouldn't be too many elements / too much benefit, so sequential processing
                .filter(
                        arztElem -> lanr.equals(arztElem.getChildTextTrim("LANR"))
                            && lastName.equals(arztElem.getChildTextTrim("NAME"))
                            && firstName.equals(arztElem.getChildTextTrim("VORNAME"))
                ).findFirst()
                .map(arztElem -> arztElem.getChildTextTrim(PHYSICIAN_ID))
                .orElse(null); // if there is more than one match, the first one is taken
    }

    /**
     * Returns the physicianID matching solely the {@code lanr}.
     * This helps keep the same physician ID if the name search fails to find it
     * (e.g., due to changes in the Praxis data),
     * with the assumption that no two physicians can have the same LANR but different names.
     *
     * @param arztElements      The list of physician elements (XML path: AIS_IMPORTPFAD/PraxisData.xml/PRAXIS_LISTE/PRAXIS/ARZTLISTE/ARZT).
     * @param lanr              The LANR to search for.
     * @return The physicianID converted to a {@link String}, the LANR if the element has no physicianID,
     *         or {@code null} if no matching element was found.
     */
    private String getPhysicianIdWithLANROnly(List<Element> arztElements, String lanr) {
        // Unlike the name search, a matched element always yields a value: its PHYSICIAN_ID or
        // else the searched LANR.
        Element physicianElem = arztElements.stream() // just get the first one, there shouldn't be more than one (two) element(s)
                .filter(arztElem -> lanr.equals(arztElem.getChildTextTrim("LANR")))
                .findFirst().orElse(null);

        String physicianId = null;
        if (physicianElem != null) {
            physicianId = physicianElem.getChildTextTrim(PHYSICIAN_ID);
            if (physicianId == null) physicianId = lanr;
        }

        return physicianId;
    }

    /**
     * Returns the physicianID assigned to the first element in the provided {@code List<Element>}.
     *
     * @param arztElements  The list of physician elements (XML path: AIS_IMPORTPFAD/PraxisData.xml/PRAXIS_LISTE/PRAXIS/ARZTLISTE/ARZT).
     * @return The physicianID converted to a {@link String}.
     *         It fallbacks to the LANR (XML path: AIS_IMPORTPFAD/PraxisData.xml/PRAXIS_LISTE/PRAXIS/ARZTLISTE/ARZT/LANR) if the physicianID is not available.
     * @throws NoSuchElementException If the provided list is empty.
     */
    private String getFirstPhysicianId(List<Element> arztElements) throws NoSuchElementException {

        // orElseThrow without a supplier throws NoSuchElementException on an empty list;
        // getPhysicianId catches it to log and rethrow.
        Element physician = arztElements.stream().findFirst().orElseThrow();

        String physicianId = physician.getChildTextTrim(PHYSICIAN_ID);
        // Still null if the entry also has no LANR child.
        if (physicianId == null) physicianId = physician.getChildTextTrim("LANR");

        return physicianId;
    }

}
