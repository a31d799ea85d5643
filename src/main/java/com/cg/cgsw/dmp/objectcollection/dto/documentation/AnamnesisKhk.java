/*
 * Mutable bean of string values; ldl and its unit ldlUnit are stored apart and not parsed here.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisKhk {
	private String anginaPectoris;
	private String heartFailure;
	private String ldl;
	private String ldlUnit;
	private String serum;
}
