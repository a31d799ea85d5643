/*
 * Handles the documentation interval of the planning section. For DN "Dokumentationsintervall" it
 * passes the first Ergebnistext V, the module enum from the state and the documentation to the
 * inherited setRecallIntervall. Any other DN returns false.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.logger.Logger;

import java.sql.SQLException;

import org.jdom2.Element;

public class BKEDPlannedTreatmentParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		final String resultDN = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");

		if (resultDN.equalsIgnoreCase("Dokumentationsintervall"))
		{
			final String intervall = beobachtung.getChild("Ergebnistext", this.sciphox).getAttributeValue("V");

			try
			{
				setRecallIntervall(intervall, documentationState.getDmpModuleAsEnum(), dtoDocumentation);
			}
			catch (SQLException e)
			{
				// An SQLException is logged and swallowed, so the observation still counts as
				// handled even though the interval may not have been set.
				Logger.getInstance().error(this, "Sql error setting the recallIntervall", e);
			}

			return true;
		}
		return false;
	}
}
