/*
 * Wraps JDOM child and attribute lookups so that calls can be chained without null checks. Each
 * helper returns null, or an empty list, when given a null element, so a missing element anywhere
 * in a chain makes the end result null. The CDA and Sciphox helpers differ only in the namespace
 * they match.
 */
package com.cg.cgsw.dmp.export.dataaccess.ais;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Shared utility class for navigating CDA/Sciphox namespaced XML elements in AIS import XMLs.
 * All methods return null (or an empty list) when the given element is null.
 */
public final class CdaSciphoxXmlNavigator {

    /**
     * These URIs must equal the namespaces declared in the XML exactly; elements in another
     * namespace or in no namespace are not found by these helpers.
     */
    static final Namespace CDA_NAMESPACE = Namespace.getNamespace("urn::hl7-org/cda");
    static final Namespace SCIPHOX_NAMESPACE = Namespace.getNamespace("urn::sciphox-org/sciphox");

    /**
     * Package-private names shared with LevelOneDataExtractor through static imports.
     */
    static final String DOCUMENT_LISTE = "Document_Liste";
    static final String CLINICAL_DOCUMENT_HEADER = "clinical_document_header";
    static final String FALL_LISTE = "FALL_LISTE";

    private CdaSciphoxXmlNavigator() {
        // utility class
    }

    public static Element childCda(Element parent, String name) {
        return parent == null ? null : parent.getChild(name, CDA_NAMESPACE);
    }

    public static Element childSci(Element parent, String name) {
        return parent == null ? null : parent.getChild(name, SCIPHOX_NAMESPACE);
    }

    public static List<Element> childrenCda(Element parent, String name) {
        // List.of() is immutable, so callers must not add to the empty result.
        return parent == null ? List.of() : parent.getChildren(name, CDA_NAMESPACE);
    }

    public static List<Element> childrenSci(Element parent, String name) {
        return parent == null ? List.of() : parent.getChildren(name, SCIPHOX_NAMESPACE);
    }

    public static String attr(Element element, String attributeName) {
        // Returns null both for a null element and for an attribute that is absent.
        return element == null ? null : element.getAttributeValue(attributeName);
    }

    public static Attribute attribute(Element element, String attributeName) {
        return element == null ? null : element.getAttribute(attributeName);
    }

    public static Element getHeader(Element docElement) {
        return childCda(docElement, CLINICAL_DOCUMENT_HEADER);
    }

}
