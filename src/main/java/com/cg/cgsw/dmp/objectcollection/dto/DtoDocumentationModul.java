/*
 * Mutable bean for one module entry of a documentation, as stored in the module map of
 * DtoDocumentation.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * One module entry of a documentation.
 */
@Getter
@Setter
public class DtoDocumentationModul {
	private String moduleNumber;
	private String documentationType;
	private String documentationState;
	private String sdda;
	private int docVersion;
	private String dispatchedDate;

	/**
	 * The only constructor, so every entry needs these four values; docVersion starts at 0 and
	 * dispatchedDate at null until set.
	 */
	public DtoDocumentationModul(String moduleNumber, String documentationType, String documentationState, String sdda) {
		this.moduleNumber = moduleNumber;
		this.documentationType = documentationType;
		this.documentationState = documentationState;
		this.sdda = sdda;
	}
}
