// Stand-in for the maker's address utility library.
package com.cg.cgsw.utilities.separator;

/**
 * Splits phone numbers into prefix and number, and street lines into street and house number.
 * Results are appended to the StringBuilder out-parameters.
 */
public class AdressSeparator
{
  public AdressSeparator()
  {
  }

  /**
   * Splits like separatePhoneNumber; true when both parts are digits-only once spaces are removed.
   * Only then are the two parts, without spaces, appended to the builders.
   */
  public boolean parsePhoneNumberTheDMPWay(String phone, StringBuilder prefixOut, StringBuilder numberOut)
  {
    String[] parts = split(phone);
    String prefix = parts[0].replace(" ", "");
    String number = parts[1].replace(" ", "");
    if (!prefix.matches("\\d+") || !number.matches("\\d+"))
    {
      return false;
    }
    prefixOut.append(prefix);
    numberOut.append(number);
    return true;
  }

  /**
   * Splits at the first '/' or '-', otherwise at the first space; without any of them the whole
   * text is the number. Both parts are trimmed.
   */
  public void separatePhoneNumber(String phone, StringBuilder prefixOut, StringBuilder numberOut)
  {
    String[] parts = split(phone);
    prefixOut.append(parts[0]);
    numberOut.append(parts[1]);
  }

  /**
   * "Hauptstr. 1a" gives "Hauptstr." and "1a": the number is the last blank-separated token when
   * it starts with a digit; otherwise the whole line is the street.
   */
  public void separateStreetAndHouseNumber(String line, StringBuilder streetOut, StringBuilder numberOut)
  {
    String text = line == null ? "" : line.trim();
    int blank = text.lastIndexOf(' ');
    String last = text.substring(blank + 1);
    if (blank > 0 && !last.isEmpty() && Character.isDigit(last.charAt(0)))
    {
      streetOut.append(text.substring(0, blank).trim());
      numberOut.append(last);
    }
    else
    {
      streetOut.append(text);
    }
  }

  private static String[] split(String phone)
  {
    String text = phone == null ? "" : phone.trim();
    int at = -1;
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == '/' || text.charAt(i) == '-')
      {
        at = i;
        break;
      }
    }
    if (at < 0)
    {
      at = text.indexOf(' ');
    }
    if (at < 0)
    {
      return new String[] { "", text };
    }
    return new String[] { text.substring(0, at).trim(), text.substring(at + 1).trim() };
  }
}
