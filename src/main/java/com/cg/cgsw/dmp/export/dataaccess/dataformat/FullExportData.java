package com.cg.cgsw.dmp.export.dataaccess.dataformat;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Date;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Holds all general information needed for the export.
 */
@Getter
@Builder
@ToString
@EqualsAndHashCode
public class FullExportData {

    /**
     * Indentation for the beginning of a new element/object.
     */
    public static final String INDENTATION_OBJECT = "\t";
    /**
     * Indentation for the members of an element/object.
     */
    public static final String INDENTATION_MEMBERS = "\t\t";
    /**
     * Placeholders are not proper representation but are used to identify where data is missing.
     */
    public static final String PLACEHOLDER = "[PH]";
    /**
     * Closes a quoted value and separates it from the next member.
     */
    private static final String END_OF_JSON_K_V_PAIR = "\",\n";

    @NonNull
    private final String tenantIdentifier;
    @NonNull
    private final String orgUnitIdentifier;
    @NonNull
    private final String lanr;
    @NonNull
    private final String bsnr;

    @Setter
    @NonNull
    private String patientIdentifier;

    @NonNull
    private final String practitionerIdentifier;
    @NonNull
    private final String documentationIdentifier;
    @NonNull
    private final String dmpCase;
    @NonNull
    private final Date created;
    @NonNull
    private final Date dispatched;
    @NonNull
    private final String recallInterval;
    @NonNull
    private final String kbvXML;
    private final boolean participationDeclarationSigned;
    @NonNull
    private final EDmpModuleType dmpModuleType;

    /**
     * Create an importable json representation of this export data.
     *
     * @param relativeKbvXmlPath relative path for referencing the kbvXML file
     *
     * @throws IllegalArgumentException if the checked instance fields of this export data contain any placeholders
     *                                  (due to missing data)
     */
    public String toImportableJson(@NonNull String relativeKbvXmlPath) throws IllegalArgumentException {
        // This runs before any string is built, so a placeholder patientIdentifier never reaches
        // the output.
        if (hasPlaceHolders()) {
            throw new IllegalArgumentException("No Placeholders (\"" + PLACEHOLDER
                    + "\") are allowed when creating the json!");
        }
        // Values are inserted verbatim between quotes. participationDeclarationSigned is written
        // as a bare boolean, and dmpModule, as the last member, has no trailing comma. The dates
        // appear in java.sql.Date's yyyy-mm-dd form. The path gets "." and the platform separator
        // in front, so "a.xml" becomes "./a.xml" where the separator is "/"; backslashes in it are
        // escaped for JSON.
        return INDENTATION_OBJECT + "{\n"
                + INDENTATION_MEMBERS + "\"tenantIdentifier\":\"" + tenantIdentifier + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"orgUnitIdentifier\":\"" + orgUnitIdentifier + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"lanr\":\"" + lanr + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"bsnr\":\"" + bsnr + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"patientIdentifier\":\"" + patientIdentifier + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"practitionerIdentifier\":\"" + practitionerIdentifier + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"documentationIdentifier\":\"" + documentationIdentifier + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"dmpCase\":\"" + dmpCase + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"created\":\"" + created + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"dispatched\":\"" + dispatched + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"documentationType\":\"" + dmpModuleType.getType()
                + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"recallInterval\":\"" + recallInterval + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"kbvXmlFilePath\":\""
                + ("." + File.separator + relativeKbvXmlPath).replace("\\", "\\\\") + END_OF_JSON_K_V_PAIR
                + INDENTATION_MEMBERS + "\"participationDeclarationSigned\":" + participationDeclarationSigned + ",\n"
                + INDENTATION_MEMBERS + "\"dmpModule\":\"" + dmpModuleType.getModule().name() + "\"\n"
                + INDENTATION_OBJECT + "}";
    }

    /**
     * @return whether or not any non-static, non-final field of this export data contains the {@link #PLACEHOLDER}
     */
    public boolean hasPlaceHolders() {
        for (Field field : getClass().getDeclaredFields()) {
            try {
                // Only non-static, non-final fields are checked. Of the instance fields, only
                // patientIdentifier qualifies, so a placeholder in any final field passes this
                // check.
                if (Modifier.isStatic(field.getModifiers())
                        || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (PLACEHOLDER.equals(field.get(this))) {
                    return true;
                }
            } catch (Exception e) {
                // A field that cannot be read is logged and counted as holding no placeholder, and
                // the loop goes on with the next field.
                Logger.getInstance().error(this, "An unexpected error occurred while trying to access field "
                        + field.getName() + " for object " + this, e);
            }
        }
        return false;
    }

    /* file name is built from BSNR, dmp case, creation date and the module's file ending */
    public String generateKbvXmlFileName() {
        String formattedDate = UseCalendar.dateFormatEN8.format(created);

        // Nothing is inserted before the file ending, so it is appended exactly as the module type
        // returns it.
        return this.bsnr + "_" + this.dmpCase + "_" + formattedDate + this.dmpModuleType.getFileEnding();
    }
}
