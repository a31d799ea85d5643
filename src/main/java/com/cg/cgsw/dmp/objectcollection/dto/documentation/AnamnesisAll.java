/*
 * Mutable bean of values shared across programmes: blood pressure, height and weight as unparsed
 * strings, and one boolean per listed condition.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisAll {
	private boolean ab;
	private boolean avk;
	private String bloodDiastolisch;
	private String bloodSystolisch;
	private boolean copd;
	private boolean diabetes;
	private boolean heartFailure;
	private String height;
	private boolean hypertoni;
	private boolean khk;
	private boolean lipopathy;
	private boolean noIllness;
	private String serumKreatinin;
	/**
	 * The unit is its own string; nothing here ties it to serumKreatinin, so readers pair the two
	 * themselves.
	 */
	private String serumKreatininUnit;
	private String smoker;
	private boolean stroke;
	private String weight;
}
