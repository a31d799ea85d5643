package com.cg.cgsw.dmp.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: "/fm<folder>" imports one practice folder through MigrationToolDialog, MigrationController,
 * ImportTool and Import into the Derby database of the installation.
 */
class UnattendedMigrationTest {

    @TempDir
    Path tmp;

    @Test
    void importsThePracticeFolderIntoTheDatabaseAndWritesBothProtocols() throws Exception {
        Path install = TestInstallation.install(tmp);
        TestInstallation.answerDialogs(text -> null);

        MigrationToolDialog dialog = new MigrationToolDialog(install.resolve("Praxis Nord").toString());
        long deadline = System.currentTimeMillis() + 60_000;
        while (!dialog.getBtnClose().isEnabled() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        dialog.dispose();

        assertTrue(TestInstallation.ANSWERED.stream().anyMatch(text -> text.endsWith("Praxisdaten wurden erfolgreich importiert.")),
                TestInstallation.ANSWERED.toString());
        Path protocols = install.resolve("MigrationsProtokolle");
        String protocol = Files.readString(protocols.resolve("DMP5_Protocol.xml"));
        assertFalse(protocol.contains("category=\"ERROR\""), protocol);
        assertTrue(protocol.contains("Dokumentation: 13"), protocol);
        String total = Files.readString(protocols.resolve("Total_Protocol.xml"));
        assertTrue(total.contains("<PATIENTS>2</PATIENTS>") && total.contains("<DOCUMENTATIONS>13</DOCUMENTATIONS>"), total);

        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + install.resolve("addon"));
             ResultSet rs = connection.createStatement().executeQuery(
                     "SELECT COUNT(*) FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE DOCUMENTATIONSTATE = 'COMPLETE'")) {
            rs.next();
            assertEquals(13, rs.getInt(1));
        }
    }
}
