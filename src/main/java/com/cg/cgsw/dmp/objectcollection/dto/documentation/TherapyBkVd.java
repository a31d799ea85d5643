/*
 * Mutable bean of bisphosphonattherapy and denosumab flags, three each, all false until set and
 * not checked against each other.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TherapyBkVd {
	private boolean bisphosphonattherapyKonta;
	private boolean bisphosphonattherapyNo;
	private boolean bisphosphonattherapyYes;
	private boolean denosumabKontra;
	private boolean denosumabNo;
	private boolean denosumabYes;
}
