/*
 * Mutable bean for a practice or hospital: phone and fax with separate prefixes, address, name,
 * kvarea and type; all fields start null.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Organisation (practice or hospital).
 */
@Getter
@Setter
public class DtoPracticeShow {
	private String email;
	private String fax;
	private String faxPrefix;
	private String phone;
	private String phonePrefix;
	private String residence;
	private String number;
	private String street;
	private String practiceName;
	private String streetnr;
	private String zipcode;
	private String kvarea;
	private String practiceType;
}
