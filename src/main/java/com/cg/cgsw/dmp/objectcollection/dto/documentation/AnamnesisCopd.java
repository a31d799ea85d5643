/*
 * Mutable bean holding fev1 as a string, a notRealized flag and osteoporosisRisk.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisCopd {
	private String fev1;
	private boolean notRealized;
	private String osteoporosisRisk;
}
