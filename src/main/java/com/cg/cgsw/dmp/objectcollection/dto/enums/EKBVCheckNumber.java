package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * KBV check numbers per practice software. The numbers are placeholders.
 */
public enum EKBVCheckNumber {
	DMP4,
	DMP4_83,
	Albis_DMP4,
	Albis_DMP4_83,
	M1_DMP4,
	M1_DMP4_83,
	Arcos_DMP4,
	Arcos_DMP4_83,
	DavidX_DMP4,
	DavidX_DMP4_83,
	OtherAIS_DMP4,
	OtherAIS_DMP4_83;

	public String getCheckNumber(EDmpModule module) {
		return "Y/" + name() + "/" + module.name();
	}
}
