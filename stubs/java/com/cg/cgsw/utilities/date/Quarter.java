// Stand-in for the maker's date utility library.
package com.cg.cgsw.utilities.date;

import java.util.Date;

/**
 * Quarter of a date; toString() gives its number 1..4.
 */
public final class Quarter
{
  private final int number;

  private Quarter(int number)
  {
    this.number = number;
  }

  public static Quarter getQuarter(Date d)
  {
    return new Quarter(UseCalendar.getActualQuarter(d));
  }

  @Override
  public String toString()
  {
    return String.valueOf(number);
  }
}
