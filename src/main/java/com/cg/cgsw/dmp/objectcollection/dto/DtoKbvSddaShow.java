/*
 * Mutable bean for one data-acceptance office's address, names and identifiers.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Data-acceptance office (SDDA).
 */
@Getter
@Setter
public class DtoKbvSddaShow {
	private String ikNumber;
	private String email;
	private String residence;
	private String zip;
	private String postBox;
	private String name;
	private String longName;
	private String kvArea;
	/**
	 * Has no initializer, so it stays null until set; check before reading.
	 */
	private Map<String, String> costGroup;
}
