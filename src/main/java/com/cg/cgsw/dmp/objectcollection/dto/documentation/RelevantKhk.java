/*
 * Mutable bean of four event flags plus heartAttack and inpatientTreatment as strings; eventsNone
 * is stored, not computed.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RelevantKhk {
	private boolean eventsInfarct;
	private boolean eventsInstable;
	private boolean eventsNone;
	private boolean eventsStroke;
	private String heartAttack;
	private String inpatientTreatment;
}
