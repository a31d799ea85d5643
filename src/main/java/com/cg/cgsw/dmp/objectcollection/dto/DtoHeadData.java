package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Header data of the software vendor or the regional contact; type is an EHeaderData name.
 */
@Getter
@Setter
public class DtoHeadData {
	private String type;
	private String company;
	private String product;
	private String email;
	private String fax;
	private String phone;
	private String residence;
	private String zipcode;
	private String version;
	private String contactFirstName;
	private String contactLastName;
	private String contactTitle;
	private String contactAdditionalName;
	private String street;
	private String streetNumber;

	public DtoHeadData(String type) {
		this.type = type;
	}
}
