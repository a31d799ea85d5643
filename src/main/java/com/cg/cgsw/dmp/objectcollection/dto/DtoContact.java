/*
 * Mutable bean for a street address, a postbox address and a phone; Lombok adds getters and
 * setters, and every field starts null.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Address and phone of a patient.
 */
@Getter
@Setter
public class DtoContact {
	private String street;
	private String streetnr;
	private String zipcode;
	private String residence;
	private String phonePrefix;
	private String phone;
	private String adressline;
	private String postboxzipcode;
	private String postboxzipnumber;
	private String postboxresidence;
	private String postboxcountrycode;
}
