package com.cg.cgsw.dmp.objectcollection.entities.enums;

/**
 * Kind of header data: software vendor or regional contact.
 */
public enum EHeaderData {
	AIS,
	REGIO,
	DMPREGIO
}
