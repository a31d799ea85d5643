// Stand-in for the maker's date utility library.
package com.cg.cgsw.utilities.date;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Static date functions. Dates are written as "dd.MM.yyyy".
 */
public final class UseCalendar
{
  /** Thread-safe "yyyyMMdd" format. */
  public static final FastDateFormat dateFormatEN8 = FastDateFormat.getInstance("yyyyMMdd");

  private static final FastDateFormat GERMAN = FastDateFormat.getInstance("dd.MM.yyyy");
  private static final DateTimeFormatter GERMAN_PARSER = strict("dd.MM.uuuu");
  private static final DateTimeFormatter ISO_PARSER = strict("uuuu-MM-dd");
  private static final DateTimeFormatter DOTTED_PARSER = strict("uuuu.MM.dd");

  private UseCalendar()
  {
  }

  private static DateTimeFormatter strict(String pattern)
  {
    return DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
  }

  /**
   * Parses "dd.MM.yyyy", "yyyy-MM-dd" or "yyyy.MM.dd" (surrounding blanks ignored) to the start of
   * that day; anything else throws ParseException. The flag is not used.
   */
  public static Date parseDate(String s, boolean b) throws ParseException
  {
    String text = s == null ? "" : s.trim();
    DateTimeFormatter parser;
    if (text.matches("\\d{2}\\.\\d{2}\\.\\d{4}"))
    {
      parser = GERMAN_PARSER;
    }
    else if (text.matches("\\d{4}-\\d{2}-\\d{2}"))
    {
      parser = ISO_PARSER;
    }
    else if (text.matches("\\d{4}\\.\\d{2}\\.\\d{2}"))
    {
      parser = DOTTED_PARSER;
    }
    else
    {
      throw new ParseException("Unparseable date: \"" + s + "\"", 0);
    }
    try
    {
      LocalDate date = LocalDate.parse(text, parser);
      return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
    catch (DateTimeException e)
    {
      throw new ParseException("Invalid date: \"" + s + "\"", 0);
    }
  }

  /** "dd.MM.yyyy". */
  public static String format(Date d)
  {
    return GERMAN.format(d);
  }

  /** True when the day of d is today or earlier. */
  public static boolean isLesserOrEqualsToday(Date d)
  {
    LocalDate day = d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    return !day.isAfter(LocalDate.now());
  }

  public static int getYearFromDate(Date d)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(d);
    return calendar.get(Calendar.YEAR);
  }

  /** Quarter 1..4 of d. */
  public static int getActualQuarter(Date d)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(d);
    return calendar.get(Calendar.MONTH) / 3 + 1;
  }

  /** First day of the quarter as "dd.MM.yyyy". */
  public static String getQuaralStartDateString(int quarter, int year)
  {
    return LocalDate.of(year, (quarter - 1) * 3 + 1, 1).format(GERMAN_PARSER);
  }

  /** Last day of the quarter as "dd.MM.yyyy". */
  public static String getQuaralEndDateString(int quarter, int year)
  {
    return LocalDate.of(year, (quarter - 1) * 3 + 1, 1).plusMonths(3).minusDays(1).format(GERMAN_PARSER);
  }

  /** Normalises a date accepted by parseDate to "dd.MM.yyyy". */
  public static String parseGermanAndEnglishStrings(String s) throws ParseException
  {
    return format(parseDate(s, false));
  }
}
