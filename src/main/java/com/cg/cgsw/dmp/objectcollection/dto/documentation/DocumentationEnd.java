/*
 * Mutable bean for a signature and the latest KBV module quarter and year, all strings.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DocumentationEnd {
	private String documentationSignature;
	private String latestQuarterKbvModule;
	private String latestYearKbvModule;
}
