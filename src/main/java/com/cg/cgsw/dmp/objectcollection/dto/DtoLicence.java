/*
 * Mutable licence row with Lombok accessors.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Licence row.
 */
@Getter
@Setter
public class DtoLicence {
	/**
	 * Only licencenumber defaults to the empty string; every other field starts null.
	 */
	private String licencenumber = "";
	private String licencestate;
	private String licenceholder;
	private String licencekey;
	private String lanr;
	private String validityupto;
	private String bsnr;
}
