package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entry of the patient list.
 */
@Getter
@Setter
@ToString
public class DtoPatientInactive {
	private String patientId;
	private String patientIdAis;
}
