/*
 * Mutable bean of medication flags in groups sharing a prefix (ace, beta, hmgCoA, other,
 * thrombozyten), each group a set of separate booleans that all start false.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MedicamentDm1 {
	private boolean aceArb;
	private boolean aceAt;
	private boolean aceK;
	private boolean aceN;
	private boolean aceY;
	private boolean betaK;
	private boolean betaN;
	private boolean betaY;
	private boolean hmgCoAK;
	private boolean hmgCoAN;
	private boolean hmgCoAY;
	private boolean otherK;
	private boolean otherN;
	private boolean otherY;
	private boolean thrombozytenK;
	private boolean thrombozytenN;
	private boolean thrombozytenOral;
	private boolean thrombozytenY;
}
