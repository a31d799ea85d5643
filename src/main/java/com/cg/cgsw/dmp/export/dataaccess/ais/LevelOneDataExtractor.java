/*
 * Reads fields out of AIS level-one XML documentation elements and counts the documentations in
 * patient files. Each getter takes one Document_Liste element, walks its CDA header or body
 * through CdaSciphoxXmlNavigator, and returns null when a step is absent, except where noted.
 * Module type resolution builds a DocumentationState from header attributes plus a cloned dummy
 * document. getAllDocumentsOfType filters by that module and by the case number parsed from the
 * KBV file name. Archive files are read relative to archivePath, and patient files are counted in
 * the sibling DMPConvert folder, with a static running total deciding which counting routine is
 * used.
 */
package com.cg.cgsw.dmp.export.dataaccess.ais;

import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.DOCUMENT_LISTE;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.FALL_LISTE;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.attr;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.attribute;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.childCda;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.childSci;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.childrenCda;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.childrenSci;
import static com.cg.cgsw.dmp.export.dataaccess.ais.CdaSciphoxXmlNavigator.getHeader;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToLongFunction;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;

//Each documentation in the patient files starts with the "<Document_Liste>" tag
public class LevelOneDataExtractor {

    /**
     * Literal opening tag, used both as the regex source and for indexOf counting; it matches only
     * the exact form "<Document_Liste>" with no prefix or attributes.
     */
    public static final String DOCUMENT_LISTE_TAG = "<" + DOCUMENT_LISTE + ">";
    private static final Pattern DOCUMENT_LISTE_OPENING_TAG = Pattern.compile(DOCUMENT_LISTE_TAG);

    /**
     * Shared across all instances and threads, it accumulates every total returned by
     * countTotalDocumentations. Once it exceeds JIT_COMPILER_THRESHOLD, the indexOf counter is
     * chosen instead of the regex one.
     */
    private static final AtomicLong documentationsCounted = new AtomicLong(0);
    private static final long JIT_COMPILER_THRESHOLD = 10000;

    /**
     * Built once at class load; createDummyDocument clones it rather than editing it, so the
     * shared prototype never holds a DMP_ART_NUM value.
     */
    private static final Document DUMMY_DOCUMENT_PROTOTYPE = createDummyDocumentPrototype();

    public static final String PROVIDER = "provider";
    public static final String PERSON = "person";
    private static final String PERSON_NAME = "person_name";

    private static final long DOCUMENTATIONS_PER_PATIENT_DEFAULT = 5; //fallback estimate per unreadable patient file

    /**
     * Folder that KBV archive file names are resolved against; its parent also holds the
     * DMPConvert patient folder.
     */
    private final Path archivePath;

    private static Document createDummyDocumentPrototype() {

        // These elements carry no namespace, which is why createDummyDocument looks them up with
        // plain getChild calls.
        Document document = new Document(new Element("DUMMY_ROOT"));

        Element fallListeElement = new Element(FALL_LISTE);
        Element fallElement = new Element("FALL");
        Element dmpArtNumElement = new Element("DMP_ART_NUM");

        fallElement.addContent(dmpArtNumElement);
        fallListeElement.addContent(fallElement);
        document.getRootElement().addContent(fallListeElement);

        return document;
    }

    public LevelOneDataExtractor(@NonNull Path archivePath) {
        this.archivePath = archivePath;
    }

    public String getLANR(Element docElement) {

        // Provider and person are looked up in the CDA namespace; if either is absent, childrenCda
        // yields an empty list and the result is null.
        Element provider = childCda(getHeader(docElement), PROVIDER);
        Element person = childCda(provider, PERSON);

        // Takes the EX of the first id whose RT is LANR; ids of any other kind, such as BSNR, are
        // skipped.
        return childrenCda(person, "id").stream()
                .filter(idElem -> "LANR".equals(attr(idElem, "RT")))
                .map(idElem -> attr(idElem, "EX"))
                .findFirst()
                .orElse(null);
    }

    public String getDocumentationID(Element docElement) {

        Element idElement = childCda(getHeader(docElement), "id");
        return attr(idElement, "EX");
    }

    public Date getCreatedDate(Element docElement) {

        Element originationTime = childCda(getHeader(docElement), "origination_dttm");
        String value = attr(originationTime, "V");

        // Date.valueOf expects yyyy-mm-dd; any other text throws IllegalArgumentException, which
        // is not caught here.
        return value != null ? Date.valueOf(value) : null;
    }

    public Date getDispatchedDate(Element docElement) {

        Element dispatchTime = childCda(getHeader(docElement), "versand_dttm");
        String value = attr(dispatchTime, "V");

        // Follows the same date format rule as getCreatedDate, with the same uncaught
        // IllegalArgumentException.
        return value != null ? Date.valueOf(value) : null;
    }

    public String getRecallInterval(Element docElement) {

        Element body = childCda(docElement, "body");
        Element section = childCda(body, "section");

        // Picks the first paragraph whose caption_cd has DN Behandlungsplanung; paragraphs without
        // a caption yield null and are skipped.
        Element behandlungsplanung = childrenCda(section, "paragraph").stream()
                .filter(paraElem -> "Behandlungsplanung".equals(
                        attr(childCda(childCda(paraElem, "caption"), "caption_cd"), "DN")
                ))
                .findFirst()
                .orElse(null);

        if (behandlungsplanung == null) {
            return null;
        }

        Element content = childCda(behandlungsplanung, "content");
        Element localMarkup = childCda(content, "local_markup");
        // Switches from the CDA namespace to the Sciphox namespace at sciphox-ssu, and everything
        // below it is looked up with childSci or childrenSci.
        Element sciphoxSSU = childSci(localMarkup, "sciphox-ssu");

        Element beobachtungen = childSci(sciphoxSSU, "Beobachtungen");

        // Returns the V of the Ergebnistext under the first Beobachtung whose Parameter DN is
        // Dokumentationsintervall, or null if none matches.
        return childrenSci(beobachtungen, "Beobachtung").stream()
                .filter(beobElem -> "Dokumentationsintervall".equals(
                        attr(childSci(beobElem, "Parameter"), "DN")
                ))
                .map(beobElem -> attr(childSci(beobElem, "Ergebnistext"), "V"))
                .findFirst()
                .orElse(null);
    }

    // Reads the KBV archive-file if its file name is present.
    public String getDispatchedFileContent(Element docElement) throws IOException {

        String fileName = getKbvFileName(docElement);
        if (fileName == null) {
            return null;
        }

        // Both paths are made absolute and normalized before the comparison, so ".." steps are
        // folded first. With basePath /data/archive, the name "../x.txt" resolves to /data/x.txt,
        // fails startsWith and raises IOException. An absolute name replaces basePath on resolve
        // and passes only if it lies under it.
        Path basePath = archivePath.toAbsolutePath().normalize();
        Path path = basePath.resolve(fileName).normalize();
        if (!path.startsWith(basePath)) {
            throw new IOException("Archive file is not located in the archive folder: " + fileName);
        }
        // Archive files are decoded as ISO-8859-15, unlike patient files in countWithMethod, which
        // are read as ISO-8859-1.
        return Files.readString(path, Charset.forName("ISO-8859-15"));
    }

    private static String getKbvFileName(Element docElement) {

        Element header = getHeader(docElement);
        Element versandDatei = childCda(header, "dmp_versand_datei");

        // Shared by getDispatchedFileContent and getCaseNumber; it yields null when the header or
        // dmp_versand_datei is absent.
        return attr(versandDatei, "V");
    }

    public boolean serviceTMRExists(Element docElement) {

        try {
            Element header = getHeader(docElement);
            String value = attr(childCda(header, "service_tmr"), "V");

            if (value == null) {
                return false;
            }

            // The return value is discarded, because only whether parsing succeeds matters; any
            // exception, including a format error, makes the method return false.
            Date.valueOf(value); // validates date format
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public EDmpModuleType getModuleType(Element docElement, String dmpArtNum) {

        Element header = getHeader(docElement);

        // The Attribute objects themselves, not their values, are passed on, and either may be
        // null when its element is missing.
        Attribute moduleType = attribute(childCda(header, "document_type_cd"), "V");
        Attribute moduleSelection = attribute(childCda(header, "dmp_modul_pnp"), "V");

        // DocumentationState needs a document carrying the DMP_ART_NUM to resolve the module
        Document dummyDocument = createDummyDocument(dmpArtNum);
        DocumentationState tempDocumentationState = new DocumentationState(moduleType, null, null, moduleSelection,
                false, null, null, null, dummyDocument);

        // Combines the module and type from the temporary state into the EDmpModuleType that
        // getAllDocumentsOfType compares.
        return ModuleMapping.map(tempDocumentationState.getDmpModul(), tempDocumentationState.getType());
    }

    public String getDocumentationState(Element docElement) {

        Element header = getHeader(docElement);
        return attr(childCda(header, "dmp_status"), "V");
    }

    @NonNull
    private Document createDummyDocument(String dmpArtNum) {

        // The clone gives each call its own copy, so a DMP_ART_NUM set by one call is never seen
        // by another.
        Document emptyDocument = DUMMY_DOCUMENT_PROTOTYPE.clone();

        Element fallElement = emptyDocument.getRootElement()
                .getChild(FALL_LISTE)
                .getChild("FALL");

        Element dmpArtNumElement = fallElement.getChild("DMP_ART_NUM");
        dmpArtNumElement.setText(dmpArtNum);

        return emptyDocument;
    }

    public String getCaseNumber(Element docElement) {

        String fileName = getKbvFileName(docElement);
        if (fileName == null) {
            return null;
        }

        // The case number is the second underscore-separated part of the KBV file name:
        // "a_42_b.xml" gives "42", while a name with no underscore splits into one part and gives
        // null.
        String[] parts = fileName.split("_");
        if (parts.length < 2) {
            return null;
        }

        return parts[1];
    }

    //Returns all document-elements that matched the given moduleType and caseNumber
    public List<Element> getAllDocumentsOfType(@NonNull Element levelOneElement, EDmpModule targetModuleType, String targetCaseNumber) {

        // Only Document_Liste children in the CDA namespace are examined.
        return childrenCda(levelOneElement, DOCUMENT_LISTE).stream()
                .filter(docElement -> {
                    try {
                        // Each document's module is resolved with the target's module number as
                        // DMP_ART_NUM, then kept only if the resolved module equals the target and
                        // its case number equals targetCaseNumber.
                        EDmpModuleType docModuleType = getModuleType(docElement, String.valueOf(targetModuleType.getModuleNumber()));
                        return targetModuleType.equals(docModuleType.getModule()) &&
                                targetCaseNumber.equals(getCaseNumber(docElement));
                    } catch (NullPointerException ignored) {
                        return false;
                    }
                })
                .toList();
    }

    public String getProviderLastName(@NonNull Element documentElement) {
        Element providerElement = childCda(getHeader(documentElement), PROVIDER);
        Element personNameElement = childCda(childCda(providerElement, PERSON), PERSON_NAME);

        // Unlike the other getters, the last call is not null-guarded, so a missing nm or FAM
        // element raises NullPointerException; otherwise the text is returned trimmed.
        return childCda(childCda(personNameElement, "nm"), "FAM").getTextTrim();
    }

    public String getProviderFirstName(@NonNull Element documentElement) {
        Element providerElement = childCda(getHeader(documentElement), PROVIDER);
        Element personNameElement = childCda(childCda(providerElement, PERSON), PERSON_NAME);

        // Walks the same path as getProviderLastName but reads GIV, with the same
        // NullPointerException when an element is missing.
        return childCda(childCda(personNameElement, "nm"), "GIV").getTextTrim();
    }

    // Same lookup as getLANR, but for the BSNR id
    public String getBSNR(@NonNull Element documentElement) {

        Element provider = childCda(getHeader(documentElement), PROVIDER);
        Element person = childCda(provider, PERSON);

        return childrenCda(person, "id").stream()
                .filter(idElem -> "BSNR".equals(attr(idElem, "RT")))
                .map(idElem -> attr(idElem, "EX"))
                .findFirst()
                .orElse(null);
    }

    /**
     * Gives an almost-accurate-estimate of the number of documentations in all the provided patients.
     * Assumes "DOCUMENTATIONS_PER_PATIENT_DEFAULT" documentations per patient as a fallback
     *
     * @param patientNumbers The patient numbers that we want to check all documentations for
     * @return The estimated total number of documentations
     */
    public long countTotalDocumentations(@NonNull List<String> patientNumbers) {

        // Patient files live in a DMPConvert folder beside archivePath, one file named after each
        // patient number with an .xml suffix.
        Path dmpConvertPath = archivePath.getParent().resolve("DMPConvert");

        // The choice is made once per call from the running total, before this call's count is
        // added to it.
        ToLongFunction<String> countingAlgorithm = documentationsCounted.get() > JIT_COMPILER_THRESHOLD ?
                this::countWithIndexOf : this::countWithRegex;

        long totalDocs = countWithMethod(dmpConvertPath, patientNumbers, countingAlgorithm);
        // Fallback estimates for unreadable files are added to the shared total as well.
        documentationsCounted.addAndGet(totalDocs);

        return totalDocs;
    }

    //Helper method for countTotalDocumentations()
    private long countWithMethod(@NonNull Path dmpConvertPath, @NonNull List<String> patientNumbers,
                                 @NonNull ToLongFunction<String> countingMethod) {

        AtomicLong totalDocuments = new AtomicLong(0);

        // Files are read in parallel, so the sum goes through an AtomicLong rather than a plain
        // long.
        patientNumbers.stream().parallel().forEach(patientNumber -> {
            Path patientFile = dmpConvertPath.resolve(patientNumber + ".xml");

            try {
                String patientContent = Files.readString(patientFile, StandardCharsets.ISO_8859_1);
                totalDocuments.addAndGet(countingMethod.applyAsLong(patientContent));
            } catch (IOException e) {
                Logger.getInstance().error(this, "Failed to read patient file for patient number: " + patientNumber, e);
                // An unreadable file counts as DOCUMENTATIONS_PER_PATIENT_DEFAULT; for example,
                // three patients whose files hold 2 tags, 4 tags and one missing file give 2 + 4 +
                // 5 = 11.
                totalDocuments.addAndGet(DOCUMENTATIONS_PER_PATIENT_DEFAULT);
            }
        });

        return totalDocuments.get();
    }

    private long countWithRegex(String countable) {
        // Counts non-overlapping matches of the literal tag; the pattern has no regex
        // metacharacters, so it yields the same count as countWithIndexOf.
        return DOCUMENT_LISTE_OPENING_TAG.matcher(countable)
                .results()
                .count();
    }

    private long countWithIndexOf(String countable) {
        long count = 0;
        int index = 0;

        while ((index = countable.indexOf(DOCUMENT_LISTE_TAG, index)) != -1) {
            count++;
            // Advancing past the whole tag resumes the search after the match; for example,
            // "<Document_Liste><Document_Liste>" gives 2.
            index += DOCUMENT_LISTE_TAG.length();
        }

        return count;
    }

}
