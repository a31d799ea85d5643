/*
 * Builds the combined migration protocol as an XML document and writes it to a given file.
 * createTotalProtocol makes a TOTALPROTOCOL root carrying an xsi schema-location attribute and the
 * creation time, adds one PRACTICE element per content entry with an IMPORT and VERSION subtree of
 * patient and documentation totals, then puts an xml-stylesheet processing instruction ahead of
 * the root and writes the document pretty-printed. The class keeps no state between calls, so each
 * call builds a fresh document.
 */
package com.cg.cgsw.dmp.migration.protocols;

import com.cg.cgsw.dmp.migration.protocols.entities.ProtocolContentForPractice;
import com.cg.cgsw.dmp.migration.protocols.entities.TotalProtocolContent;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.ProcessingInstruction;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class TotalProtocolCreator {

	/**
	 * Returns the same File it was given after overwriting it; an empty list still produces a file
	 * holding just the root element with its attributes.
	 */
	public File createTotalProtocol(File totalProtocol, List<TotalProtocolContent> contentList) throws IOException {
		Document doc = new Document();
		Element root = new Element("TOTALPROTOCOL");
		addNamespaceInformation(root);
		root.setAttribute("date", getActualDate());

		addPracticeNodes(contentList, root);

		doc.setRootElement(root);
		// The stylesheet instruction is inserted at index 0 of the document content, so adding it
		// after the root is set still places it before the root.
		addStylesheetInformation(doc);

		return writeXmlFile(totalProtocol, doc);
	}

	/**
	 * Practices are written in list order, one PRACTICE element per entry, with no merging of
	 * equal names.
	 */
	private void addPracticeNodes(List<TotalProtocolContent> contentList, Element root) {
		for (TotalProtocolContent totalProtocolContent : contentList) {
			Element practiseElement = new Element("PRACTICE");
			practiseElement.setAttribute("name", totalProtocolContent.getPracticeName());
			practiseElement.addContent(getImportElementNodes(totalProtocolContent));
			root.addContent(practiseElement);
		}
	}

	private void addStylesheetInformation(Document doc) {
		HashMap<String, String> piMap = new HashMap<String, String>(2);
		piMap.put("type", "text/xsl");
		piMap.put("href", "TotalProtocolSheetFile.xsl");

		ProcessingInstruction pi = new ProcessingInstruction("xml-stylesheet", piMap);
		doc.getContent().add(0, pi);
	}

	private void addNamespaceInformation(Element root) {
		Namespace nameSpace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// The attribute is written with the xsi prefix, so it names TotalProtocol.xsd as the
		// schema without putting the elements themselves into a namespace.
		root.setAttribute("noNamespaceSchemaLocation", "TotalProtocol.xsd", nameSpace);
	}

	private File writeXmlFile(File totalProtocol, Document doc) throws IOException {
		// The pretty format indents nested elements; try-with-resources closes the stream on
		// success as well as on failure.
		Format format = Format.getPrettyFormat();
		XMLOutputter xmlOut = new XMLOutputter(format);
		// An IOException while writing is logged and thrown to the caller.
		try (FileOutputStream stream = new FileOutputStream(totalProtocol)) {
			xmlOut.output(doc, stream);
		} catch (IOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			throw e;
		}

		return totalProtocol;
	}

	/**
	 * Only the two import totals are written, nested as IMPORT, then VERSION with ver set to
	 * MIGRATION, then PATIENTS and DOCUMENTATIONS; for totals 12 and 30 their texts become "12"
	 * and "30".
	 */
	private Element getImportElementNodes(TotalProtocolContent totalProtocolContent) {
		Element importElement = new Element("IMPORT");

		ProtocolContentForPractice importContent = totalProtocolContent.getImportContent();
		Element versionElement = new Element("VERSION");
		versionElement.setAttribute("ver", "MIGRATION");
		Element patientsElement = new Element("PATIENTS");
		patientsElement.addContent(Integer.toString(importContent.getPatientsTotal()));

		Element documentationsElement = new Element("DOCUMENTATIONS");
		documentationsElement.addContent(Integer.toString(importContent.getDocumentationTotal()));

		importElement.addContent(versionElement);
		versionElement.addContent(patientsElement);
		versionElement.addContent(documentationsElement);

		return importElement;
	}

	private String getActualDate() {
		// Two-digit day and month, four-digit year, the literal word um, then 24-hour time in the
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'um' HH:mm:ss");
		Date currentTime = new Date();

		return formatter.format(currentTime);
	}

}
