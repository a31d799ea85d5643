/*
 * Adds inpatientHba1c to every field inherited from RelevantDm2.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RelevantDm1 extends RelevantDm2 {
	private String inpatientHba1c;
}
