package com.cg.cgsw.dmp.export.dataaccess;

/**
 * Error of the export data layer.
 */
public class DataAccessException extends Exception {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
