/*
 * Start modes of the program; SERVICE is the only constant.
 */
package com.cg.cgsw.dmp.objectcollection.entities.enums;

/**
 * Start mode.
 */
public enum ESystemTyp {
	SERVICE
}
