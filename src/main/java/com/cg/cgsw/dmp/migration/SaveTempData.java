package com.cg.cgsw.dmp.migration;

import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide instance; the getters return the maps themselves, so callers fill and read them
 * in place, and nothing here clears them between practices.
 */
public class SaveTempData {

    /**
     * Pair of sdda's short name and arzt_id
     */
    private HashMap<String, String> sdda = new HashMap<>();
    /**
     * Pair of doctor's short name and arzt_id
     */
    private HashMap<String, String> doctor = new HashMap<>();
    /**
     * Pair of patient Datakey and the patient_id
     */
    private final HashMap<String, String> patient = new HashMap<>();


    /**
     * Map between physician id inside DMP import data and the correct LANR
     */
    private final Map<String, String> physicianIdLanrMapping = new HashMap<>();

    /**
     * Map between patient id and modul case numbers
     */
    private final Map<String, PatientModuleCaseNumbers> patientModuleCaseNumbersMap = new HashMap<>();


    /**
     * Stores the current BSNR
     */
    String currentBSNR;
    /**
     * Defaults are empty strings rather than null; currentBSNR stays null until it is set.
     */
    private String defaultDoctor = "";
    private String defaultSdda = "";

    /**
     * Singleton
     */
    private static final SaveTempData INSTANCE = new SaveTempData();

    /**
     *
     * @return SINGLETON instance
     */
    public static SaveTempData getInstance() {
        // Created eagerly when the class loads, so every caller shares the same data.
        return INSTANCE;
    }

    /**
     *
     * @return Maps sdda's short name and arzt_id
     */
    public HashMap<String, String> getSdda() {
        return sdda;
    }

    /**
     *
     * @return Maps doctor's short name and arzt_id
     */
    public HashMap<String, String> getDoctor() {
        return doctor;
    }

    /**
     *
     * @return current BSNR
     */
    public String getCurrentBSNR() {
        return currentBSNR;
    }

    /**
     * Stores the current BSNR
     * @param currentBSNR The BSNR to be set
     */
    public void setCurrentBSNR(String currentBSNR) {
        this.currentBSNR = currentBSNR;

    }

    /**
     * Stores doctor's id
     */
    public void setDefaultDoctor(String defaultDoctor) {
        this.defaultDoctor = defaultDoctor;
    }

    /**
     *
     * @return doctor's id
     */
    public String getDefaultDoctor() {
        return defaultDoctor;
    }

    /**
     * Stores sdda
     * @param defaultSdda The sdda to be set
     */
    public void setDefaultSdda(String defaultSdda) {
        this.defaultSdda = defaultSdda;

    }

    /**
     *
     * @return sdda
     */
    public String getDefaultSdda() {
        return defaultSdda;
    }

    /**
     *
     * @return Maps Datakey and patient_id
     */
    public HashMap<String, String> getPatient() {
        return patient;
    }

    /**
     *
     * @return Map between physician id inside DMP import data and the correct LANR
     */
    public Map<String, String> getPhysicianIdLanrMapping() {

        return physicianIdLanrMapping;
    }

    /**
     *
     * @return Map between patient id and modul case numbers
     */
    public Map<String, PatientModuleCaseNumbers> getPatientModuleCaseNumbersMap() {
        return this.patientModuleCaseNumbersMap;
    }
}
