/*
 * Migrates the "Praxis Nord" folder of a test installation into the Derby database and then
 * exports from that database through the same controller, verifier and view. The exported JSON is
 * checked in three ways: the documentation count per patient identifier, the match between
 * kbvXmlFilePath entries and the files in kbv_xmls, and the trimmed file contents against
 * VersandArchiv.
 */
package com.cg.cgsw.dmp.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.export.ExportReadyVerifier;
import com.cg.cgsw.dmp.export.ExportView;
import com.cg.cgsw.dmp.export.ExportViewController;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.dataaccess.DataSource;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.strategies.RunType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data layer round trip: what the migration writes into the Derby database, the export with
 * the Derby data source reads back (joined as MigrationStarter.showExportToMerkurDialog joins it).
 */
class MigrationExportRoundTripTest {

    @TempDir
    Path tmp;

    @Test
    void exportOfTheMigratedDatabaseHoldsEveryDocumentationWithItsKbvFile() throws Exception {
        Path install = TestInstallation.install(tmp);
        // Every dialog text is answered with null, so the migration runs without input.
        TestInstallation.answerDialogs(text -> null);
        MigrationRun.migrate(install.resolve("Praxis Nord"));

        Path out = Files.createDirectory(tmp.resolve("export"));
        // Exports only BSNR 123456700 into a new, empty folder, using the installation's patient
        // mapping file.
        ExportVariables variables = new ExportVariables(out.toString(), Set.of("123456700"),
                install.resolve("patientIDs.json").toString(), null, DataSource.DAO_DERBY);
        ExportReadyVerifier verifier = new ExportReadyVerifier(null);
        ExportViewController controller = new ExportViewController(null, verifier);
        ExportView view = new ExportView(null, controller, variables);
        controller.setView(view);
        DataAccessor accessor = new DataAccessorFactory().getDataAccessor(DataSource.DAO_DERBY);
        // The verifier gets its accessor before the variables are checked.
        verifier.setDataAccessor(accessor);
        assertTrue(controller.areValidExportVariables(variables));
        accessor.preRunSetup(variables);
        // run() is called directly, so the export finishes on the test thread before the file is
        // read.
        controller.createManagerTask(RunType.EXPORT, variables).run();
        view.dispose();

        String json = Files.readString(out.resolve("exported_data.json"));
        // Six plus seven gives the 13 documentations that the file count below must match.
        assertEquals(6, count(json, "\"patientIdentifier\":\"08f37807-43c5-4e98-b134-b1e33515944a\""), json);
        assertEquals(7, count(json, "\"patientIdentifier\":\"068ff34a-6b7a-4d37-a64e-15c851106dd2\""), json);
        Matcher paths = Pattern.compile("\"kbvXmlFilePath\":\"\\." + Pattern.quote(File.separator) + "([^\"]+)\"").matcher(json);
        // Each path is resolved against the export folder, and the set collapses repeated
        // references, so 13 means 13 distinct files.
        Set<Path> referenced = paths.results().map(match -> out.resolve(match.group(1))).collect(Collectors.toSet());
        try (Stream<Path> written = Files.list(out.resolve("kbv_xmls"))) {
            // Set equality rules out both missing files and files that are never referenced.
            assertEquals(referenced, written.collect(Collectors.toSet()));
        }
        assertEquals(13, referenced.size());
        // the KBV files come back as the migration took them from VersandArchiv (the export trims them)
        assertEquals(contents(install.resolve("Praxis Nord/VersandArchiv")), contents(out.resolve("kbv_xmls")));
    }

    private static long count(String text, String part) {
        // Quoting makes the search literal; matches are counted without overlap.
        return Pattern.compile(Pattern.quote(part)).matcher(text).results().count();
    }

    private static Set<String> contents(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> {
                try {
                    // ISO-8859-1 decodes any byte, and trimming ignores surrounding whitespace; as
                    // a set, order and repeated contents do not count.
                    return Files.readString(file, StandardCharsets.ISO_8859_1).trim();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).collect(Collectors.toSet());
        }
    }
}
