/*
 * Records follow-up events on the object returned by getEventsBkVd(), choosing the branch by the
 * case-insensitive DN of the Parameter child. The two date questions for recurrence and
 * contralateral cancer work in two modes. An Ergebnistext child marks a negative answer. When it
 * is absent, a Zeitpunkt_dttm child holds a date, which UseCalendar.parseGermanAndEnglishStrings
 * converts before it is stored. A failed conversion is logged and swallowed, so the method still
 * returns true and the date field is left unset. Recognized labels return true; any other returns
 * false without changes.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.KBVDocumentationParser;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;
import java.util.List;

import org.jdom2.Element;

public class BKVDEventsParser extends KBVDocumentationParser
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
				
		// Scratch holder only: every branch that reads it assigns it first, so the initial value
		// is never stored.
		String date = "";
		
		// Any Ergebnistext child, whatever its V value, sets rezidivNo. The date path runs only
		// when no such child exists, and it then requires a Zeitpunkt_dttm child with a V
		// attribute.
		if (resultDN.equalsIgnoreCase("Lokoregionäres Rezidiv (Datum der histologischen Sicherung)")) {
			Element ergebnistext = beobachtung.getChild("Ergebnistext", sciphox);
			if (ergebnistext == null) {
				date = beobachtung.getChild("Zeitpunkt_dttm",sciphox).getAttributeValue("V");
				try
				{
					date = UseCalendar.parseGermanAndEnglishStrings(date);
					documentationContainer.getEventsBkVd().setRezidivDate(date);					
				}
				catch (ParseException e)
				{
					// Only a fixed message is logged, without the exception. rezidivDate stays
					// unset while the branch still returns true.
					Logger.getInstance().error(this, "Could not parse date");
				}
			}
			else {
				documentationContainer.getEventsBkVd().setRezidivNo(true);
			}
			return true;
		}
		
		// Same two-mode pattern as the recurrence question, writing kontralBkNo when an
		// Ergebnistext child exists and kontralBkDate otherwise.
		if(resultDN.equalsIgnoreCase("Kontralateraler Brustkrebs (Datum der histologischen Sicherung)")) {
			Element ergebnistext = beobachtung.getChild("Ergebnistext", sciphox);
			if(ergebnistext == null) {
				date = beobachtung.getChild("Zeitpunkt_dttm", sciphox).getAttributeValue("V");
				try {
					date = UseCalendar.parseGermanAndEnglishStrings(date);
					documentationContainer.getEventsBkVd().setKontralBkDate(date);
				}
				catch(ParseException e) {
					Logger.getInstance().error(this, "Could not parse date");
				}
			}
			else {
				documentationContainer.getEventsBkVd().setKontralBkNo(true);
			}
			return true;
		}
		
		if (resultDN.equalsIgnoreCase("Lokalisation von Fernmetastasen (Datum der diagnostischen Sicherung)")) {
			// The first Ergebnistext decides. "Nein" in any letter case sets only
			// LocalisationNo; anything else means location answers plus a date follow.
			String ergebnistext = beobachtung.getChild("Ergebnistext",sciphox).getAttributeValue("V");
			if (ergebnistext.equalsIgnoreCase("Nein")) {
				documentationContainer.getEventsBkVd().setLocalisationNo(true);
			}
			else {
				// The try also covers the flag loop, so location flags set before a failing date
				// conversion stay set; only localisationDate is skipped. The loop revisits the
				// first Ergebnistext too, so V="ZNS" there sets localisationZNS.
				try {
					List<Element> events = beobachtung.getChildren("Ergebnistext", sciphox);
					for(Element event : events) {
						if (event.getAttributeValue("V").equalsIgnoreCase("viszeral")) {
							documentationContainer.getEventsBkVd().setLocalisationViszeral(true);
						}
						if (event.getAttributeValue("V").equalsIgnoreCase("ZNS")) {
							documentationContainer.getEventsBkVd().setLocalisationZNS(true);
						}
						if (event.getAttributeValue("V").equalsIgnoreCase("Knochen")) {
							documentationContainer.getEventsBkVd().setLocalisationBones(true);
						}
						if (event.getAttributeValue("V").equalsIgnoreCase("Andere")) {
							documentationContainer.getEventsBkVd().setLocalisationOther(true);
						}						
					}
					// Here the date is read alongside the answers, so any observation whose first
					// answer is not "Nein" must also have a Zeitpunkt_dttm child.
					date = beobachtung.getChild("Zeitpunkt_dttm",sciphox).getAttributeValue("V");
					date = UseCalendar.parseGermanAndEnglishStrings(date);
					documentationContainer.getEventsBkVd().setLocalisationDate(date);
				}
				catch (ParseException e)
				{
					Logger.getInstance().error(this, "Could not parse date");
				}
			}			
			return true;
		}
		
		// Ja, Nein and geplant are checked independently, so several children can set several
		// flags. Unmatched values are ignored.
		if (resultDN.equalsIgnoreCase("Bioptische Sicherung der viszeralen Metastasen")) {
			List<Element> events = beobachtung.getChildren("Ergebnistext", sciphox);
			for (Element event : events) {
				if (event.getAttributeValue("V").equalsIgnoreCase("Ja")) {
					documentationContainer.getEventsBkVd().setBiopticMetastasisYes(true);
				}
				if (event.getAttributeValue("V").equalsIgnoreCase("Nein")) {
					documentationContainer.getEventsBkVd().setBiopticMetastasisNo(true);
				}
				if (event.getAttributeValue("V").equalsIgnoreCase("geplant")) {
					documentationContainer.getEventsBkVd().setBiopticMetastasisPlanned(true);
				}
			}
			return true;
		}
		
		if (resultDN.equalsIgnoreCase("Symptomatisches Lymphödem")) {
			// Stored as the raw V text of the first Ergebnistext child, with no mapping to flags.
			documentationContainer.getEventsBkVd().setSymptomaticLymphOedem(beobachtung.getChild("Ergebnistext",sciphox).getAttributeValue("V"));
			return true;
		}
			
		
		return false;
	}


}
