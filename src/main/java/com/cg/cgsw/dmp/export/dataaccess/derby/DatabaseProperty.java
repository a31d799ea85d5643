/*
 * Immutable record of database connection settings (server, path, port, admin port) plus the
 * property file they were read from.
 */
package com.cg.cgsw.dmp.export.dataaccess.derby;

import java.nio.file.Path;

import lombok.NonNull;
import lombok.With;

/**
 * Lombok generates a withX method per component, each returning a copy with only that value
 * replaced.
 */
@With
public record DatabaseProperty(String server,
                               String path,
                               int port,
                               int adminPort,
                               Path propertyFilePath) {

    public static DatabaseProperty withDefaults(final @NonNull Path propertyFilePath) {
        // Empty server and path and ports 1527 and 1528, the same fallbacks DatabasePropertyParser
        // applies to missing elements.
        return new DatabaseProperty("", "", 1527, 1528, propertyFilePath);
    }
}
