/*
 * Adds date strings and an operation-planned flag on top of the therapy flags inherited from
 * AnamnesisBkPnp.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnamnesisBk extends AnamnesisBkPnp {
	private String dateFernmetastasen;
	private String dateLokoregionaeresRezidiv;
	private String dateManifestationKontralateralenBrustkrebs;
	private String dateManifestationPrimaertumor;
	private boolean therapyOperationPlanned;
}
