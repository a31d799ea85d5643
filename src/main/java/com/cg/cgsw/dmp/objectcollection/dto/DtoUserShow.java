/*
 * Mutable bean for a user's name, password and bsnr; all start null.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * User record.
 */
@Getter
@Setter
public class DtoUserShow {
	private String userName;
	private String password;
	private String bsnr;
}
