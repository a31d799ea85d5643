/*
 * Mutable bean of medication flags plus an inhalation string; longBeta2Anti, longBeta2Sym and
 * shortBeta2SymAnti have four suffixed booleans each, the other flags form a group of five, and
 * none is checked against another.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MedicamentCopd {
	private String inhalation;
	private boolean longBeta2AntiDM;
	private boolean longBeta2AntiK;
	private boolean longBeta2AntiNeeded;
	private boolean longBeta2AntiNo;
	private boolean longBeta2SymDM;
	private boolean longBeta2SymK;
	private boolean longBeta2SymNeeded;
	private boolean longBeta2SymNo;
	private boolean other;
	private boolean otherInhalative;
	private boolean otherNo;
	private boolean otherSystemische;
	private boolean otherTheophyllin;
	private boolean shortBeta2SymAntiDM;
	private boolean shortBeta2SymAntiK;
	private boolean shortBeta2SymAntiNeeded;
	private boolean shortBeta2SymAntiNo;
}
