package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;

import java.util.Collection;
import java.util.Map;

/**
 * Contains all case numbers of one patient inside {@link #caseNumberCollection()}
 *
 * Contains all inactive modules of one patient inside {@link #inactiveModuleCollection()}
 *
 * @param caseNumberCollection Map between module-Id and case number
 * @param inactiveModuleCollection All inactive modules of the patient
 */
public record PatientModuleCaseNumbers(Map<Integer, String> caseNumberCollection, Collection<EnrolledModule> inactiveModuleCollection) {}
