/*
 * Mutable bean mixing string answers with diabetesEducation, hypertonieEducation and noEducation
 * flags; booleans start false and strings null.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EducationKhk {
	private String beforeDMP;
	private String diabetes;
	private boolean diabetesEducation;
	private String educationRec;
	private String hypertonie;
	private boolean hypertonieEducation;
	private boolean noEducation;
	private String recTraining;
}
