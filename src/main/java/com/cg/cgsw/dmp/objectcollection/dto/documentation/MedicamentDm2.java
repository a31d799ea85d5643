/*
 * Mutable bean of medication flags, mostly in three-flag groups that share a prefix and a Dm2
 * infix, plus three strings.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MedicamentDm2 {
	private boolean aceArb;
	private boolean aceAt;
	private boolean aceDm2K;
	private boolean aceDm2N;
	private boolean aceDm2Y;
	private boolean betaDm2K;
	private boolean betaDm2N;
	private boolean betaDm2Y;
	private boolean glibenclamidDm2K;
	private boolean glibenclamidDm2N;
	private boolean glibenclamidDm2Y;
	private boolean glpRezeptorDm2K;
	private boolean glpRezeptorDm2N;
	private boolean glpRezeptorDm2Y;
	private boolean hmgCoADm2K;
	private boolean hmgCoADm2N;
	private boolean hmgCoADm2Y;
	/**
	 * insulinDm2, oralAntiDm2 and otherDm2 are strings, each paired with a single K flag, unlike
	 * the three-flag groups.
	 */
	private String insulinDm2;
	private boolean insulinDm2K;
	private boolean metforminDm2K;
	private boolean metforminDm2N;
	private boolean metforminDm2Y;
	private String oralAntiDm2;
	private boolean oralAntiDm2K;
	private String otherDm2;
	private boolean otherDm2K;
	private boolean sglt2InhibitorDm2K;
	private boolean sglt2InhibitorDm2N;
	private boolean sglt2InhibitorDm2Y;
	private boolean thrombozytenDm2K;
	private boolean thrombozytenDm2N;
	private boolean thrombozytenDm2Y;
	/**
	 * Lacks the Dm2 infix, as do aceArb and aceAt, so its accessors are isThrombozytenOral and
	 * setThrombozytenOral; search by that name when changing the group.
	 */
	private boolean thrombozytenOral;
}
