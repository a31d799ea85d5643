/*
 * Distinguishes valid patients from those marked invalid by hand.
 */
package com.cg.cgsw.dmp.objectcollection.entities.enums;

/**
 * Patient validity.
 */
public enum EInvalid {
	VALID,
	MANUALLY_INVALID
}
