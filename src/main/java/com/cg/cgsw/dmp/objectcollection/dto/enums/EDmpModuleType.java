/*
 * Pairs each module with a documentation type code (ED, VD or PNP), so that a module number plus a
 * code identify at most one constant. ModuleMapping.map(int, String) relies on this when it
 * searches.
 */
package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Module plus documentation type. The file ending is set once per process from the export properties.
 */
public enum EDmpModuleType {
	AB_ED(EDmpModule.AB, "ED"),
	AB_VD(EDmpModule.AB, "VD"),
	BK_ED(EDmpModule.BK, "ED"),
	BK_VD(EDmpModule.BK, "VD"),
	BK_PNP(EDmpModule.BK, "PNP"),
	COPD_ED(EDmpModule.COPD, "ED"),
	COPD_VD(EDmpModule.COPD, "VD"),
	DM1_ED(EDmpModule.DM1, "ED"),
	DM1_VD(EDmpModule.DM1, "VD"),
	DM2_ED(EDmpModule.DM2, "ED"),
	DM2_VD(EDmpModule.DM2, "VD"),
	KHK_ED(EDmpModule.KHK, "ED"),
	KHK_VD(EDmpModule.KHK, "VD");

	private final EDmpModule module;
	private final String type;
	/**
	 * This is the only mutable field. It is shared by all code in the JVM and stays null until
	 * setFileEnding is called.
	 */
	private String fileEnding;

	EDmpModuleType(EDmpModule module, String type) {
		this.module = module;
		this.type = type;
	}

	public EDmpModule getModule() {
		return module;
	}

	public String getType() {
		return type;
	}

	public String getFileEnding() {
		return fileEnding;
	}

	public void setFileEnding(String fileEnding) {
		this.fileEnding = fileEnding;
	}
}
