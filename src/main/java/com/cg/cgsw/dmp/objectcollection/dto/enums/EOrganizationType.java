package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Organisation kind: practice (BSNR) or hospital (IK).
 */
public enum EOrganizationType {
	BSNR("BSNR"),
	IK("IK");

	private final String description;

	EOrganizationType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
