/*
 * Mutable bean of three education strings, all null until set.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EducationAb {
	private String education;
	private String recommendedEducation;
	private String trainingPreexisting;
}
