package com.cg.cgsw.dmp.export.strategies;

/**
 * The type of run that is currently active
 */
public enum RunType {
    /**
     * No data written to files
     */
    VERIFICATION,
    /**
     * Data written to files.
     */
    EXPORT
}
