/*
 * Mutable bean of eight independent therapy flags, all false by default; DtoDocumentation holds
 * two separate instances of it.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LokoregionaerenBk {
	private boolean therapyChemotherapy;
	private boolean therapyEndocrinetherapy;
	private boolean therapyExzision;
	private boolean therapyMastektomie;
	private boolean therapyNothing;
	private boolean therapyOther;
	private boolean therapyPraeoperativ;
	private boolean therapyRadiotherapy;
}
