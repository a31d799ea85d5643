package com.cg.cgsw.dmp.export.patientuuids;

import com.cg.cgsw.dmp.export.records.CompositePatientKey;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * A singleton class that saves the current mapping of composite patient keys to patient ids.
 *
 */
@EqualsAndHashCode
@ToString
public final class PatientIDFinder {

    /**
     * The one shared instance starts with an empty mapping until setPatientIdMapping replaces it.
     */
    private static final PatientIDFinder instance = new PatientIDFinder(new HashMap<>());

    @NonNull
    private Map<CompositePatientKey, String> patientIdMapping;

    private PatientIDFinder(@NonNull Map<CompositePatientKey, String> patientIdMapping) {
        // Map.copyOf stores an unmodifiable copy: later changes to the caller's map are not seen,
        // and null keys or values throw NullPointerException.
        this.patientIdMapping = Map.copyOf(patientIdMapping);
    }

    /**
     * Returns the patient ID that matches the given {@link CompositePatientKey} <code>key</code>.
     *
     * @param key The {@link CompositePatientKey} to search for.
     * @return the matching patient ID; null if no match could be found.
     */
    public String getPatientUUID(@NonNull CompositePatientKey key) {
        // Returns null for any key that is not in the mapping.
        return patientIdMapping.get(key);
    }

    /**
     * Sets the map of patient IDs to a new one. <br>
     * Serves mostly as a way to link the intermediate results of parsing a patientIDs file.
     *
     * @param patientIdMapping The new mapping of patient IDs to {@link CompositePatientKey}.
     * @return The called object with the new mapping.
     */
    PatientIDFinder setPatientIdMapping(@NonNull Map<CompositePatientKey, String> patientIdMapping) {
        // Replaces the whole mapping instead of merging. Because the instance is shared, every
        // holder of it sees the new entries.
        this.patientIdMapping = Map.copyOf(patientIdMapping);
        return this;
    }

    /**
     * Return the single instance of the class.
     *
     * @return The single instance of the class.
     */
    public static PatientIDFinder getInstance() {
        return instance;
    }

}
