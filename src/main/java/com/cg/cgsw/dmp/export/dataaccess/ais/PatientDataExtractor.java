package com.cg.cgsw.dmp.export.dataaccess.ais;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.records.CompositePatientKey;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.xml.IXmlHandler;

import java.nio.file.Path;
import java.sql.Date;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Reads PatientData.xml once through initialize; every per-element getter returns JDOM's trimmed
 * child text, or null when that child is absent.
 */
public class PatientDataExtractor {
    private static final String NAME = "NAME";
    private static final String VORNAME = "VORNAME";
    private static final String GEBURT = "GEBURT";
    private static final String FALL_LISTE = "FALL_LISTE";
    private static final String FALL = "FALL";
    private static final String FOLDER_DMP_CONVERT = "DMPConvert";
    private static final String FILE_PATIENT_DATA = "PatientData.xml";

    @Getter
    private Element patientDataRoot;


    /**
     * Must succeed before getPatientsOfBSNRs or getPatientElements, which read patientDataRoot
     * without a null check.
     */
    public void initialize(@NonNull Path basePath, IXmlHandler xmlHandler) throws DataAccessException {
        // Resolves to basePath/DMPConvert/PatientData.xml.
        Document patientDataDocument = xmlHandler.readDocument(basePath.resolve(FOLDER_DMP_CONVERT).resolve(FILE_PATIENT_DATA).toFile());
        patientDataRoot = xmlHandler.readRootElement(patientDataDocument);

        if (this.patientDataRoot == null) {
            throw new DataAccessException("PatientData.xml konnte nicht gelesen werden.");
        }
    }

    public String getPatientNumber(@NonNull Element patientElement) {
        String patientId;

        // parseBoolean is true only for "true" in any letter case; a missing flag or any other
        // text selects AIS_PAT_NUM.
        if (Boolean.parseBoolean(patientElement.getChildTextTrim("USE_INTERNAL_AS_PATID")))
            patientId = patientElement.getChildTextTrim("AIS_PAT_NUM_INTERNAL");
        else
            patientId = patientElement.getChildTextTrim("AIS_PAT_NUM");

        return patientId;
    }

    public String getBSNR(@NonNull Element patientElement) {
        return patientElement.getChildTextTrim("BSNR");
    }

    /**
     * Gets a string representation of the patient containing the last name, first name, and birth date.
     * This method could be used for logging, identifying or displaying purposes.
     *
     * @param patientElement The {@code Element} representing the patient's data/-set. Must not be {@code null}.
     * @return A string containing the patient's last name, first name, and birth date.
     */
    @NonNull
    public String getDisplayName(@NonNull Element patientElement) {
        // An absent child is concatenated as the text "null" rather than failing.
        return patientElement.getChildTextTrim(NAME) + ", " + patientElement.getChildTextTrim(VORNAME) + " (" + patientElement.getChildTextTrim(GEBURT) + ")";
    }

    public String getLastName(@NonNull Element patientElement) {
        return patientElement.getChildTextTrim(NAME);
    }

    public String getFirstName(@NonNull Element patientElement) {
        return patientElement.getChildTextTrim(VORNAME);
    }

    public String getBirthDateString(@NonNull Element patientElement) {
        return patientElement.getChildTextTrim(GEBURT);
    }

    /**
     * Creates a {@link CompositePatientKey} object from XML data.
     * The XML data must contain the following child elements:<br>
     * Patient name, first name, birth date, insurance IK, and insurance number.<br>
     * The CompositePatientKey object represents a unique patient identifier.
     *
     * @param patientElement The XML {@code Element} containing the the patient's data/-set. Must not be {@code null}.
     * @return A new {@link CompositePatientKey} object.
     */
    @NonNull
    public CompositePatientKey getPatientKey(@NonNull Element patientElement) {
        CompositePatientKey.CompositePatientKeyBuilder builder = CompositePatientKey.builder();
        builder.lastName(patientElement.getChildTextTrim(NAME))
                .firstName(patientElement.getChildTextTrim(VORNAME))
                .birthDate(Date.valueOf(patientElement.getChildTextTrim(GEBURT)))
                .insuranceIk(patientElement.getChildTextTrim("IK_NR"))
                .insuranceNumber(patientElement.getChildTextTrim("VERSICHERTEN_NR"));
        return builder.build();
    }

    public List<Element> getCaseListElements(@NonNull Element patientElement) {
        // Requires a FALL_LISTE child, since getChild returns null without it.
        return patientElement.getChild(FALL_LISTE).getChildren(FALL);
    }

    public String getCaseNumber(@NonNull Element caseElement) {
        return caseElement.getChildTextTrim("FALLNUMMER");
    }

    public EDmpModule getModule(@NonNull Element caseElement) {
        // Integer.parseInt throws NumberFormatException when DMP_ART_NUM is missing or not a plain
        // integer.
        return EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(caseElement.getChildTextTrim("DMP_ART_NUM")));
    }

    public List<String> getPatientsOfBSNRs(@NonNull Set<String> bsnrs) {
        // toList keeps document order despite the parallel stream, and the returned list is
        // unmodifiable.
        return patientDataRoot.getChild("PATIENTEN_LISTE").getChildren("PATIENT").stream().parallel()
                .filter(patientElem -> bsnrs.contains(patientElem.getChildTextTrim("BSNR")))
                .map(this::getPatientNumber).toList();
    }

    public List<Element> getPatientElements() {
        return patientDataRoot.getChild("PATIENTEN_LISTE").getChildren("PATIENT");
    }

}
