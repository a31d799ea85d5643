package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanDm2 {
	private boolean diabetesDoctor;
	private boolean diabetesFootSyndrome;
	private boolean diabetesNo;
	private boolean hospitalizationNo;
	private boolean hospitalizationOccasioned;
	private boolean hospitalizationYes;
	private boolean ophtalmologieNotRealised;
	private boolean ophtalmologieRealised;
	private boolean ophtalmolotie;
	private boolean other;
	private String targetHba1c;
}
