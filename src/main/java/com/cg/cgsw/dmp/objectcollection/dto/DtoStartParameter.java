/*
 * Holds start values in static fields shared by the whole process; Lombok generates static
 * setters, and only sessionBSNR also gets a getter.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.entities.enums.ESystemTyp;

import lombok.Getter;
import lombok.Setter;

/**
 * Process-wide start values.
 */
public class DtoStartParameter {
	@Setter
	private static ESystemTyp startMode;
	@Getter
	@Setter
	private static String sessionBSNR;
	@Setter
	private static String physicianID;
	@Setter
	private static String hostIdAis;
	@Setter
	private static boolean reportImportedDocumentations = true;
}
