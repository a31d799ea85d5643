/*
 * Mutable bean of anamnesis values; measurements such as fev1 and peakFlow stay unparsed strings,
 * while fev1Realized and realized are booleans that start false.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisAb {
	private String activityRestriction;
	private String asthmaSymptoms;
	private String asthmaSymptomsLast4Weeks;
	private String fev1;
	private boolean fev1Realized;
	private String medicationUse;
	private String nightSleepDisturbance;
	private String peakFlow;
	private boolean realized;
}
