/*
 * Mutable bean for one doctor: name parts, a token, an AIS physician id and its lanr values; only
 * lanrs starts non-null, as an empty list.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Doctor record.
 */
@Getter
@Setter
public class DtoDoctorShow {
	private String token;
	private String lastname;
	private String firstname;
	private String additonalname;
	private String title;
	private String physicianIdAis;
	private Collection<String> lanrs = new ArrayList<>();
}
