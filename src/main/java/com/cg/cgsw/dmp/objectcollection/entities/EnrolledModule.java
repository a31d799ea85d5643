/*
 * Pairs a module fixed at construction with an enrolment flag. The flag is false until setEnrolled
 * changes it, and setEnrolled is the only setter.
 */
package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import lombok.Getter;
import lombok.Setter;

/**
 * Enrolment flag of one module.
 */
@Getter
public class EnrolledModule {
	private final EDmpModule module;
	@Setter
	private boolean enrolled;

	public EnrolledModule(EDmpModule module) {
		this.module = module;
	}
}
