/*
 * Adds a writeInReason string to every field inherited from AdjuvanteBk.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TherapyStateBkVd extends AdjuvanteBk {
	private String writeInReason;
}
