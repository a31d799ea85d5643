/*
 * Mutable bean holding exazerbationQuantity and treatmentCopd as strings; the quantity is not
 * parsed.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RelevantCopd {
	private String exazerbationQuantity;
	private String treatmentCopd;
}
