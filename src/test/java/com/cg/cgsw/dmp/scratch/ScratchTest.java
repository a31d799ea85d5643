package com.cg.cgsw.dmp.scratch;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.migration.gui.MigrationToolDialog;
import java.nio.file.*;
import java.sql.*;
import java.io.*;
import org.junit.jupiter.api.Test;

class ScratchTest {
    @Test
    void run() throws Exception {
        Path tmp = Path.of("/tmp/scratch");
        org.apache.commons.io.FileUtils.deleteDirectory(tmp.toFile());
        Files.createDirectories(tmp);
        Path install = TestInstallation.install(tmp);
        TestInstallation.answerDialogs(text -> null);
        MigrationToolDialog dialog = new MigrationToolDialog(install.resolve("Praxis Nord").toString());
        long deadline = System.currentTimeMillis() + 60_000;
        while (!dialog.getBtnClose().isEnabled() && System.currentTimeMillis() < deadline) Thread.sleep(200);
        dialog.dispose();
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + install.resolve("addon"));
             PrintWriter out = new PrintWriter("/tmp/scratch/content.txt")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT S.ID_DMPMODUL, S.DOCUMENTATIONTYPE, S.DMPCASE, S.CREATED, S.DOCUMENTNUMBER, C.ENTRY, C.CONTENT FROM ADDON_CORE.DOCUMENTATION_SHORT S JOIN ADDON_CORE.DOCUMENTATION_CONTENT C ON S.ID_DOCUMENTATION = C.ID_DOCUMENTATION ORDER BY S.CREATED, C.ENTRY");
            while (rs.next()) out.println(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "=" + rs.getString(7));
            rs = c.createStatement().executeQuery("SELECT * FROM ADDON_CORE.PATIENT");
            while (rs.next()) out.println("PATIENT " + rs.getString(1) + " " + rs.getString(4) + " " + rs.getString(5));
        }
    }
}
