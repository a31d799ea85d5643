package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import org.jdom2.Element;

/**
 * Handles only the enrolment DN and writes into getTherapyStateBkVd().
 */
public class BKVDInscriptionParser extends KBVDocumentationParser
{
	/**
	 * 
	 *	Parse the given Element and put the parsed value into the Documentation Container
	 *
	 * @return true if the given Element can be processed by this Parser
	 */
	@Override
	public boolean parse(Element beobachtung, DtoDocumentation documentationContainer, DocumentationState documentationState)
	{
		String parameter = beobachtung.getChild("Parameter", sciphox).getAttributeValue("DN");
		
		if (parameter.equalsIgnoreCase("Einschreibung erfolgte wegen")) {
			// The raw V text of the first Ergebnistext is stored without any check against a value
			// list.
			documentationContainer.getTherapyStateBkVd().setWriteInReason(beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V"));
			return true;
		}
		
		return false;
	}
	
}
