package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanDm2 extends TreatmentplanDm1 {
	private boolean other;
}
