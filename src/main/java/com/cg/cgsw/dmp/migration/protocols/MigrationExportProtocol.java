package com.cg.cgsw.dmp.migration.protocols;

import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.utilities.xml.IXmlHandler;
import com.cg.cgsw.utilities.xml.XmlHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jdom2.Element;

/**
 * Klasse zur Erzeugung des Migrationsprotokolls.
 *
 */
public class MigrationExportProtocol {
  /**
   * Each instance writes into its own handler and XML tree.
   */
  private final IXmlHandler XMLHANDLER = new XmlHandler();

  private String currentPractice = "";
  private boolean setCursorToEnd = true;

  /**
   * Creates MigrationProtocol.
   */
  public MigrationExportProtocol() {
    // Root element, stylesheet and "run" attribute are written once per instance, before any entry
    // is added.
    XMLHANDLER.writeRootElement(XMLHANDLER
        .createXmlElement("PROTOCOL"));
    XMLHANDLER.writeStyleSheet("protocol.xsl");
    // java.sql.Date prints as yyyy-mm-dd, so "run" holds the day only, without time of day.
    XMLHANDLER.writeAttributeToRoot("run",
        new Date(Calendar.getInstance().getTimeInMillis()).toString());
  }

  /**
   * Schreibt das Protokoll der Migration in eine XML-Datei.
   *
   * @param path
   *          Pfad unter dem die Protokoll-Datei abgelegt werden soll
   */
  public void saveProtocol(final String path) {
    /*
     * Umwandlung der Liste von gespeicherten Eintraegen in Eintraege des
     * XML-Baums mit den zugehoerigen Belegungen, zum Schluss noch Schreiben des
     * Baums in eine xml-Datei.
     */
    for (XmlEntry xmlEntry : entryList) {
      // Entries reach the XML tree only here, in the order they were added; until then they exist
      // only in entryList.
      createXmlEntry(xmlEntry);
    }
    // Entries now in the tree are not added again by a later save.
    entryList.clear();
    XMLHANDLER.saveXmlFile(path);
  }

  /**
   * Typen von Fehlern/Mitteilungen, fuer die ein Eintrag in das Migrationsprotokoll
   * erstellt wird.
   */
  public enum EProtocolType {
    /**
     * Erfolgreiche Migration.
     */
    SUCCESS,

    /**
     * Warnung.
     */
    WARNING,

    /**
     * Information.
     */
    INFO,

    /**
     * Ernster Ausnahmefehler.
     */
    ERROR
  }

  /**
   * Klasse fuer die einzelnen Eintraege im Protokoll.
   */
  private class XmlEntry {
    private String file;
    private String type;
    private String description;
    private String message;

    /**
     * Creates XmlEntry.
     *
     * @param file
     *          XML file
     * @param type
     *          EProtocolType
     * @param description
     *          Description for the entry
     * @param message
     *          message for the entry
     */
    public XmlEntry(final String file, final String type, final String description,
        final String message) {
      this.file = file;
      this.type = type;
      this.description = description;
      this.message = message;
    }
  }

  /**
   * Liste mit allen Nachrichten. Diese Liste soll gespeichert werden sobald die
   * Migration beendet ist um alle Nachrichten zusammen mit der gefundenen XML-File und
   * der richtigen Kategorie zuzuordnen.
   */
  private List<XmlEntry> entryList = new ArrayList<XmlEntry>();

  /**
   * Schreibt einen Eintrag in die Liste mit allen Nachrichten der Fehlerprotokolle.
   *
   * @param type
   *          EProtocolType
   * @param file
   *          XML-File
   * @param description
   *          Description of the entry
   * @param message
   *          Message for the description
   * @param importTool
   *          Import tool
   */
  public void addToProtocol(final EProtocolType type, final String file,
      final String description, final String message, final ImportTool importTool) {
    // With practice "A" and file "x.xml" the stored file becomes "A:\nx.xml"; with no practice set
    // the file name is kept unchanged.
    if (currentPractice.isEmpty()) {
      entryList.add(new XmlEntry(file, type.toString(), description, message));
    } else {
      entryList.add(new XmlEntry(currentPractice + ":\n" + file, type.toString(),
          description, message));
    }

    // Without a text area (migration with auto start) the message goes to standard output instead,
    // e.g. "42% description - message".
    if (importTool.getArea() != null) {
      importTool.getArea().append(description + " - " + message);
      importTool.getArea().append("\n");
      // Moving the caret to the end of the text keeps the newest line in view.
      if (setCursorToEnd) {
        importTool.getArea().setCaretPosition(importTool.getArea().getText().length());
      }
    } else { // Migration mit AutoStart
      System.out.println(importTool.getProgress() + "% " + description + " - " + message);
    }
  }

  /**
   * Nimmt die erzeugten XML-Eintraege in Empfang und erzeugt ein "Entry"-Element. Dieses
   * Entry hat das File und die Kategorie als Attribute und 2 Untereintraege (Beschreibung
   * und Nachricht).
   *
   * @param xmlEntry
   *          Eintrag des Protokolls
   */
  private void createXmlEntry(final XmlEntry xmlEntry) {
    // The file name goes into attribute "xml", the protocol type into "category".
    XmlHandler.XmlAttribut[] xmlAttribut =
        { XMLHANDLER.newXmlAttribut("xml", xmlEntry.file),
            XMLHANDLER.newXmlAttribut("category", xmlEntry.type) };
    final Element entry = XMLHANDLER.createXmlElement("ENTRY", xmlAttribut);
    entry.addContent(XMLHANDLER.createXmlElement("DESCRIPTION", xmlEntry.description));
    entry.addContent(XMLHANDLER.createXmlElement("MESSAGE", xmlEntry.message));

    XMLHANDLER.writeElementToRoot(entry);
  }

  /**
   * Set Practice.
   *
   * @param practiceName
   *          Practice name
   */
  public void setPractice(final String practiceName) {
    // Affects only entries added afterwards; entries already in the list keep their earlier
    // prefix.
    currentPractice = practiceName;
  }

}
