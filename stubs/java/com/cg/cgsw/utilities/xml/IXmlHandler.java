// Stand-in for the maker's XML library.
package com.cg.cgsw.utilities.xml;

import java.io.File;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * XML file reader, XPath evaluator and a small writer that builds one document per instance.
 */
public interface IXmlHandler
{
  Document readDocument(String path);

  Document readDocument(File file);

  /** The root element, or null when there is none. */
  Element readRootElement(Document document);

  /** All nodes matching a namespace-free XPath. */
  List<?> readXpathList(Document document, String xpath);

  /** The first node matching a namespace-free XPath, or null. */
  Object readXpathElement(Document document, String xpath);

  /** The first node matching the XPath with each prefix bound to nsUri, or null. */
  Object readXpathElement(Document document, String xpath, String nsUri, String... prefixes);

  /** Number of children of parent named childName in namespace nsUri (0 for a null parent). */
  int readElementCount(Element parent, String childName, String nsUri);

  void writeRootElement(Element root);

  Element createXmlElement(String name);

  Element createXmlElement(String name, String text);

  Element createXmlElement(String name, XmlHandler.XmlAttribut[] attributes);

  XmlHandler.XmlAttribut newXmlAttribut(String name, String value);

  /** Adds the processing instruction xml-stylesheet type="text/xsl" href="...". */
  void writeStyleSheet(String href);

  void writeAttributeToRoot(String name, String value);

  void writeElementToRoot(Element element);

  /** Writes the built document, pretty printed, UTF-8. */
  void saveXmlFile(String path);
}
