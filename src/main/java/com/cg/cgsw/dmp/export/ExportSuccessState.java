/*
 * Declares four fixed enum constants that carry no fields or behaviour.
 */
package com.cg.cgsw.dmp.export;

public enum ExportSuccessState {
    SUCCESS,
    FAILURE,
    CANCELLED,
    ALREADY_RUNNING,
}
