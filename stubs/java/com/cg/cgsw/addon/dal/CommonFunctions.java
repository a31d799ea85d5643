// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.addon.dao.DaoHandler;
import com.cg.cgsw.addon.dao.DaoSqlField;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.xml.IXmlHandler;
import com.cg.cgsw.utilities.xml.XmlHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the importers: XML reader, SQL executor and a few shared database functions.
 * A documentation holds one module, so the recall values are stored on its DOCUMENTATION_SHORT row.
 */
public class CommonFunctions
{
  protected final IXmlHandler XMLHANDLER = new XmlHandler();

  protected static final DaoHandler DAOHANDLER = new DaoHandler();

  /** Column value as string ("" for SQL NULL). */
  public String readString(ResultSet rs, String column) throws SQLException
  {
    String value = rs.getString(column);
    return value == null ? "" : value;
  }

  /** Closes the result set and its statement; null is ignored. */
  public void disposeResultSet(ResultSet rs)
  {
    if (rs == null)
      return;
    try
    {
      Statement statement = rs.getStatement();
      rs.close();
      if (statement != null)
        statement.close();
    }
    catch (SQLException e)
    {
      Logger.getInstance().debug(this, e);
    }
  }

  /** KV-area id (ORGANIZATION.ID_KVAREA) of the organisation with that BSNR, or null. */
  public String getOrganizationKVareaHead(String bsnr) throws DaoException
  {
    return first("SELECT ID_KVAREA FROM ADDON_CORE.ORGANIZATION WHERE BSNR = ?", bsnr);
  }

  /**
   * The session with that id; a session not yet recorded is opened for the practice being
   * imported (DtoStartParameter.getSessionBSNR()). The DalHandler user functions move open sessions
   * to the practice of the user they handle.
   */
  public DtoUserShow getUserSession(String sessionId) throws DaoException
  {
    String bsnr = first("SELECT BSNR FROM ADDON_CORE.USERSESSION WHERE ID_USERSESSION = ?", sessionId);
    if (bsnr == null)
    {
      bsnr = DtoStartParameter.getSessionBSNR();
      DAOHANDLER.updateQuery("INSERT INTO ADDON_CORE.USERSESSION (ID_USERSESSION, BSNR, LOGIN) VALUES (?, ?, CURRENT_TIMESTAMP)",
          fields(sessionId, bsnr));
    }
    DtoUserShow user = new DtoUserShow();
    user.setBsnr(bsnr);
    return user;
  }

  public boolean isOk(boolean result)
  {
    return result;
  }

  /** Stores the planned date of the next documentation. */
  public void setRecallDate(String date, EDmpModule module, DtoDocumentation dto) throws SQLException
  {
    update("UPDATE ADDON_CORE.DOCUMENTATION_SHORT SET RECALLDATE = ? WHERE ID_DOCUMENTATION = ?", date, dto.getDocumentId());
  }

  /** Stores the documentation interval text. */
  public void setRecallIntervall(String intervall, EDmpModule module, DtoDocumentation dto) throws SQLException
  {
    update("UPDATE ADDON_CORE.DOCUMENTATION_SHORT SET RECALLINTERVALL = ? WHERE ID_DOCUMENTATION = ?", intervall,
        dto.getDocumentId());
  }

  /** The stored documentation interval, or "". */
  public String getRecallIntervall(EDmpModule module, DtoDocumentation dto)
  {
    try
    {
      String value = first("SELECT RECALLINTERVALL FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE ID_DOCUMENTATION = ?",
          dto.getDocumentId());
      return value == null ? "" : value;
    }
    catch (DaoException e)
    {
      Logger.getInstance().error(this, "Could not read the recall interval", e);
      return "";
    }
  }

  /** Stores the recall window. */
  public void setRecallFromUntil(EDmpModule module, DtoDocumentation dto, String from, String until)
  {
    try
    {
      update("UPDATE ADDON_CORE.DOCUMENTATION_SHORT SET RECALLFROM = ?, RECALLUNTIL = ? WHERE ID_DOCUMENTATION = ?", from,
          until, dto.getDocumentId());
    }
    catch (SQLException e)
    {
      Logger.getInstance().error(this, "Could not store the recall window", e);
    }
  }

  private static void update(String sql, String... values) throws SQLException
  {
    try
    {
      DAOHANDLER.updateQuery(sql, fields(values));
    }
    catch (DaoException e)
    {
      throw new SQLException(e.getMessage(), e);
    }
  }

  private static String first(String sql, String value) throws DaoException
  {
    ResultSet rs = DAOHANDLER.getQuery(sql, fields(value));
    try
    {
      return rs.next() ? rs.getString(1) : null;
    }
    catch (SQLException e)
    {
      throw new DaoException(e.getMessage(), e);
    }
    finally
    {
      try
      {
        rs.close();
      }
      catch (SQLException e)
      {
        // statement closes with the result set
      }
    }
  }

  private static List<DaoSqlField> fields(String... values)
  {
    List<DaoSqlField> list = new ArrayList<>();
    for (String value : values)
      list.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, value));
    return list;
  }
}
