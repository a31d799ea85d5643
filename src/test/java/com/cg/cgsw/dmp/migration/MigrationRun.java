package com.cg.cgsw.dmp.migration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.jdom2.input.SAXBuilder;

/**
 * Shared steps of the migration tests: run a migration and wait for its end, edit the copied
 * installation, read the database and the protocol.
 */
public final class MigrationRun {

    private MigrationRun() {
    }

    /** Imports the practice folder as "/fm" does (MigrationToolDialog with the folder) and waits for the end. */
    public static void migrate(Path practiceFolder) throws InterruptedException {
        int from = TestInstallation.ANSWERED.size();
        MigrationToolDialog dialog = new MigrationToolDialog(practiceFolder.toString());
        awaitEnd(dialog, from);
        dialog.dispose();
    }

    /**
     * Waits (at most 60 s) until the close button is enabled again or, after the dialog number
     * from, the run stopped with "Fehler beim Import".
     */
    public static void awaitEnd(MigrationToolDialog dialog, int from) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!dialog.getBtnClose().isEnabled() && !answeredSince(from, "Fehler beim Import")) {
            assertTrue(System.currentTimeMillis() < deadline, "the migration did not end");
            Thread.sleep(200);
        }
    }

    /** Whether a dialog answered after the dialog number from contains text. */
    public static boolean answeredSince(int from, String text) {
        List<String> answered = TestInstallation.ANSWERED;
        return answered.subList(from, answered.size()).stream().anyMatch(dialog -> dialog.contains(text));
    }

    /** Replaces text in a file of the copied installation (bytes kept as they are). */
    public static void edit(Path file, String from, String to) throws IOException {
        String text = Files.readString(file, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to), StandardCharsets.ISO_8859_1);
    }

    /** The rows of a query on the installation's database, the columns of a row joined by '|'. */
    public static List<String> query(Path install, String sql, Object... params) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + install.resolve("addon"));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    StringJoiner row = new StringJoiner("|");
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.add(rs.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }

    /** "category|description|message" of every entry of the installation's DMP5_Protocol.xml. */
    public static List<String> protocol(Path install) throws Exception {
        return new SAXBuilder().build(install.resolve("MigrationsProtokolle/DMP5_Protocol.xml").toFile())
                .getRootElement().getChildren("ENTRY").stream()
                .map(e -> e.getAttributeValue("category") + "|" + e.getChildText("DESCRIPTION") + "|" + e.getChildText("MESSAGE"))
                .toList();
    }
}
