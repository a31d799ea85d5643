/*
 * Creates two protocol objects that each get one entry through the same ImportTool, and saves them
 * to separate files. descriptions reads each file back with JDOM and lists the DESCRIPTION text of
 * every ENTRY under the root, so an entry shared between instances would show as an extra item.
 */
package com.cg.cgsw.dmp.migration.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol.EProtocolType;

import java.nio.file.Path;
import java.util.List;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import protocol: two protocols of one run each save their own entries.
 */
class MigrationExportProtocolTest {

    @TempDir
    Path tmp;

    @Test
    void eachProtocolSavesOnlyItsOwnEntries() throws Exception {
        // The temp folder is the only folder in the list; the other arguments are null or empty.
        ImportTool tool = new ImportTool(null, null, null, List.of(tmp.toFile()), List.of());
        MigrationExportProtocol first = new MigrationExportProtocol();
        first.addToProtocol(EProtocolType.INFO, "1001.xml", "erste", "A", tool);
        MigrationExportProtocol second = new MigrationExportProtocol();
        second.addToProtocol(EProtocolType.INFO, "1002.xml", "zweite", "B", tool);

        // Each protocol saves to its own file.
        first.saveProtocol(tmp.resolve("first.xml").toString());
        second.saveProtocol(tmp.resolve("second.xml").toString());

        // An exact one-item list: the second protocol's entry must not appear in the first file,
        // and the reverse below.
        assertEquals(List.of("erste"), descriptions(tmp.resolve("first.xml")));
        assertEquals(List.of("zweite"), descriptions(tmp.resolve("second.xml")));
    }

    private static List<String> descriptions(Path protocol) throws Exception {
        // getChildren returns only the direct ENTRY children of the root, in document order.
        return new SAXBuilder().build(protocol.toFile()).getRootElement().getChildren("ENTRY").stream()
                .map(entry -> entry.getChildText("DESCRIPTION")).toList();
    }
}
