package com.cg.cgsw.dmp.export.dataaccess.ais;

import lombok.NonNull;

import org.jdom2.Element;

/**
 * Extract the a requested physician's physician ID from AIS + {@link LevelOneDataExtractor} and {@link PraxisDataHandler}.
 */
public class PhysicianIdExtractor {
    private final PraxisDataHandler praxisDataHandler;
    private final LevelOneDataExtractor levelOneDataExtractor;

    /**
     * Constructor of PhysicianIdExtractor.
     * Both parameters should be initialized and capable of accessing xml data, respectively.
     * This implementation assumes that both objects are configured for the same import path.
     *
     * @param praxisDataHandler      A PraxisDataHandler. Must not be {@code null}.
     * @param levelOneDataExtractor  A LevelOneDataExtractor. Must not be {@code null}.
     */
    public PhysicianIdExtractor(@NonNull PraxisDataHandler praxisDataHandler, @NonNull LevelOneDataExtractor levelOneDataExtractor) {
        this.praxisDataHandler = praxisDataHandler;
        this.levelOneDataExtractor = levelOneDataExtractor;
    }

    /**
     * Extracts the PhysicianID from the appropriate PraxisData.xml.
     * Since the Level 1 data has no direct link to the practice's physician entries, the required data must be extracted manually.
     *
     * @param documentElement The XML Document Element representing a patient's/document's Level 1 data. Must not be {@code null}.
     * @return The identified PhysicianID.
     */
    public String extractPhysicianId(@NonNull Element documentElement) {
        String bsnr = levelOneDataExtractor.getBSNR(documentElement);
        // Throws NoSuchElementException when the Level 1 BSNR has no PRAXIS entry in
        // PraxisData.xml.
        Element practiceElement = praxisDataHandler.getPraxisElementByBSNR(bsnr);

        return extractPhysicianId(practiceElement, documentElement);
    }

    /**
     * Extracts the PhysicianID from a specific given Praxis XML Document Element.
     *
     * @param practiceElement   PraxisData.xml XML Document Element and not its Document!. Must not be {@code null}.
     * @param documentElement   The XML Document Element representing a patient's/document's Level 1 data. Must not be {@code null}.
     * @return The identified PhysicianID.
     */
    public String extractPhysicianId(@NonNull Element practiceElement, @NonNull Element documentElement) {
        // lanr and both names must be non-null, or getPhysicianId's Lombok checks throw
        // NullPointerException.
        String lanr = levelOneDataExtractor.getLANR(documentElement);
        String lastName = levelOneDataExtractor.getProviderLastName(documentElement);
        String firstName = levelOneDataExtractor.getProviderFirstName(documentElement);

        // Tries LANR plus names, then LANR alone, then the first listed physician; throws
        // NoSuchElementException only if the practice lists none.
        return praxisDataHandler.getPhysicianId(practiceElement, lanr, lastName, firstName);
    }
}
