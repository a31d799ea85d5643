// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dao;

/**
 * Error of the data-access layer.
 */
public class DaoException extends Exception
{
  public DaoException(String message)
  {
    super(message);
  }

  public DaoException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
