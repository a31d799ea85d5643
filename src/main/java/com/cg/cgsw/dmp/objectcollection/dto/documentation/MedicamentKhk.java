/*
 * Mutable bean of medication and strategy flags grouped by prefix (aceKhk, asdKhk, atsKhk,
 * betaKhk, gsdKhk, thrombozytenKhk); every flag is a separate boolean that starts false.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MedicamentKhk {
	private boolean aceKhkARB;
	private boolean aceKhkAT;
	private boolean aceKhkK;
	private boolean aceKhkN;
	private boolean aceKhkY;
	/**
	 * The asdKhk, atsKhk and gsdKhk groups hold five, three and five flags; the class does not
	 * limit how many in a group are set.
	 */
	private boolean asdKhkHigh;
	private boolean asdKhkKontra;
	private boolean asdKhkLow;
	private boolean asdKhkModerate;
	private boolean asdKhkNoStatin;
	private boolean atsKhkHighStrategy;
	private boolean atsKhkNoStrategy;
	private boolean atsKhkTargetStrategy;
	private boolean betaKhkK;
	private boolean betaKhkN;
	private boolean betaKhkY;
	private boolean gsdKhkIncreasePhase;
	private boolean gsdKhkKontra;
	private boolean gsdKhkNoReason;
	private boolean gsdKhkRejection;
	private boolean gsdKhkTargetReached;
	private boolean thrombozytenKhkK;
	private boolean thrombozytenKhkN;
	private boolean thrombozytenKhkOral;
	private boolean thrombozytenKhkY;
}
