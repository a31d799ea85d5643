// Stand-in for the maker's browser dialog library: shows the file's text in a dialog.
package com.cg.cgsw.communication.browser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public final class BrowserDialog
{
  private BrowserDialog()
  {
  }

  /** Shows the text of the file (UTF-8) in a closable dialog of about 800x600. */
  public static void launchBrowser(File file, String title, boolean modal)
  {
    String text;
    try
    {
      text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException("Cannot read " + file, e);
    }
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setCaretPosition(0);
    JDialog dialog = new JDialog();
    dialog.setTitle(title);
    dialog.setModal(modal);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.add(new JScrollPane(area));
    dialog.setSize(800, 600);
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }
}
