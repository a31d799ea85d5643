/*
 * Unchecked exception that only carries a message, declared by convertToExportableData.
 */
package com.cg.cgsw.dmp.export.dataaccess;

public class OldInvalidDocumentationException extends RuntimeException{
    public OldInvalidDocumentationException(String message){
        super(message);
    }
}
