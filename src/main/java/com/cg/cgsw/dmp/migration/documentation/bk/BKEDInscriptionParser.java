/*
 * Reads the four confirmation dates of the enrolment section into the BK anamnesis object. Each
 * DN, matched case-insensitively, selects a target field. The V text of the Zeitpunkt_dttm child
 * is converted through UseCalendar.parseGermanAndEnglishStrings before it is stored. The method
 * returns true for these four DNs and false for any other.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;

import org.jdom2.Element;

public class BKEDInscriptionParser extends KBVDocumentationParser
{
	@Override
	public boolean parse(final Element beobachtung, final DtoDocumentation dtoDocumentation,
			DocumentationState documentationState)
	{
		// The empty start value is overwritten in every branch before it is used.
		String date = "";
		final String parameter = beobachtung.getChild("Parameter", this.sciphox).getAttributeValue("DN");

		if (parameter.equalsIgnoreCase("Primärtumor Datum der histologischen Sicherung"))
		{
			date = beobachtung.getChild("Zeitpunkt_dttm", this.sciphox).getAttributeValue("V");

			try
			{
				// The raw and converted text share this variable, but only converted text reaches
				// the setter, because a ParseException skips the next line.
				date = UseCalendar.parseGermanAndEnglishStrings(date);
				dtoDocumentation.getAnamnesisBk().setDateManifestationPrimaertumor(date);
			}
			catch (final ParseException e)
			{
				// An unparseable date only logs and leaves the field unset; the branch still
				// returns true, so the caller treats the observation as handled.
				Logger.getInstance().error(this, "Could not parse date");
			}
			return true;
		}
		else if (parameter.equalsIgnoreCase("Kontralateraler Brustkrebs Datum der histologischen Sicherung"))
		{
			date = beobachtung.getChild("Zeitpunkt_dttm", this.sciphox).getAttributeValue("V");
			try
			{
				date = UseCalendar.parseGermanAndEnglishStrings(date);
				dtoDocumentation.getAnamnesisBk().setDateManifestationKontralateralenBrustkrebs(date);
			}
			catch (final ParseException e)
			{

				Logger.getInstance().error(this, "Could not parse date");
			}
			return true;
		}
		else if (parameter.equalsIgnoreCase("Lokoregionäres Rezidiv Datum der histologischen Sicherung"))
		{
			date = beobachtung.getChild("Zeitpunkt_dttm", this.sciphox).getAttributeValue("V");
			try
			{
				date = UseCalendar.parseGermanAndEnglishStrings(date);
				dtoDocumentation.getAnamnesisBk().setDateLokoregionaeresRezidiv(date);
			}
			catch (final ParseException e)
			{

				Logger.getInstance().error(this, "Could not parse date");
			}
			return true;
		}
		else if (parameter.equalsIgnoreCase("Fernmetastasen Datum der diagnostischen Sicherung von Fernmetastasen"))
		{
			// Unlike the other three DNs, this one names diagnostic rather than histological
			// confirmation, so its key text follows a different wording.
			date = beobachtung.getChild("Zeitpunkt_dttm", this.sciphox).getAttributeValue("V");

			try
			{
				date = UseCalendar.parseGermanAndEnglishStrings(date);

				dtoDocumentation.getAnamnesisBk().setDateFernmetastasen(date);
			}
			catch (final ParseException e)
			{
				Logger.getInstance().error(this, "Could not parse date");
			}
			return true;
		}
		return false;
	}
}
