// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dal;

/**
 * Error of the business-level data-access layer.
 */
public class DalException extends Exception
{
  public enum EDalError
  {
    PATIENT_INCURANCENR_EXIST,
    PATIENT_NAME_EXIST,
    ERROR
  }

  private final EDalError dalError;

  public DalException(EDalError dalError, String message)
  {
    super(message);
    this.dalError = dalError;
  }

  public DalException(EDalError dalError, String message, Throwable cause)
  {
    super(message, cause);
    this.dalError = dalError;
  }

  public EDalError getDalError()
  {
    return dalError;
  }
}
