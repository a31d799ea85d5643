/*
 * Mutable bean of staging flags plus m, rezeptor and tnmClass strings; DtoDocumentation keeps two
 * separate instances.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CurrentStateBk {
	private String m;
	/**
	 * pN0 to pNx and pT0 to pTx are independent booleans; the class does not enforce one per
	 * group.
	 */
	private boolean pN0;
	private boolean pN1;
	private boolean pN2;
	private boolean pN3;
	private boolean pNx;
	private boolean pT0;
	private boolean pT1;
	private boolean pT2;
	private boolean pT3;
	private boolean pT4;
	private boolean pTTis;
	private boolean pTx;
	private String rezeptor;
	private String tnmClass;
}
