package com.cg.cgsw.dmp.migration;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.xml.IXmlHandler;
import com.cg.cgsw.utilities.xml.XmlHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Helper class to get the caseNumbers for every module in a kv-xml file. 
 *
 */
public class XMLCaseNumberHelper {

	/** The XML file reader */
	public static final IXmlHandler XMLHANDLER = new XmlHandler();
	
	/**
	 * This URI is bound to the prefix "def" in every XPath below, so both have to match the
	 * document.
	 */
	private final static String CDA_NAMESPACE = "urn::hl7-org/cda";
	
	/**
	 * XPath positions start at 1, which is why the case loops count from 1.
	 */
	private final static String CASE_XPATH_PREFIX = "/def:levelone/def:FALL_LISTE/def:FALL[";
	
	/**
	 * This will return the number of cases found inside of a kbv case list
	 * @param document the kvKbv xml file to retrieve the cases from
	 * @return the number of cases read
	 */
	public int getCaseCount(Document document) {	
		Element eFallListe = (Element) XMLHANDLER.readXpathElement(document, "/def:levelone/def:FALL_LISTE", CDA_NAMESPACE, "def");
		
		return XMLHANDLER.readElementCount(eFallListe, "FALL", CDA_NAMESPACE);
	}
	
	/**
	 * Returns the DMP module number defined inside of the case number (XPath index) transferred as a parameter 
	 * @param document the kvKBV xml document with the cases
	 * @param caseNumber the xpath index inside of the xml file 
	 * @return the DMP module number found
	 */
	private int getModule(Document document, int caseNumber) {
		Element eModule = (Element) XMLHANDLER.readXpathElement(
				document,CASE_XPATH_PREFIX + caseNumber + "]/def:DMP_ART_NUM",CDA_NAMESPACE, "def");
				
		String module = eModule.getValue();	
		
		// A DMP_ART_NUM that is not numeric throws NumberFormatException.
		return Integer.parseInt(module);
	}
	
	/**
	 * A missing FALL_INAKTIV, or any error while reading it, counts as active. Only the exact,
	 * case-sensitive text "Ja" marks a case inactive.
	 */
	private boolean isModuleActive(Document document, int caseNumber) {
		String enrolledString;
		try {
			Element eFallInaktiv = (Element) XMLHANDLER.readXpathElement(
					document, CASE_XPATH_PREFIX + caseNumber + "]/def:FALL_INAKTIV",CDA_NAMESPACE, "def");
			enrolledString = eFallInaktiv.getValue();
		}
		catch(Exception e) {
			return true;
		}
		
		return !"Ja".equals(enrolledString);	
	}
	
	private void addToInactiveModules(Collection<EnrolledModule> inactiveModuleCollection, EDmpModule module) {
		EnrolledModule enrolledModule = new EnrolledModule(module);
		
		enrolledModule.setEnrolled(false);
		
		inactiveModuleCollection.add(enrolledModule);
	}
	
	/**
	 * Builds the case numbers per DMP module number and the inactive modules from a 
	 * given kvKBV file
	 * @param document the kvKBV file to read
	 * @return a {@link PatientModuleCaseNumbers} with the raw values from the kvKBV file
	 */
	public PatientModuleCaseNumbers getPatientModuleCaseNumbers(Document document) {
		PatientModuleCaseNumbers caseNumbers = new PatientModuleCaseNumbers(
				new HashMap<Integer, String>(), new ArrayList<EnrolledModule>());
		int numberOfcases = getCaseCount(document);
		
		for (int caseNumber = 1; caseNumber <= numberOfcases; caseNumber++) {
			int module = getModule(document, caseNumber);		
			String caseNumString = ((Element) XMLHANDLER.readXpathElement(
					document,CASE_XPATH_PREFIX + caseNumber + "]/def:FALLNUMMER",CDA_NAMESPACE, "def")).getValue();
			
			if (!isModuleActive(document, caseNumber)) {
				// An inactive case still has its case number stored below.
				addToInactiveModules(caseNumbers.inactiveModuleCollection(), 
						ModuleMapping.map(module));
			}
			
			// The map is keyed by module, so a later case for the same module overwrites the
			// earlier case number.
			caseNumbers.caseNumberCollection().put(module, caseNumString);
		}
		
		return caseNumbers;
	}

	/**
	 * A null element or a missing FALL_LISTE gives 0. getChild without a namespace only matches
	 * children in no namespace.
	 */
	public int getCaseCountForPatientElement(Element patientElement) {
		if (patientElement == null) {
			return 0;
		}
		
		Element fallListe = patientElement.getChild("FALL_LISTE");
		if (fallListe == null) {
			return 0;
		}
		
		return fallListe.getChildren("FALL").size();
	}

	public PatientModuleCaseNumbers getPatientModuleCaseNumbersForPatientElement(Element patientElement) {
		PatientModuleCaseNumbers caseNumbers = new PatientModuleCaseNumbers(
				new HashMap<Integer, String>(), new ArrayList<EnrolledModule>());
		
		int numberOfCases = getCaseCountForPatientElement(patientElement);
		
		Element fallListe = patientElement.getChild("FALL_LISTE");
		if (fallListe == null) {
			return caseNumbers;
		}
		
		@SuppressWarnings("unchecked")
		List<Element> faelle = fallListe.getChildren("FALL");
		
		// The index is 1-based to mirror the XPath variant, and it is also bounded by the list
		// size.
		for (int i = 1; i <= numberOfCases && i <= faelle.size(); i++) {
			Element fall = faelle.get(i - 1);
			
			String moduleStr = fall.getChildText("DMP_ART_NUM");
			// A case without a module number is skipped. This variant never fills the inactive
			// module collection.
			if(moduleStr == null || moduleStr.isEmpty()) {
				continue;
			}
			
			int module = Integer.parseInt(moduleStr);
			
			String caseNum = fall.getChildText("FALLNUMMER");
			
			// A duplicate module overwrites the earlier entry. caseNum is null when FALLNUMMER is
			// absent.
			caseNumbers.caseNumberCollection().put(module, caseNum);
		}
		
		return caseNumbers;
	}

	
}
