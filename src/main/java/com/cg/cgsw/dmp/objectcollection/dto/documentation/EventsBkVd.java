/*
 * Mutable bean of event flags and their dates; dates such as rezidivDate and localisationDate are
 * plain strings, not parsed here.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EventsBkVd {
	private boolean biopticMetastasisNo;
	private boolean biopticMetastasisPlanned;
	private boolean biopticMetastasisYes;
	private String kontralBkDate;
	private boolean kontralBkNo;
	private boolean localisationBones;
	private String localisationDate;
	private boolean localisationNo;
	private boolean localisationOther;
	private boolean localisationViszeral;
	private boolean localisationZNS;
	private String rezidivDate;
	private boolean rezidivNo;
	/**
	 * Separate from the field of the same name in TherapyOtherBk; the two are not kept in step.
	 */
	private String symptomaticLymphOedem;
}
