/*
 * Mutable bean of six independent therapy flags, all false by default; AnamnesisBk extends it.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisBkPnp {
	private boolean therapyAxilaere;
	private boolean therapyBet;
	private boolean therapyMastektomie;
	private boolean therapyOperationNotPlanned;
	private boolean therapyOther;
	private boolean therapySentinel;
}
