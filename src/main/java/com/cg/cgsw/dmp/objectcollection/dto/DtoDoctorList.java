/*
 * Holds lanr strings in a collection that starts empty, so callers can add to it without a null
 * check.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Entry of the doctor list.
 */
@Getter
@Setter
public class DtoDoctorList {
	private Collection<String> lanr = new ArrayList<>();
}
