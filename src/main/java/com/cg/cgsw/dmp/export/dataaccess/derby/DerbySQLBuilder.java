package com.cg.cgsw.dmp.export.dataaccess.derby;

import java.util.Arrays;

import lombok.NonNull;

/**
 * Creates SQL query strings for eDOQ Addon database.
 *
 */

public class DerbySQLBuilder {

    /**
     * A class containing the names of the columns returned by built SQL queries.
     * Each field is of type {@link ArgNames.NameAndIndex} and contains their respective column index.
     */
    public static class ArgNames {

        /**
         * Holder for column constants only; it is never instantiated.
         */
        private ArgNames() {
        }

        /**
         * Container for the name of an SQL query column and its zero-based index.
         *
         * @param name The column name.
         * @param index The column index.
         */
        public record NameAndIndex(String name, int index) {
        }

        /**
         * Each index must equal the column's zero-based position in the SELECT built by
         * buildSQLStatementForFullDataRetrieval. Declaration order does not matter, so BSNR can
         * sit first here with index 3.
         */
        public static final ArgNames.NameAndIndex BSNR = new ArgNames.NameAndIndex("betriebsnummer", 3);
        public static final ArgNames.NameAndIndex TENANT_IDENTIFIER = new ArgNames.NameAndIndex("tenantIdentifier", 0);
        public static final ArgNames.NameAndIndex ORG_UNIT_IDENTIFIER = new ArgNames.NameAndIndex("orgUnitIdentifier", 1);
        public static final ArgNames.NameAndIndex LANR = new ArgNames.NameAndIndex("arztnummer", 2);
        public static final ArgNames.NameAndIndex PRACTITIONER_IDENTIFIER = new ArgNames.NameAndIndex("practitionerIdentifier", 4);
        public static final ArgNames.NameAndIndex DOCUMENTATION_IDENTIFIER = new ArgNames.NameAndIndex("documentationIdentifier", 5);
        public static final ArgNames.NameAndIndex DMP_CASE = new ArgNames.NameAndIndex("caseDMP", 6);
        public static final ArgNames.NameAndIndex CREATED = new ArgNames.NameAndIndex("createdDate", 7);
        public static final ArgNames.NameAndIndex DISPATCHED = new ArgNames.NameAndIndex("dispatchedDate", 8);
        public static final ArgNames.NameAndIndex DOCUMENTATION_TYPE = new ArgNames.NameAndIndex("documentationTypeShort", 9);
        public static final ArgNames.NameAndIndex RECALL_INTERVAL = new ArgNames.NameAndIndex("recallIntervalTime", 10);
        public static final ArgNames.NameAndIndex KBV_XML = new ArgNames.NameAndIndex("kbvXml", 11);
        public static final ArgNames.NameAndIndex SIGNED = new ArgNames.NameAndIndex("signedDate", 12);
        public static final ArgNames.NameAndIndex DMP_MODULE_NUMBER = new ArgNames.NameAndIndex("moduleDMPNumber", 13);
        public static final ArgNames.NameAndIndex LASTNAME = new ArgNames.NameAndIndex("surname", 14);
        public static final ArgNames.NameAndIndex FIRSTNAME = new ArgNames.NameAndIndex("nickname", 15);
        public static final ArgNames.NameAndIndex BIRTHDATE = new ArgNames.NameAndIndex("dateOfBirth", 16);
        public static final ArgNames.NameAndIndex INSURANCE_IK = new ArgNames.NameAndIndex("insuranceIk", 17);
        public static final ArgNames.NameAndIndex INSURANCE_NUMBER = new ArgNames.NameAndIndex("insuranceNum", 18);
        public static final ArgNames.NameAndIndex DOCUMENTATION_STATE = new ArgNames.NameAndIndex("documentationStatus", 19);
        /**
         * Counts every field of type NameAndIndex by reflection, currently 20, so adding a column
         * constant raises it without further edits. Reflection reads the declared fields rather
         * than their values, so this works no matter where it sits among them.
         */
        public static final int NUMBER_OF_ARGS = Math.toIntExact(Arrays.stream(ArgNames.class.getDeclaredFields()).filter(field -> field.getType().equals(ArgNames.NameAndIndex.class)).count());
    }

    public static final int FETCH_LIMIT = 1000;
    /**
     * Exactly nine characters 0-9 from start to end, so a matching value can never contain a
     * quote.
     */
    private static final String BSNR_PATTERN = "^\\d{9}$";
    public static final String PRACTICE_NAME = "practicename";

    /**
     * Build SQL query string for full data retrieval from the eDOQ Addon database.<br>
     * <br>
     * Retrieves all relevant data for a meaningful report:<br>
     * <ul>
     *     <li>Tenant identifier (BSNR)</li>
     *     <li>Organisational unit identifier (BSNR)</li>
     *     <li>LANR</li>
     *     <li>BSNR</li>
     *     <li>Practitioner identifier</li>
     *     <li>Documentation identifier</li>
     *     <li>DMP case number</li>
     *     <li>Date of creation</li>
     *     <li>Date of dispatch</li>
     *     <li>Short documentation type</li>
     *     <li>Time interval between this and the next documentation</li>
     *     <li>KBV XML attachment</li>
     *     <li>Date of signage</li>
     *     <li>DMP module</li>
     *     <li>Last name</li>
     *     <li>First name</li>
     *     <li>Birth date</li>
     *     <li>Insurance IK</li>
     *     <li>Insurance number</li>
     *     <li>Documentation state</li>
     * </ul>
     * <br>
     * Documentations that are flagged as deleted by their "DELETEFLAG" value will be left out.
     *
     * @param useSpecificBSNrs Whether only include data of certain BSNRs.
     * @param bSNRListLength The length of the list of BSNrs (to be included).
     * @return SQL query string for full data retrieval.
     */
    @NonNull String buildSQLStatementForFullDataRetrieval(boolean useSpecificBSNrs, int bSNRListLength) {
        // The column order here defines the indices in ArgNames. Tenant, org unit and BSNR all
        // read organization.BSNR. A documentation with no VERIFICATION row has a NULL DELETEFLAG,
        // fails all three comparisons and is left out despite the LEFT JOIN. A medical person with
        // several LANR rows gives one result row per LANR.
        String returnStatement = "SELECT "
                + "organization.BSNR as " + ArgNames.TENANT_IDENTIFIER.name()
                + ", organization.BSNR as " + ArgNames.ORG_UNIT_IDENTIFIER.name()
                + ", lanr.LANR as " + ArgNames.LANR.name()
                + ", organization.BSNR as " + ArgNames.BSNR.name()
                + ", medicalperson.ID_PHYSICIAN_AIS as " + ArgNames.PRACTITIONER_IDENTIFIER.name()
                + ", documentationshort.ID_DOCUMENTATION as " + ArgNames.DOCUMENTATION_IDENTIFIER.name()
                + ", documentationshort.DMPCASE as " + ArgNames.DMP_CASE.name()
                + ", documentationshort.CREATED as  " + ArgNames.CREATED.name()
                + ", documentationshort.DISPATCHED as " + ArgNames.DISPATCHED.name()
                + ", documentationshort.DOCUMENTATIONTYPE as " + ArgNames.DOCUMENTATION_TYPE.name()
                + ", documentationshort.RECALLINTERVALL as " + ArgNames.RECALL_INTERVAL.name()
                + ", documentationattachment.XMLKBVFILE as " + ArgNames.KBV_XML.name()
                + ", documentationshort.SIGNED as " + ArgNames.SIGNED.name() + ", documentationshort.ID_DMPMODUL as " + ArgNames.DMP_MODULE_NUMBER.name() +
                ", person.LASTNAME as " + ArgNames.LASTNAME.name()
                + ", person.FIRSTNAME as " + ArgNames.FIRSTNAME.name()
                + ", person.BIRTHDAY as " + ArgNames.BIRTHDATE.name()
                + ", card.ID_IK as " + ArgNames.INSURANCE_IK.name()
                + ", card.INSURANCENR as " + ArgNames.INSURANCE_NUMBER.name()
                + ", documentationshort.DOCUMENTATIONSTATE as " + ArgNames.DOCUMENTATION_STATE.name()
                + " FROM ADDON_CORE.DOCUMENTATION_SHORT documentationshort"
                + " LEFT JOIN ADDON_CORE.VERIFICATION verification ON documentationshort.ID_VERIFICATION = verification.ID_VERIFICATION"
                + " LEFT JOIN ADDON_CORE.ORGANIZATION organization ON documentationshort.ID_ORGANIZATION = organization.ID_ORGANIZATION"
                + " LEFT JOIN ADDON_CORE.PATIENT patient ON documentationshort.ID_PATIENT = patient.ID_PATIENT LEFT JOIN ADDON_CORE.CARD card ON patient.ID_CARD = card.ID_CARD"
                + " LEFT JOIN ADDON_CORE.PERSON person ON patient.ID_PERSON = person.ID_PERSON"
                + " LEFT JOIN ADDON_CORE.DOCUMENTATION_ATTACHMENTS documentationattachment ON documentationshort.ID_DOCUMENTATION = documentationattachment.ID_DOCUMENTATION"
                + " LEFT JOIN ADDON_CORE.LANR lanr ON documentationshort.ID_MEDICALPERSON = lanr.ID_MEDICALPERSON"
                + " LEFT JOIN ADDON_CORE.MEDICALPERSON medicalperson ON documentationshort.ID_MEDICALPERSON = medicalperson.ID_MEDICALPERSON"
                + " WHERE (verification.DELETEFLAG = '0' OR verification.DELETEFLAG = ' ' OR verification.DELETEFLAG = '')";

        // With a length of 0 or less, no BSNR filter is added even when specific BSNRs are
        // requested, so every BSNR is returned. Example: a length of 3 gives "IN (?, ?, ?)", and
        // the caller must bind exactly that many values.
        if (useSpecificBSNrs && bSNRListLength > 0) {
            returnStatement = returnStatement.concat(" AND (organization.BSNR IN (" + "?, ".repeat(bSNRListLength - 1)
                    + "?))");
        }

        return returnStatement;
    }

    /**
     * <br>
     * Validates the BSNR's format and builds the SQL query string to check an organisation's existence in the database by a given BSNR.
     *
     * @param bSNR The BSNR to search for.
     * @throws IllegalArgumentException If the BSNR is invalid. <br>
     * A valid BSNR is a 9 digit integer.
     * @return SQL query string for checking an organisation's existence in the database by the given BSNR.
     */
    @NonNull String buildBSNRCheckSQL(@NonNull String bSNR) throws IllegalArgumentException {
        // The BSNR is written straight into the SQL literal, so it is only accepted after it
        // matches the nine-digit pattern.
        if (bSNR.matches(BSNR_PATTERN)) {
            return "SELECT " + "BSNR as " + ArgNames.BSNR.name() + " FROM ADDON_CORE.ORGANIZATION WHERE BSNR = '" + bSNR
                    + "'";
        }
        throw new IllegalArgumentException("Invalid BSNR: " + bSNR);
    }

    /**
     * Build SQL query string for fetching the total number of relevant documentations in the database.
     *
     * @param shouldUseSpecificBSNRs Whether only count data of certain BSNRs.
     * @param bSNRListLength The length of the list of BSNrs (to be included).
     * @return SQL query string for counting the number of documentations.
     */
    @NonNull String buildSimpleDocumentationCountStatement(boolean shouldUseSpecificBSNRs, int bSNRListLength) {
        // Same DELETEFLAG and BSNR conditions as the full retrieval, but without its other joins,
        // which can add rows per documentation there.
        StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM ADDON_CORE.DOCUMENTATION_SHORT ds"
                + " LEFT JOIN ADDON_CORE.VERIFICATION v ON ds.ID_VERIFICATION = v.ID_VERIFICATION"
                + " LEFT JOIN ADDON_CORE.ORGANIZATION o ON ds.ID_ORGANIZATION = o.ID_ORGANIZATION"
                + " WHERE (v.DELETEFLAG = '0' OR v.DELETEFLAG = ' ' OR v.DELETEFLAG = '')");

        // Same placeholder rule as the full retrieval: a length of 0 or less adds no filter.
        if (shouldUseSpecificBSNRs && bSNRListLength > 0) {
            stringBuilder.append(" AND o.BSNR IN (").append("?, ".repeat(bSNRListLength - 1)).append("?)");
        }

        return stringBuilder.toString();
    }

    /**
     * Build SQL query string for fetching the unique BSNRs and practice names in the database.
     *
     * @return SQL query string for fetching the unique BSNRs and practice names in the database.
     */
    public String buildBSNRsAndPracticeNamesSQL(boolean isToBeIncludedOnlyPracticesStillInUse) {
        // DISTINCT applies to the BSNR and NAME pair, so a BSNR stored with two names appears
        // twice.
        String queryString = "SELECT DISTINCT BSNR as " + ArgNames.BSNR.name() + ", NAME as " + PRACTICE_NAME + " FROM ADDON_CORE.ORGANIZATION";

        if (isToBeIncludedOnlyPracticesStillInUse) {
            // Keeps rows whose VALIDITYUPTO is on or before 1800-01-01 or is today or later. Rows
            // with a NULL VALIDITYUPTO satisfy neither comparison and are dropped.
            queryString = queryString + " WHERE VALIDITYUPTO <= '1800-01-01' OR VALIDITYUPTO >= CURRENT_DATE";
        }

        return queryString;
    }

}
