package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisBk {
	private String dateFernmetastasen;
	private String dateLokoregionaeresRezidiv;
	private String dateManifestationKontralateralenBrustkrebs;
	private String dateManifestationPrimaertumor;
	private boolean therapyAxilaere;
	private boolean therapyBet;
	private boolean therapyMastektomie;
	private boolean therapyOperationNotPlanned;
	private boolean therapyOperationPlanned;
	private boolean therapyOther;
	private boolean therapySentinel;
}
