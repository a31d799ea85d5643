package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RelevantDm1 {
	private boolean amputation;
	private boolean blind;
	private boolean heartAttack;
	private String hypoglykaemie;
	private String inpatientDiabetes;
	private String inpatientHba1c;
	private boolean nephriticTherapy;
	private boolean noEvent;
	private boolean stroke;
}
