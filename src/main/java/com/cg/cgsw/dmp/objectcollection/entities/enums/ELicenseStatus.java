/*
 * Licence states, each carrying a display text; MIGRATION is the only one.
 */
package com.cg.cgsw.dmp.objectcollection.entities.enums;

/**
 * Licence state.
 */
public enum ELicenseStatus {
	MIGRATION("Migration");

	private final String text;

	ELicenseStatus(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
