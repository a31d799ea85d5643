// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Runs SQL with positional parameters on one long-lived connection from the DaoConnectionPool
 * (opened on first use, reopened after the pool has closed it). A result set of getQuery keeps
 * its statement open; closing the result set closes the statement.
 */
public class DaoHandler
{
  private Connection connection;

  private synchronized Connection connection() throws DaoException, SQLException
  {
    if (connection == null || connection.isClosed())
      connection = DaoConnectionPool.getInstance().getConnection();
    return connection;
  }

  public void updateQuery(String sql, List<DaoSqlField> params) throws DaoException
  {
    try (PreparedStatement statement = connection().prepareStatement(sql))
    {
      bind(statement, params);
      statement.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new DaoException(e.getMessage(), e);
    }
  }

  public ResultSet getQuery(String sql) throws DaoException
  {
    return getQuery(sql, null);
  }

  public ResultSet getQuery(String sql, List<DaoSqlField> params) throws DaoException
  {
    PreparedStatement statement = null;
    try
    {
      statement = connection().prepareStatement(sql);
      bind(statement, params);
      statement.closeOnCompletion();
      return statement.executeQuery();
    }
    catch (SQLException e)
    {
      close(statement);
      throw new DaoException(e.getMessage(), e);
    }
  }

  /** Primary key (ID_<TABLE>) of the first row of ADDON_CORE.<table> whose column equals value, or null. */
  public String findPrimaryKeyByField(String table, String column, String value) throws DaoException
  {
    return readFirst("SELECT ID_" + table + " FROM ADDON_CORE." + table + " WHERE " + column + " = ?", value);
  }

  /** Value of column in the row of ADDON_CORE.<table> with that primary key (ID_<TABLE>), or null. */
  public String findFieldByPrimaryKey(String pk, String table, String column) throws DaoException
  {
    return readFirst("SELECT " + column + " FROM ADDON_CORE." + table + " WHERE ID_" + table + " = ?", pk);
  }

  private String readFirst(String sql, String value) throws DaoException
  {
    try (PreparedStatement statement = connection().prepareStatement(sql))
    {
      statement.setString(1, value);
      try (ResultSet resultSet = statement.executeQuery())
      {
        return resultSet.next() ? resultSet.getString(1) : null;
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e.getMessage(), e);
    }
  }

  private static void bind(PreparedStatement statement, List<DaoSqlField> params) throws SQLException
  {
    if (params == null)
      return;
    int index = 1;
    for (DaoSqlField field : params)
    {
      switch (field.getType())
      {
        case daoDateNull:
          statement.setNull(index, Types.DATE);
          break;
        case daoDateCurrent:
          statement.setDate(index, new java.sql.Date(System.currentTimeMillis()));
          break;
        default:
          if (field.getValue() == null)
            statement.setNull(index, Types.VARCHAR);
          else
            statement.setString(index, field.getValue().toString());
      }
      index++;
    }
  }

  private static void close(PreparedStatement statement)
  {
    try
    {
      if (statement != null)
        statement.close();
    }
    catch (SQLException e)
    {
      // nothing more to release
    }
  }
}
