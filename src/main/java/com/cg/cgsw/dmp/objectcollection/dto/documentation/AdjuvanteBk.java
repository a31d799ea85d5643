/*
 * Mutable bean of boolean flags plus one continuation string; TherapyStateBkVd extends it, and
 * DtoDocumentation holds two separate instances of it.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AdjuvanteBk {
	/**
	 * Flags sharing a prefix are separate booleans, so this class does not stop more than one in a
	 * group from being true.
	 */
	private boolean caetAromataseInhibitors;
	private boolean caetEndocrineTherapyPlanned;
	private boolean caetNone;
	private boolean caetOthers;
	private boolean caetTamoxifen;
	private String continuation;
	private boolean dxaResultNormal;
	private boolean dxaResultNotNormal;
	private boolean dxaResultUnknown;
	private boolean sideEffectsMediumAffliction;
	private boolean sideEffectsNo;
	private boolean sideEffectsNoAffliction;
	private boolean sideEffectsNotAsked;
	private boolean sideEffectsStrongAffliction;
}
