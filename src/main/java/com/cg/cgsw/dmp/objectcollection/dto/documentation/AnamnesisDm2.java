/*
 * Mutable bean of anamnesis values; lab values such as hba1c and egfr are unparsed strings, with
 * hba1cUnit held apart, and AnamnesisDm1 extends it.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisDm2 {
	private String egfr;
	private boolean egfrNot;
	private String hba1c;
	private String hba1cUnit;
	private String infection;
	private String injection;
	private String intervalFootInspection;
	/**
	 * The moreRiskUlcus flags are seven independent booleans; the class itself puts no limit on
	 * how many are true.
	 */
	private boolean moreRiskUlcusFootDeformity;
	private boolean moreRiskUlcusHyperkeratose;
	private boolean moreRiskUlcusNo;
	private boolean moreRiskUlcusNotMeasured;
	private boolean moreRiskUlcusYes;
	private boolean moreRiskUlcusZNAmputation;
	private boolean moreRiskUlcusZNUlcus;
	private boolean nephropathie;
	private boolean neuropathie;
	private String pulseState;
	private boolean retinopathie;
	private String sensibility;
	private String ulcus;
	private String urine;
}
