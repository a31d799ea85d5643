package com.cg.cgsw.dmp.objectcollection.mapping;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Conversions between module numbers, modules and module types.
 */
public class ModuleMapping {

	/**
	 * @return the module with the given number, or null if there is none
	 */
	public static EDmpModule map(int moduleNumber) {
		return EDmpModule.getEnumBasedOnModulNr(moduleNumber);
	}

	/**
	 * @throws IllegalArgumentException if no module type matches
	 */
	public static EDmpModuleType map(int moduleNumber, String type) {
		for (EDmpModuleType moduleType : EDmpModuleType.values()) {
			if (moduleType.getModule().getModuleNumber() == moduleNumber && moduleType.getType().equals(type)) {
				return moduleType;
			}
		}
		throw new IllegalArgumentException("Unknown module type: " + moduleNumber + " " + type);
	}

	/**
	 * @return the modules of the map's keys (module numbers)
	 */
	public static Collection<EDmpModule> map(Map<Integer, DtoDocumentationModul> documentModules) {
		Collection<EDmpModule> modules = new ArrayList<>();
		for (Integer moduleNumber : documentModules.keySet()) {
			modules.add(map(moduleNumber));
		}
		return modules;
	}
}
