package com.cg.cgsw.dmp.objectcollection.dto;

/**
 * Dispatch list of documentations.
 */
public class DtoDocumentationDispatchProtocol {
}
