package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Link between a data-acceptance office (SDDA) and the practice.
 */
@Getter
@Setter
public class DtoKbvSddaPractice {
	private String dataacceptanceId;
	private boolean cryptDispatch;
	private boolean cryptEmail;
	private boolean cryptData;
}
