/*
 * Mutable bean of three recommendation flags, each false until set.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanAll {
	private boolean bodyTraining;
	private boolean noTobacco;
	private boolean nutritionConsultation;
}
