/*
 * Mutable bean of two strings and four therapyAdjustment flags; nothing here stops
 * therapyAdjustmentNone being true together with another flag.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanAb {
	private String abReciptionOder;
	private String selfPlan;
	private boolean therapyAdjustmentImprovement;
	private boolean therapyAdjustmentIncrease;
	private boolean therapyAdjustmentNone;
	private boolean therapyAdjustmentReduction;
}
