package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanDm2 extends TreatmentplanDm1 {
	private boolean other;
	/** Treatment in a facility qualified for the diabetic foot syndrome; diabetesFootSyndrome, diabetesDoctor and diabetesNo hold the referral. */
	private boolean footSyndromeYes;
	private boolean footSyndromeNo;
	private boolean footSyndromeOccasioned;
}
