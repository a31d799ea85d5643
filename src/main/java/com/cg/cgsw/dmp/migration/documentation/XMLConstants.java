/*
 * Holds the XML element names, attribute names and section caption texts used when reading and
 * writing documentation XML. Interface fields are implicitly public static final, so every
 * implementing type can use them unqualified. Caption constants such as AnamnesisData are compared
 * with document text or used as map keys, so their values must match the XML text exactly,
 * including umlauts and punctuation.
 */
package com.cg.cgsw.dmp.migration.documentation;

/**
 * This interface contains all the constants like QDocument elements or ODocument-Attributes for creating the xml file
 */
public interface XMLConstants {
	String clinical_document_header = "clinical_document_header";
	/**
	 * V holds result values and DN holds the display name of a Parameter; the parsers shown read
	 * these two attributes.
	 */
	String V = "V";
	String RT = "RT";
	String EX = "EX";
	String DN = "DN";
	String id = "id";
	String provider = "provider";
	String person = "person";
	String dmp_datenstelle_id = "dmp_datenstelle_id";
	String dmp_status = "dmp_status";
	String document_type_cd = "document_type_cd";
	String document_beschr = "document_beschr";
	String dmp_nacherfassung = "dmp_nacherfassung";
	String document_status = "document_status";
	String origination_dttm = "origination_dttm";
	String versand_dttm = "versand_dttm";
	/**
	 * The constant name differs from the element name it holds; code refers to it as recall but
	 * the XML uses the value.
	 */
	String recall = "dmp_dokuplan";
	String service_tmr = "service_tmr";
	String dmp_versand_datei = "dmp_versand_datei";
	String dmp_xml_archiv = "dmp_xml_archiv";
	String dmp_id = "dmp_id";
	String version_nbr = "version_nbr";
	String body = "body";
	String section = "section";
	String paragraph = "paragraph";
	String caption = "caption";
	String caption_cd = "caption_cd";
	String content = "content";
	String local_markup = "local_markup";
	String sciphox_ssu = "sciphox-ssu";
	String Beobachtungen = "Beobachtungen";
	String Beobachtung = "Beobachtung";
	/**
	 * Parameter, Ergebniswert, Ergebnistext and Zeitpunkt_dttm are the child elements of a
	 * Beobachtung that the parsers inspect for its name, numeric value, text value and date.
	 */
	String Parameter = "Parameter";
	String Ergebniswert = "Ergebniswert";
	String U = "U";
	String Ergebnistext = "Ergebnistext";
	String Zeitpunkt_dttm = "Zeitpunkt_dttm";
	/**
	 * These section captions serve as keys that select the parser for a section, as in
	 * ABDocumentationParser's map.
	 */
	String AdministrativeData = "Administrative Daten";
	String AnamnesisData = "Anamnese- und Befunddaten";
	String EducationData = "Schulung";
	String RelevantEventsData = "Relevante Ereignisse";
	String MedicationData = "Medikamente";
	String TherapyPlanData = "Behandlungsplanung";
	/**
	 * Two wordings of the new-events caption exist, so code that looks for this section has to
	 * accept either constant.
	 */
	String EventsNew = "Seit der letzten Dokumentation aufgetretene Ereignisse";
	String EventsNew2024 = "Seit der letzten Dokumentation neu aufgetretene Ereignisse";
	String Inscription = "Einschreibung";
	String InscriptionBecause = "Einschreibung erfolgte wegen";

	//BK only
	String AnamnesisBK = "Anamnese und Behandlungsstatus des Primärtumors/kontralateralen Brustkrebses";
	String ActualDiagnosticStatusBK = "Aktueller Befundstatus des Primärtumors/kontralateralen Brustkrebses";
	String TreatmentPrimaryBK = "Behandlung des Primärtumors/kontralateralen Brustkrebses";
	String TreatmentAdvancedBK = "Behandlung bei fortgeschrittener Erkrankung (lokoregionäres Rezidiv/Fernmetastasen)";
	String TreatmentStatusOperativeTherapyBK = "Behandlungsstatus nach operativer Therapie des Primärtumors/kontralateralen Brustkrebses (adjuvante Therapie)";
	String TherapyLoko = "Befunde und Therapie eines lokoregionären Rezidivs";
	String TherapyFernmetastasis = "Befunde und Therapie von Fernmetastasen";
	String TherapyOtherBk = "Sonstige Befunde";
}
