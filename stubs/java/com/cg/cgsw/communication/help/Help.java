// Stand-in for the maker's online help library: a help button shows the topic name.
package com.cg.cgsw.communication.help;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public final class Help
{
  private static final Help INSTANCE = new Help();

  private Help()
  {
  }

  public static Help getInstance()
  {
    return INSTANCE;
  }

  public void enableHelp(JButton button, String helpId)
  {
    button.addActionListener(e -> JOptionPane.showMessageDialog(button, "Hilfe: " + helpId));
  }
}
