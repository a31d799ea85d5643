/*
 * Adds albuminKreatinin to every field inherited from AnamnesisDm2.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisDm1 extends AnamnesisDm2 {
	private String albuminKreatinin;
}
