/*
 * Mutable bean holding current, preexisting and recommended education as strings, null by default.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EducationCopd {
	private String education;
	private String preexistingEducation;
	private String recommendedEducation;
}
