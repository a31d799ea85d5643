/*
 * Pairs a practice name with that practice's import counts; TotalProtocolCreator writes one
 * PRACTICE element per instance.
 */
package com.cg.cgsw.dmp.migration.protocols.entities;

public class TotalProtocolContent {

	String practiceName;
	ProtocolContentForPractice importContent;

	public TotalProtocolContent(String practiceName, ProtocolContentForPractice importContent) {
		this.practiceName = practiceName;
		this.importContent = importContent;
	}

	public String getPracticeName() {
		return practiceName;
	}

	public ProtocolContentForPractice getImportContent() {
		return importContent;
	}
}
