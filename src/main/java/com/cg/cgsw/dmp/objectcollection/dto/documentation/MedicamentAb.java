/*
 * Mutable bean of medication flags grouped by prefix, plus an inhalation string.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MedicamentAb {
	private String inhalation;
	/**
	 * Each group (inhalativeSteroide, longBeta2SymAb, shortBeta2SymAntiAb, sysGluko) has four
	 * booleans with different suffixes; nothing here keeps them exclusive, so callers check
	 * combinations themselves.
	 */
	private boolean inhalativeSteroideDM;
	private boolean inhalativeSteroideK;
	private boolean inhalativeSteroideNeeded;
	private boolean inhalativeSteroideNo;
	private boolean longBeta2SymAbDM;
	private boolean longBeta2SymAbK;
	private boolean longBeta2SymAbNeeded;
	private boolean longBeta2SymAbNo;
	private boolean other;
	private boolean otherNo;
	private boolean otherSteroide;
	private boolean shortBeta2SymAntiAbDM;
	private boolean shortBeta2SymAntiAbK;
	private boolean shortBeta2SymAntiAbNeeded;
	private boolean shortBeta2SymAntiAbNo;
	private boolean sysGlukoDM;
	private boolean sysGlukoK;
	private boolean sysGlukoNeeded;
	private boolean sysGlukoNo;
}
