/*
 * Seven constants naming practice software systems, with no fields or methods.
 */
package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Practice software partner.
 */
public enum EAis {
	MEDISTAR,
	TURBOMED,
	ALBIS,
	M1,
	ARCOS,
	DAVIDX,
	OTHER
}
