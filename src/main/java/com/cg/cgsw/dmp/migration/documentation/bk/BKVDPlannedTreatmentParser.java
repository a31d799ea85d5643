package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.logger.Logger;

import java.sql.SQLException;

import org.jdom2.Element;

public class BKVDPlannedTreatmentParser extends KBVDocumentationParser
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
		Element resultParameter = beobachtung.getChild("Parameter", sciphox);
		String resultDN = resultParameter.getAttributeValue("DN");
		
		if (resultDN.equalsIgnoreCase("Dokumentationsintervall")) 
		{			
			String intervall=beobachtung.getChild("Ergebnistext", sciphox).getAttributeValue("V");
			try
			{
				// How the interval text is interpreted is left to setRecallIntervall, for the DMP
				// module taken from the state.
				setRecallIntervall(intervall, documentationState.getDmpModuleAsEnum(), documentationContainer);
				
			}
			catch (SQLException e)
			{
				// An SQLException is only logged, and true is still returned.
				Logger.getInstance().error(this, "Sql error setting the recallIntervall", e);
			}
			
			return true;
		}	
		return false;
	}
}
