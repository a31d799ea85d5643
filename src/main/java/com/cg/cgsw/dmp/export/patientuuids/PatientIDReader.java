package com.cg.cgsw.dmp.export.patientuuids;

import com.cg.cgsw.dmp.export.records.CompositePatientKey;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * This class searches for and validates a file path that <u>could</u> point to a file of patient UUIDs. <br>
 * If the path is valid, it is passed to a {@link PatientMappingJsonReader} to attempt to parse it.
 *
 */
public class PatientIDReader {

    public static final String PATIENT_IDS_FILE_NAME = "patientIDs";
    public static final String EXTENSION_JSON = ".json";
    public static final String FULL_PATIENT_IDS_FILE_NAME = PATIENT_IDS_FILE_NAME + EXTENSION_JSON;
    private static final String[] EXTENSIONS = {EXTENSION_JSON};
    /**
     * Strips the leading dot, for example ".json" becomes "json". An empty extension stays empty.
     */
    public static final String[] EXTENSIONS_WITHOUT_DOT = Arrays.stream(EXTENSIONS).map(s -> !s.isEmpty() ? s.substring(1) : "").toArray(String[]::new);

    private final PatientMappingJsonReader jsonReader;

    public PatientIDReader(@NonNull PatientMappingJsonReader jsonReader) {
        this.jsonReader = jsonReader;
    }

    /**
     * This method will parse a file of patient information to build their respective composite keys. <br>
     * The composite keys are then linked to other part of the export program in order to connect them to the
     * corresponding patient id. <br>
     *
     * @param filePath A {@link Path} pointing to the file of patient UUIDs. <br>
     * Based on the outcomes of {@link #verifyPath}.
     * @return The {@link PatientIDFinder} instance with the all the successfully parsed patient IDs inserted.
     * @throws ParseException If the JSON array itself or any patient's data could not be parsed.
     * @throws MissingResourceException If the given path and all related paths are invalid.
     * @throws IOException Pass-through: See {@link Files#readString(Path)} for details.
     * @throws SecurityException Pass-through: See {@link Files#isRegularFile(Path, java.nio.file.LinkOption...)} for details.
     */
    public PatientIDFinder parseIDs(Path filePath) throws ParseException, MissingResourceException,
                                                                                         IOException, SecurityException {
        // Fails with MissingResourceException before any file content is read.
        Path verifiedPatientIDsFilePath = verifyPath(filePath);

        Logger.getInstance().info(this, "Parsing patientIDs...");

        // The lambda can only change captured state through holders like these. The map type is
        // the one parseSingleObject requires.
        ConcurrentMap<CompositePatientKey, String> patientIDs = new ConcurrentHashMap<>();
        AtomicInteger count = new AtomicInteger();
        AtomicBoolean error = new AtomicBoolean(false);

        try (Stream<String> jsonObjects = jsonReader.prepareJsonObjects(Files.readString(verifiedPatientIDsFilePath))) {
            // Keeps parsing after a failed object, so every bad entry is logged before the
            // exception. forEachOrdered keeps the logged indices in file order.
            jsonObjects.forEachOrdered(jsonObject -> {
                int index = count.getAndIncrement();
                if (!jsonReader.parseSingleObject(patientIDs, jsonObject, index)) {
                    error.set(true);
                }
            });
        }

        Logger.getInstance().info(this, "Finished parsing attempt of patientIDs.");

        // A single bad object rejects the whole file, and the shared instance keeps its previous
        // mapping.
        if (error.get()) {
            Logger.getInstance().error(this, "Patient Mapping failed to parse. See previous log entries for details.");
            throw new ParseException("Fehler beim Parsen der AIS Patienten Mapping Datei: " +
                                         verifiedPatientIDsFilePath.getFileName() + ". Bitte kontaktieren Sie den Kundensupport.", 0);
        }

        // Objects that build the same key overwrite each other, so the last one in the file wins.
        return PatientIDFinder.getInstance().setPatientIdMapping(patientIDs);
    }

    /**
     * This method takes a path that <u>could</u> point to a patientID file.<br>
     * It checks whether the path points to an existing patient ID file.<br>
     * If it does not, various assumptions on the existence of potential files are made.<br>
     * These assumptions include:<br>
     * - The path ends with a filename that exists.<br>
     * - The patient file path is the parent path, and there is a regular file named: "patientIDs".ext.<br>
     * - The patient file path is a directory containing a a file named: "patientIDs".ext.<br>
     *<br>
     * "ext" is a supported file type extension, see: {@link #EXTENSIONS}.<br>
     *<br>
     * <strong style="color:#FF0000">ATTENTION</strong><br>
     * Given that only one file with the name "patientIDs" should exist at any given time, other file names are not checked for validity.
     *
     * @param filePath The path to verify.
     * @return The verified path. This will always lead to the actual PatientIDs file.
     * @throws MissingResourceException Thrown when a valid patientIDs file could not be found within the path.
     */
    @NonNull
    public static Path verifyPath(Path filePath) throws MissingResourceException {
        if (filePath == null) {
            throw new MissingResourceException("Path is null.", File.class.getName(), PatientIDReader.class.getName());
        }

        List<Path> pathsToTry = new ArrayList<>();

        // Candidates are tried in order, and the first regular file wins. Example: "/data/export"
        // tries "/data/export", "/data/export.json", "/data/patientIDs.json" and
        // "/data/export/patientIDs.json".
        pathsToTry.add(filePath);

        // A path ending in "." gets "json", not ".json", so "patientIDs." becomes
        // "patientIDs.json".
        String[] extensions = filePath.toString().endsWith(".") ? EXTENSIONS_WITHOUT_DOT : EXTENSIONS;

        for (String extension : extensions) {
            pathsToTry.add(Path.of(filePath.toString() + extension));
        }

        Path parent = filePath.getParent();
        // A relative path with a single name has no parent, so the sibling candidate is skipped.
        if (parent != null) {
            pathsToTry.add(parent.resolve(FULL_PATIENT_IDS_FILE_NAME));
        }
        pathsToTry.add(filePath.resolve(FULL_PATIENT_IDS_FILE_NAME));

        for (Path path : pathsToTry) {
            if (isValidPatientIDsFilePath(path)) {
                return path;
            }
        }

        String errorMessage = filePath.toAbsolutePath() + " is not a directory containing the file, nor a valid patient IDs path.";
        Logger.getInstance().error(PatientIDReader.class, errorMessage);
        throw new MissingResourceException(errorMessage, File.class.getName(), FULL_PATIENT_IDS_FILE_NAME);
    }

    private static boolean isValidPatientIDsFilePath(@NonNull Path filePath) {
        // Directories and paths that do not exist are rejected, and symbolic links are followed.
        return Files.isRegularFile(filePath);
    }

}
