/*
 * Mutable bean for one patient: identity, insurance and card data, and contacts.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;

import lombok.Getter;
import lombok.Setter;

/**
 * Patient record; contacts[0] exists on a new object.
 */
@Getter
@Setter
public class DtoPatientShow {
	private String patientId;
	private String patientAisId;
	private String patientAisGuid;
	private String lastname;
	private String firstname;
	private String additionalname;
	private String birthday;
	private String firstvisit;
	private String gender;
	private String title;
	private String headword;
	/**
	 * Null until set, as no EInvalid constant is assigned by default.
	 */
	private EInvalid invalidity;
	private String invalidityreason;
	private String country;
	private String cardreaddate;
	private String cardvalidity;
	private String cardnr;
	/**
	 * recordtyp and dmpidentification are ints, so they read 0 when never set, not null.
	 */
	private int recordtyp;
	private String insurancefund;
	private String insuranceik;
	private String insurancenr;
	private String insurancekind;
	private String insurancestate;
	private String insurancetype;
	private String insurancebegin;
	private String wop;
	private int dmpidentification;
	/**
	 * Starts as a one-element array holding an empty DtoContact, so contacts[0] can be read at
	 * once; the setter can replace it with any array, including an empty one.
	 */
	private DtoContact[] contacts = { new DtoContact() };
}
