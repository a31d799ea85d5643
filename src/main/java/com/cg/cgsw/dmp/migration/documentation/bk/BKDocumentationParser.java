/*
 * Picks the section parsers for a BK documentation according to its documentation type. The
 * superclass is built from the root, documentation and state first. The constructor then reads the
 * documentation type stored for the current module and fills the inherited map, pairing each
 * section heading text with a new parser instance. ED, PNP and VD/VD_NE each get their own set,
 * and the heading used for VD events depends on the 2024-04 recertification check. For any other
 * type this constructor adds nothing to the map.
 */
package com.cg.cgsw.dmp.migration.documentation.bk;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.migration.documentation.DocumentationParser;
import com.cg.cgsw.dmp.objectcollection.Recertification.NewRecertificationHelper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleTypeShort;

import org.jdom2.Element;

public class BKDocumentationParser extends DocumentationParser
{
	public BKDocumentationParser(final Element root, final DtoDocumentation documentation,
			final DocumentationState documentationState)
	{
		super(root, documentation, documentationState);

		// Enum.valueOf needs the stored type text to match a constant name exactly, case included.
		// Unknown text throws IllegalArgumentException and null throws NullPointerException, so
		// construction fails rather than leaving the map unfilled.
		final EDmpModuleTypeShort type = EDmpModuleTypeShort
				.valueOf(documentation.getState(documentationState.getDmpModul()).getDocumentationType());

		// ED registers eight headings, including an enrolment heading ("Einschreibung") and a
		// planning heading ("Behandlungsplanung").
		if (type.equals(EDmpModuleTypeShort.ED))
		{
			this.map.put("Einschreibung", new BKEDInscriptionParser());
			this.map.put("Anamnese und Behandlungsstatus des Primärtumors/kontralateralen Brustkrebses",
					new BKEDAnamnesisParser());
			this.map.put("Aktueller Befundstatus des Primärtumors/kontralateralen Brustkrebses",
					new BKEDActualDiagnosticStatusParser());
			this.map.put("Behandlung des Primärtumors/kontralateralen Brustkrebses", new BKEDTreatmentPrimaryParser());
			this.map.put("Befunde und Therapie eines lokoregionären Rezidivs", new BKEDTherapyLokoParser());
			this.map.put("Befunde und Therapie von Fernmetastasen", new BKEDTherapyFernmetastasisParser());
			this.map.put("Sonstige Befunde", new BKEDTherapyOtherParser());
			this.map.put("Behandlungsplanung", new BKEDPlannedTreatmentParser());

		}
		else if (type.equals(EDmpModuleTypeShort.PNP))
		{
			// PNP registers six headings and has neither an enrolment nor a planning heading, so
			// those sections get no parser from this constructor for PNP.
			this.map.put("Anamnese und Behandlungsstatus des Primärtumors/kontralateralen Brustkrebses",
					new BKPNPAnamnesisParser());

			this.map.put("Aktueller Befundstatus des Primärtumors/kontralateralen Brustkrebses",
					new BKPNPActualDiagnosticStatusParser());

			this.map.put("Behandlung des Primärtumors/kontralateralen Brustkrebses", new BKPNPTreatmentPrimaryParser());
			this.map.put("Befunde und Therapie eines lokoregionären Rezidivs", new BKPNPTherapyLokoParser());

			this.map.put("Befunde und Therapie von Fernmetastasen", new BKPNPTherapyFernmetastasisParser());
			this.map.put("Sonstige Befunde", new BKPNPTherapyOtherParser());
		}
		else if (type.equals(EDmpModuleTypeShort.VD) || type.equals(EDmpModuleTypeShort.VD_NE))
		{
			// VD and VD_NE share one set, and their enrolment heading text is longer than ED's
			// "Einschreibung".
			this.map.put("Einschreibung erfolgte wegen", new BKVDInscriptionParser());

			this.map.put(
					"Behandlungsstatus nach operativer Therapie des Primärtumors/kontralateralen Brustkrebses (adjuvante Therapie)",
					new BKVDTreatmentStatusOperativeTherapyParser());

			// The same BKVDEventsParser is registered in both branches; only the key text differs,
			// with "neu" added when the documentation passes the 2024-04 check, so only one of the
			// two headings is registered.
			if (NewRecertificationHelper.isBK_2024_04(documentation))
			{
				this.map.put("Seit der letzten Dokumentation neu aufgetretene Ereignisse", new BKVDEventsParser());
			}
			else
			{
				this.map.put("Seit der letzten Dokumentation aufgetretene Ereignisse", new BKVDEventsParser());
			}

			this.map.put("Behandlung bei fortgeschrittener Erkrankung (lokoregionäres Rezidiv/Fernmetastasen)",
					new BKVDTherapyParser());
			// The heading "Sonstige Befunde" is shared with ED and PNP, but here it maps to the
			// VD-specific parser.
			this.map.put("Sonstige Befunde", new BKVDTherapyOtherParser());
			this.map.put("Behandlungsplanung", new BKVDPlannedTreatmentParser());
		}

	}
}
