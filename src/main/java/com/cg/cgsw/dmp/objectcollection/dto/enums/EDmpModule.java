package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * DMP module with its module number (DMP_ART_NUM).
 */
public enum EDmpModule {
	AB(5),
	BK(2),
	COPD(6),
	DM1(4),
	DM2(1),
	KHK(3),
	GENERAL(0),
	MULTI(-1);

	private final int moduleNumber;

	EDmpModule(int moduleNumber) {
		this.moduleNumber = moduleNumber;
	}

	public int getModuleNumber() {
		return moduleNumber;
	}

	/**
	 * @return the module with the given number, or null if there is none
	 */
	public static EDmpModule getEnumBasedOnModulNr(int moduleNumber) {
		for (EDmpModule module : values()) {
			if (module.moduleNumber == moduleNumber) {
				return module;
			}
		}
		return null;
	}
}
