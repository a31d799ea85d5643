// Stand-in for the maker's XML library.
package com.cg.cgsw.utilities.xml;

/**
 * Unchecked wrapper for I/O and parse errors of the XML handler.
 */
public class XmlException extends RuntimeException
{
  private final Exception exception;

  public XmlException(String message, Exception exception)
  {
    super(message, exception);
    this.exception = exception;
  }

  /** The wrapped exception. */
  public Exception getException()
  {
    return exception;
  }
}
