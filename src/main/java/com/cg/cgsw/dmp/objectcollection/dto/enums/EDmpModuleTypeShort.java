package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Short documentation type; VD_NE is a "Nacherfassung".
 */
public enum EDmpModuleTypeShort {
	ED,
	VD,
	PNP,
	VD_NE
}
