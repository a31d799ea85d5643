/*
 * Mutable bean pairing diabetes and hypertonie education flags with state strings;
 * DtoDocumentation uses it for both educationDm1 and educationDm2.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EducationDm1 {
	private boolean diabetesEducation;
	private boolean diabetesPreExistingEducation;
	private String diabetesState;
	private boolean hypertonieEducation;
	private boolean hypertoniePreExistingEducation;
	private String hypertonieState;
	private boolean nothing;
	private boolean nothingPreExisting;
}
