/*
 * Mutable bean with height, weight and training as strings plus tumorTherapy flags; TherapyOtherBk
 * extends it and inherits every field.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConsultingBkVd {
	private String height;
	private String training;
	private boolean tumorTherapyAnthrazykline;
	private boolean tumorTherapyHer2Substances;
	private boolean tumorTherapyLeftThoracicIrradiation;
	private boolean tumorTherapyNo;
	private boolean tumorTherapyTrastuzumab;
	private boolean tumorTherapyUnknown;
	private String weight;
}
