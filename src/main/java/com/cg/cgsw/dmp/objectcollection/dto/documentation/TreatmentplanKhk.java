/*
 * Holds the exercise answers of a treatment plan as three flags and an interval text.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanKhk {
	private boolean exerciseKhkNo;
	private boolean exerciseKhkNotPossible;
	private boolean exerciseKhkYes;
	private String intervall;
}
