// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dao;

import lombok.Getter;

/**
 * One positional SQL parameter; a list of them is bound to the '?' markers in list order.
 */
@Getter
public class DaoSqlField
{
  public enum ESqlType
  {
    /** setString (null binds SQL NULL) */
    daoString,
    /** SQL NULL of type DATE */
    daoDateNull,
    /** the current date */
    daoDateCurrent
  }

  private final ESqlType type;
  private final Object value;

  public DaoSqlField(ESqlType type, Object value)
  {
    this.type = type;
    this.value = value;
  }
}
