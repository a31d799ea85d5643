package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.dmp.migration.DocumentationState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Parser for xpm xml from the dmp 4
 * 
 *
 */
public abstract class DocumentationParser implements XMLConstants {
	
	/**
	 * Elements are only found when their namespace URI matches these strings exactly.
	 */
	protected final Namespace def = Namespace.getNamespace("urn::hl7-org/cda");
	protected final Namespace sciphox = Namespace.getNamespace("urn::sciphox-org/sciphox");
	
	//example: caption_cd_DN="Blutdruck und Herzfrequenz"
	protected Element element = null; 
	
	protected DtoDocumentation dto = null;
	/**
	 * Subclasses fill this map. Keys are compared to the caption DN ignoring case, and an empty
	 * map means parse does nothing.
	 */
	protected HashMap<String, KBVDocumentationParser> map = new HashMap<String, KBVDocumentationParser>();
	
	protected DocumentationState documentationState;
	
	public DocumentationParser(Element element, DtoDocumentation dto, DocumentationState documentationState) {
		this.element = element;
		this.dto = dto;
		this.documentationState = documentationState;
		
	}
	
	public void parse() {
		
		List<Element> paragraphs = getParagraphs(element);
		
		//loop though each paragraph
		for(Element paragraphElement : paragraphs) {
			
			// A paragraph without caption matches no key.
			if(paragraphElement.getChild("caption", def) == null
					|| paragraphElement.getChild("caption", def).getChild("caption_cd", def) == null) {
				continue;
			}
			//...and then check for the documentation type (example: Blutdruck und Herzfrequenz)
			for(String key : map.keySet()) {
				//only if the paragraph is equal to the key in the map
				if(paragraphElement.getChild("caption", def).
						getChild("caption_cd", def).getAttributeValue("DN").equalsIgnoreCase(key)) {
				
					List<Element> beobachtungen = paragraphElement
							.getChild("content", def)
							.getChild("local_markup", def)
							.getChild("sciphox-ssu", sciphox)
							.getChild("Beobachtungen", sciphox)
							.getChildren("Beobachtung", sciphox);
					
					//for each paragraph get the parsing method and parse the element
					KBVDocumentationParser parser = map.get(key);
					
					//now get all "Beobachtungen" from the dmp 4 xml formular
					for(Element beobachtung : beobachtungen) {
						
						// Only a NullPointerException is caught, so it skips just this
						// observation; other exceptions propagate.
						try {
							//parse this beobachtung
							parser.parse(beobachtung, this.dto, documentationState);
						} catch(NullPointerException e) {
							//incomplete observations are skipped
						}
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Element> getParagraphs(Element element) {
		List<Element> paragraphs = null;
		
		try {
			// A null element or a missing body or section gives an empty list and a warning.
			Element bodyElement = element.getChild("body", def);
			Element section = bodyElement.getChild("section", def);
			
			paragraphs = section.getChildren(
					"paragraph", def);
		} catch(NullPointerException e) {
			Logger.getInstance().warn(this, "Body Element is null although it should be filled");
			
			paragraphs = new ArrayList<Element>();
		}
		
		return paragraphs;
	}
}
