/*
 * Mutable bean of metastasis location flags and bisphosphonat and denosumab flags, all false at
 * start; DtoDocumentation holds two separate instances.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FernmetastasenBk {
	private boolean bisphosphonatKontra;
	private boolean bisphosphonatNo;
	private boolean bisphosphonatYes;
	private boolean denosumabKontra;
	private boolean denosumabNo;
	private boolean denosumabYes;
	private boolean metastasisBones;
	private boolean metastasisOthers;
	private boolean metastasisViszeral;
	private boolean metastasisZNS;
}
