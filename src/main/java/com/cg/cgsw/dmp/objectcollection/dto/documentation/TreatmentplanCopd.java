/*
 * Mutable bean of five strings for recommendations and tobacco programme participation, all null
 * until set.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreatmentplanCopd {
	private String copdReciptionOder;
	private String recommendationBodyTraining;
	private String recommendationGiveUpTobacco;
	private String recommendationTobaccoProgram;
	private String tobaccoProgramParticipated;
}
