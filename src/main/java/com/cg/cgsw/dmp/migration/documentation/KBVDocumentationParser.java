package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Each Documentation type is parsed by one of these parser subclasses
 * 
 *
 */
public abstract class KBVDocumentationParser extends CommonFunctions implements XMLConstants {
	
	/**
	 * These URIs are the same as in DocumentationParser and must stay in step with them.
	 */
	protected final Namespace def = Namespace.getNamespace("urn::hl7-org/cda");
	protected final Namespace sciphox = Namespace.getNamespace("urn::sciphox-org/sciphox");
	
	/**
	 * The parse method is called dynamically by the {@link DocumentationParser} for 
	 * each new documentation that needs to be parsed
	 * 
	 * @param element the timely left-over DMP 4 documentation xml section for the specific documentation
	 * @param dto the {@link DtoDocumentation} to save the new documentation information
	 * @param documentationState the state of the documentation import
	 * @return true if the element was handled by this parser
	 */
	public abstract boolean parse(Element element, DtoDocumentation dto, DocumentationState documentationState);
	
	/**
	 * Comparison ignores case. A null value throws NullPointerException, which DocumentationParser
	 * catches per observation.
	 */
	protected boolean isYesOrNo(String resultValue) {
		return resultValue.equalsIgnoreCase("Nein") || resultValue.equalsIgnoreCase("Ja");
	}
	
	protected boolean isYes(String resultValue) {
		return resultValue.equalsIgnoreCase("Ja"); 
	}
	
	protected boolean isNo(String resultValue) {
		return resultValue.equalsIgnoreCase("Nein"); 
	}
	
	/**
	 * Only the whole word matches, ignoring case.
	 */
	protected boolean isKontra(String resultValue) {
		return resultValue.equalsIgnoreCase("Kontraindikation"); 
	}
}
