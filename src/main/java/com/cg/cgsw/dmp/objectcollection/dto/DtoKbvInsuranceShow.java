/*
 * Mutable bean for an insurer's identifiers, name, cost-unit group and kind; all fields start
 * null.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Insurer.
 */
@Getter
@Setter
public class DtoKbvInsuranceShow {
	private String ik;
	private String vknr;
	private String name;
	private String costUnitGroup;
	private String kind;
}
