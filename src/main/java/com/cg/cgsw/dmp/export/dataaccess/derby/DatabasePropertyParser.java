package com.cg.cgsw.dmp.export.dataaccess.derby;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.NonNull;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser for DMP database configuration property files.
 * <p>
 * This class handles parsing XML configuration files that contain database
 * connection parameters including paths, hostnames, and port numbers.
 * </p>
 * <p>
 * The parser uses Java's standard XML DOM parsing capabilities to extract
 * configuration values from the property file structure.
 * </p>
 */
public class DatabasePropertyParser  {
    private static final String PROPERTY_TAG = "property";
    private static final String SERVER_TAG = "server";
    private static final String PATH_TAG = "path";
    private static final String PORT_TAG = "port";
    private static final String ADMIN_PORT_TAG = "adminPort";
    /**
     * Also returned for elements without text, so "?" and empty elements both count as absent and
     * fall back to defaults.
     */
    private static final String UNKNOWN_VALUE = "?";

    /**
     * Parses a property file from the given path string.
     *
     * @param path the path to the XML property file
     * @return the parsed DatabaseProperty containing all configuration values
     * @throws IOException if the file doesn't exist or can't be read
     * @throws PropertyParseException if the XML cannot be parsed
     */
    public DatabaseProperty parse(final @NonNull String path) throws IOException, PropertyParseException {
        // Path.of throws InvalidPathException for a string that is not a valid path, before any
        // file check.
        return parse(Path.of(path));
    }

    /**
     * Parses a property file from the given path.
     *
     * @param propertyFilePath the path to the XML property file
     * @return the parsed DatabaseProperty containing all configuration values
     * @throws IOException if the file doesn't exist or can't be read
     * @throws PropertyParseException if the XML cannot be parsed
     */
    public DatabaseProperty parse(final @NonNull Path propertyFilePath) throws IOException, PropertyParseException {
        // Existence is checked first, so a missing file surfaces as IOException rather than
        // PropertyParseException. If the file disappears after this check, the parse step reports
        // it as PropertyParseException instead.
        validateFileExists(propertyFilePath);
        final Document document = parseXmlDocument(propertyFilePath);
        return extractDatabaseProperty(document, propertyFilePath);
    }

    /**
     * Validates that the property file exists and is a regular file.
     *
     * @param propertyFilePath the path to validate
     * @throws IOException if the file doesn't exist or is not a regular file
     */
    private void validateFileExists(final Path propertyFilePath) throws IOException {
        if (!Files.exists(propertyFilePath)) {
            throw new IOException("Property file not found: " + propertyFilePath.toAbsolutePath());
        }

        if (!Files.isRegularFile(propertyFilePath)) {
            throw new IOException("Property path is not a regular file: " + propertyFilePath.toAbsolutePath());
        }
    }

    /**
     * Parses the XML document from the property file.
     *
     * @param propertyFilePath the path to the XML file
     * @return the parsed XML document
     * @throws PropertyParseException if parsing fails
     */
    private Document parseXmlDocument(final Path propertyFilePath) throws PropertyParseException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            // Turns on JAXP secure processing, which imposes the parser's processing limits on
            // this file.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(propertyFilePath.toFile());
        } catch (final ParserConfigurationException | SAXException | IOException e) {
            Logger.getInstance().error(this,"Failed to parse property file: " + e.getMessage(), e);
            throw new PropertyParseException("Failed to parse property file: " + propertyFilePath, e);
        }
    }

    /**
     * Extracts a DatabaseProperty from the parsed XML document.
     *
     * @param document the parsed XML document
     * @param propertyFilePath the path to the property file (used for logging and stored in the result)
     * @return the extracted DatabaseProperty, with defaults for missing values
     */
    private DatabaseProperty extractDatabaseProperty(final Document document, final Path propertyFilePath) {
        // Matches property elements at any depth in document order. Only the first is used and any
        // later ones are ignored.
        final NodeList propertyNodes = document.getElementsByTagName(PROPERTY_TAG);

        if (propertyNodes.getLength() == 0) {
            Logger.getInstance().warn(this,"No property element found in: " + propertyFilePath);
            return DatabaseProperty.withDefaults(propertyFilePath);
        }

        // The cast cannot fail, since getElementsByTagName returns only Element nodes.
        final Element propertyElement = (Element) propertyNodes.item(0);

        // Extract values with defaults
        final String server = extractElementText(propertyElement, SERVER_TAG).orElse("");
        // Server and path default to empty strings, as in withDefaults.
        final String path = extractElementText(propertyElement, PATH_TAG).orElse("");
        // The defaults 1527 and 1528 must stay in step with DatabaseProperty.withDefaults.
        final int port = extractPort(propertyElement, PORT_TAG, 1527);
        final int adminPort = extractPort(propertyElement, ADMIN_PORT_TAG, 1528);

        return new DatabaseProperty(server, path, port, adminPort, propertyFilePath);
    }

    /**
     * Extracts text content from an XML element by tag name.
     *
     * @param parent the parent element
     * @param tagName the tag name to search for
     * @return an Optional containing the text content, or empty if not found
     */
    private Optional<String> extractElementText(final Element parent, final String tagName) {
        // Searches all descendants, not just direct children, and takes the first match in
        // document order.
        final NodeList elements = parent.getElementsByTagName(tagName);

        if (elements.getLength() == 0) {
            return Optional.empty();
        }

        final Element element = (Element) elements.item(0);
        // Text is not trimmed, so " 1527 " is kept as is and later fails port parsing.
        return Optional.ofNullable(getCharacterData(element))
                .filter(text -> !UNKNOWN_VALUE.equals(text));
    }

    /**
     * Extracts character data from an element.
     *
     * @param element the element to extract data from
     * @return the character data string
     */
    private String getCharacterData(final Element element) {
        // Only the first child is read. In "<port>15<!--x-->27</port>" this yields "15". CDATA
        // sections and comments are CharacterData too, so a leading comment's text is returned.
        final Node firstChild = element.getFirstChild();
        if (firstChild instanceof CharacterData) {
            final CharacterData characterData = (CharacterData) firstChild;
            return characterData.getData();
        }
        // Reached for empty elements or when the first child is an element; the caller filters
        // this value out.
        return UNKNOWN_VALUE;
    }

    /**
     * Extracts a port number from the XML element with a default value.
     *
     * @param parent the parent element
     * @param tagName the tag name containing the port
     * @param defaultPort the default port to use if not found or invalid
     * @return the parsed port number
     */
    private int extractPort(final Element parent, final String tagName, final int defaultPort) {
        // A missing tag, a "?" value or an unparsable number all end in the default. An unparsable
        // value logs an error and then this info message.
        return extractElementText(parent, tagName)
                .flatMap(this::parsePortNumber)
                .orElseGet(() -> {
                    Logger.getInstance().info(this,"Could not find " + tagName + " in property file, using default: " + defaultPort);
                    return defaultPort;
                });
    }

    /**
     * Parses a string as a port number.
     *
     * @param portString the string to parse
     * @return an Optional containing the port number, or empty if invalid
     */
    private Optional<Integer> parsePortNumber(final String portString) {
        try {
            // Any value parseInt accepts is returned, including "-1", "+80" or "70000"; no port
            // range is checked.
            return Optional.of(Integer.parseInt(portString));
        } catch (final NumberFormatException e) {
            Logger.getInstance().error(this,"Invalid port number: " + portString, e);
            return Optional.empty();
        }
    }
}
