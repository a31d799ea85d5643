/*
 * Gives each record origin a numeric record code; MANUALLY_INSERTED, code 2, is the one constant.
 */
package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Record origin.
 */
public enum ERecordtype {
	MANUALLY_INSERTED(2);

	private final int recordNumber;

	ERecordtype(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	public int getRecordNumber() {
		return recordNumber;
	}
}
