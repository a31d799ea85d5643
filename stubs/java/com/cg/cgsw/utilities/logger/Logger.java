// Stand-in for the maker's logging library.
package com.cg.cgsw.utilities.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide logger. Every line goes to the console and is appended to the log file named by the
 * system property "logger.file" (default: dmp_migration.log in java.io.tmpdir).
 */
public final class Logger
{
  private static final Logger INSTANCE = new Logger();

  private final SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
  private PrintWriter file;

  private Logger()
  {
    String path = System.getProperty("logger.file",
        new File(System.getProperty("java.io.tmpdir"), "dmp_migration.log").getPath());
    try
    {
      file = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      System.err.println("Log file " + path + " cannot be opened, logging to the console only: " + e);
    }
  }

  public static Logger getInstance()
  {
    return INSTANCE;
  }

  public void debug(Object src, String msg)
  {
    log("DEBUG", src, msg, null);
  }

  public void debug(Object src, String msg, Throwable t)
  {
    log("DEBUG", src, msg, t);
  }

  public void debug(Object src, Throwable t)
  {
    log("DEBUG", src, null, t);
  }

  public void info(Object src, String msg)
  {
    log("INFO", src, msg, null);
  }

  public void info(Object src, String msg, Throwable t)
  {
    log("INFO", src, msg, t);
  }

  public void warn(Object src, String msg)
  {
    log("WARN", src, msg, null);
  }

  public void warn(Object src, String msg, Throwable t)
  {
    log("WARN", src, msg, t);
  }

  public void error(Object src, String msg)
  {
    log("ERROR", src, msg, null);
  }

  public void error(Object src, String msg, Throwable t)
  {
    log("ERROR", src, msg, t);
  }

  public void error(Object src, Throwable t)
  {
    log("ERROR", src, null, t);
  }

  private synchronized void log(String level, Object src, String msg, Throwable t)
  {
    String category = src == null ? "-"
        : (src instanceof Class ? ((Class<?>) src).getSimpleName() : src.getClass().getSimpleName());
    StringBuilder line = new StringBuilder()
        .append(timestamp.format(new Date())).append(' ')
        .append(level).append(' ')
        .append('[').append(category).append("] ")
        .append(msg != null ? msg : (t != null ? String.valueOf(t) : ""));
    if (t != null)
    {
      StringWriter trace = new StringWriter();
      t.printStackTrace(new PrintWriter(trace));
      line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
    }
    PrintStream console = ("DEBUG".equals(level) || "INFO".equals(level)) ? System.out : System.err;
    console.println(line);
    if (file != null)
    {
      file.println(line);
      file.flush();
    }
  }
}
