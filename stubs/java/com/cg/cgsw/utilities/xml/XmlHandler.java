// Stand-in for the maker's XML library.
package com.cg.cgsw.utilities.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.ProcessingInstruction;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathFactory;

/**
 * jdom2 based reader (namespace-aware, non-validating, encoding from the XML declaration),
 * XPath evaluator (jaxen) and writer. An instance is not thread-safe.
 */
public class XmlHandler implements IXmlHandler
{
  /** A name/value pair for createXmlElement. */
  @Getter
  @AllArgsConstructor
  public static class XmlAttribut
  {
    private final String name;
    private final String value;
  }

  private Document document;

  public XmlHandler()
  {
  }

  @Override
  public Document readDocument(String path)
  {
    return readDocument(new File(path));
  }

  @Override
  public Document readDocument(File file)
  {
    try
    {
      return new SAXBuilder().build(file);
    }
    catch (JDOMException | IOException e)
    {
      throw new XmlException("Could not read XML file " + file + ": " + e.getMessage(), e);
    }
  }

  @Override
  public Element readRootElement(Document document)
  {
    return document != null && document.hasRootElement() ? document.getRootElement() : null;
  }

  @Override
  public List<?> readXpathList(Document document, String xpath)
  {
    return XPathFactory.instance().compile(xpath, Filters.fpassthrough()).evaluate(document);
  }

  @Override
  public Object readXpathElement(Document document, String xpath)
  {
    return XPathFactory.instance().compile(xpath, Filters.fpassthrough()).evaluateFirst(document);
  }

  @Override
  public Object readXpathElement(Document document, String xpath, String nsUri, String... prefixes)
  {
    Namespace[] namespaces = new Namespace[prefixes.length];
    for (int i = 0; i < prefixes.length; i++)
    {
      namespaces[i] = Namespace.getNamespace(prefixes[i], nsUri);
    }
    return XPathFactory.instance().compile(xpath, Filters.fpassthrough(), null, namespaces)
        .evaluateFirst(document);
  }

  @Override
  public int readElementCount(Element parent, String childName, String nsUri)
  {
    return parent == null ? 0 : parent.getChildren(childName, Namespace.getNamespace(nsUri)).size();
  }

  @Override
  public void writeRootElement(Element root)
  {
    document = new Document(root);
  }

  @Override
  public Element createXmlElement(String name)
  {
    return new Element(name);
  }

  @Override
  public Element createXmlElement(String name, String text)
  {
    return new Element(name).setText(text);
  }

  @Override
  public Element createXmlElement(String name, XmlAttribut[] attributes)
  {
    Element element = new Element(name);
    for (XmlAttribut attribute : attributes)
    {
      element.setAttribute(attribute.getName(), attribute.getValue());
    }
    return element;
  }

  @Override
  public XmlAttribut newXmlAttribut(String name, String value)
  {
    return new XmlAttribut(name, value);
  }

  @Override
  public void writeStyleSheet(String href)
  {
    Map<String, String> data = new LinkedHashMap<>();
    data.put("type", "text/xsl");
    data.put("href", href);
    document.addContent(0, new ProcessingInstruction("xml-stylesheet", data));
  }

  @Override
  public void writeAttributeToRoot(String name, String value)
  {
    document.getRootElement().setAttribute(name, value);
  }

  @Override
  public void writeElementToRoot(Element element)
  {
    document.getRootElement().addContent(element);
  }

  @Override
  public void saveXmlFile(String path)
  {
    try (OutputStream out = new FileOutputStream(path))
    {
      new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(document, out);
    }
    catch (IOException e)
    {
      throw new XmlException("Could not write XML file " + path + ": " + e.getMessage(), e);
    }
  }
}
