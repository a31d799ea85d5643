package com.cg.cgsw.dmp.export.patientuuids;

import com.cg.cgsw.dmp.export.records.CompositePatientKey;
import com.cg.cgsw.utilities.logger.Logger;

import java.sql.Date;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * This class is used to parse the bindings between patient IDs and a {@link CompositePatientKey}.
 *
 */
public class PatientMappingJsonReader {

    static final String PATIENT_ID_KEY = "PATIENTID";
    static final String LASTNAME_KEY = "NACHNAME";
    static final String FIRSTNAME_KEY = "VORNAME";
    static final String BIRTHDATE_KEY = "GEBURTSTAG";
    static final String INSURANCE_IK_KEY = "VERSICHERUNGSIK";
    static final String INSURANCE_NUMBER_KEY = "VERSICHERUNGSNUMMER";

    static final String INDEX_STRING = "Index ";

    /**
     * This method takes a well-formatted JSON array containing JSON objects and separated them.
     *
     * @param jsonArrayString The JSON as a string.
     * @return A stream of the separated JSON object strings.
     * @throws ParseException if the input is not a valid JSON array.
     */
    public Stream<String> prepareJsonObjects(@NonNull String jsonArrayString) throws ParseException {
        String trimmed = jsonArrayString.trim();

        if (!trimmed.startsWith("[") || !trimmed.endsWith("]")) {
            throw new ParseException("Input is not a valid JSON array", 0);
        }

        // Removes newlines and tabs everywhere, including inside values. Carriage returns and
        // spaces stay.
        String arrayContent = trimmed.substring(1, trimmed.length() - 1).replaceAll("[\\n\\t]", "");
        List<String> jsonObjects = prepareArrayContent(arrayContent);

        return jsonObjects.stream();
    }

    private static List<String> prepareArrayContent(String arrayContent) throws ParseException {
        int openingBracketIndex = -1;
        List<String> jsonObjects = new ArrayList<>();

        // Objects are found by braces alone, so any text between them, such as the separating
        // commas, is skipped. A brace inside a string value is treated as an object boundary.
        while ((openingBracketIndex = arrayContent.indexOf('{', openingBracketIndex + 1)) != -1) {
            int closingBracketIndex = arrayContent.indexOf('}', openingBracketIndex);
            if (closingBracketIndex == -1) {
                throw new ParseException("Json Object is not closed", openingBracketIndex);
            }

            // Check for nested objects
            int nextOpeningBracketIndex = arrayContent.indexOf('{', openingBracketIndex + 1);
            // The error offset counts from the start of the unwrapped array content, not from the
            // original input.
            if (nextOpeningBracketIndex != -1 && nextOpeningBracketIndex < closingBracketIndex) {
                throw new ParseException("Nested Json Objects are not allowed", nextOpeningBracketIndex);
            }

            jsonObjects.add(arrayContent.substring(openingBracketIndex, closingBracketIndex + 1));
        }
        return jsonObjects;
    }

    /**
     * Sets the builder's parameter based on the received pair's key. <br>
     * Supported keys are: <br>
     * <ul>
     *     <li>{@link #BIRTHDATE_KEY}</li>
     *     <li>{@link #FIRSTNAME_KEY}</li>
     *     <li>{@link #LASTNAME_KEY}</li>
     *     <li>{@link #INSURANCE_IK_KEY}</li>
     *     <li>{@link #INSURANCE_NUMBER_KEY}</li>
     * </ul>
     * <br>
     * If the key is not supported, the builder will not be changed. <br>
     * These are JSON keys (case-insensitive), that are not necessarily the basis for a key-value pair:<code>{"key":"value"}</code>.
     * Keys not on this list are thus being ignored.
     *
     * @param builder The {@link CompositePatientKey.CompositePatientKeyBuilder} to modify.
     * @param key The key of the received key-value pair. <br>
     * See the restrictions for <code>key</code> under {@link CompositePatientKey.CompositePatientKeyBuilder}.
     * @param value The value of the received key-value pair. <br>
     * See the restrictions for <code>value</code> under {@link CompositePatientKey.CompositePatientKeyBuilder}.
     * @throws IllegalArgumentException Pass-through: The <code>value</code> could not be transformed
     * to <code>birthDate</code>. See individual {@link CompositePatientKey.CompositePatientKeyBuilder}
     * methods for restrictions.
     */
    public void parsePairToPatientKeyBuilder(@NonNull CompositePatientKey.CompositePatientKeyBuilder builder, @NonNull String key, @NonNull String value) throws IllegalArgumentException {
        // Upper-casing makes keys case-insensitive. PATIENTID and unknown keys match no case and
        // change nothing.
        switch (key.toUpperCase()) {
            case LASTNAME_KEY:
                builder.lastName(value);
                break;
            case FIRSTNAME_KEY:
                builder.firstName(value);
                break;
            case BIRTHDATE_KEY:
                // Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
                // IllegalArgumentException otherwise.
                builder.birthDate(Date.valueOf(value));
                break;
            case INSURANCE_IK_KEY:
                builder.insuranceIk(value);
                break;
            case INSURANCE_NUMBER_KEY:
                builder.insuranceNumber(value);
                break;
        }
        // This will automatically ignore keys, that are not part of the supported ones.
    }

    /**
     * This method tries to parse a received JSON string and add a new key-value pair to the mapping of patient IDs and composite keys.<br>
     * The JSON string content can be structured as follows, in any order:<br>
     * <code>"PATIENTID": "patient-UUID",<br>
     *     "VORNAME": "First Name",<br>
     *     "NACHNAME": "Last Name",<br>
     *     "VERSICHERUNGSIK": "IK of insurance",<br>
     *     "VERSICHERUNGSNUMMER": "Insurance number",<br>
     *     "GEBURTSTAG": "yyyy-MM-dd"</code>
     * <br>
     * This method is thread-safe and can be called in parallel.
     *
     * @param patientIDs The mapping of {@link CompositePatientKey} to patient IDs.
     * @param jsonObject The JSON object string to parse.
     * @param index The index of the JSON object to parse in the list of given JSON objects.
     * @return true, if everything worked successfully. false, otherwise.
     */
    public boolean parseSingleObject(@NonNull ConcurrentMap<CompositePatientKey, String> patientIDs, @NonNull String jsonObject, int index) {
        CompositePatientKey.CompositePatientKeyBuilder builder = CompositePatientKey.builder();
        String patientID = "";

        String cleaned = cleanJsonObjectString(jsonObject);

        // Splitting on every "," and ":" means a value containing either character no longer
        // yields two parts and is rejected. For example, "NACHNAME":"A:B" splits into three.
        for (String keyValuePair : cleaned.split(",")) {
            String[] keyAndValue = keyValuePair.split(":");

            // An empty object "{}" is cleaned to "", splits into one part, and is reported as
            // malformed.
            if (keyAndValue.length != 2) {
                Logger.getInstance().error(this, INDEX_STRING + index + ": Malformed Json string.");
                return false;
            }

            // Removes quotes anywhere in the text, not only at the ends.
            String key = keyAndValue[0].replace("\"", "").trim();
            String value = keyAndValue[1].replace("\"", "").trim();

            // If PATIENTID appears more than once, the last value is kept.
            if (key.equalsIgnoreCase(PATIENT_ID_KEY)) {
                patientID = value;
            } else {
                try {
                    parsePairToPatientKeyBuilder(builder, key, value);
                } catch (IllegalArgumentException ex) {
                    Logger.getInstance().error(this, INDEX_STRING + index + ": Malformed birth date string.");
                    return false;
                }
            }
        }

        if (patientID.isBlank()) {
            Logger.getInstance().error(this, INDEX_STRING + index + ": Empty patient ID.");
            return false;
        }

        try {
            // A NullPointerException while building is treated as missing required patient data.
            patientIDs.put(builder.build(), patientID);
        } catch (NullPointerException ignored) {
            Logger.getInstance().error(this, INDEX_STRING + index + ": Patient information is missing vital data.");
            return false;
        }

        return true;
    }

    private String cleanJsonObjectString(@NonNull String jsonObject) {
        String trimmed = jsonObject.trim();

        // Input shorter than two characters becomes empty and is later reported as malformed.
        if (trimmed.length() < 2) {return "";}

        // Each brace is removed only if it is actually present at that end.
        int startIndex = trimmed.startsWith("{") ? 1 : 0;
        int endIndex = trimmed.length() - (trimmed.endsWith("}") ? 1 : 0);

        return trimmed.substring(startIndex, endIndex);
    }
}
