// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide source of JDBC connections to the add-on Derby database. Every call of
 * getConnection opens a new connection, which the caller closes. The DalHandler constructors
 * choose the database (embedded at the path of an EDaoDatabase constant, or a network server).
 */
public final class DaoConnectionPool
{
  public enum EDaoDatabase
  {
    DAO_DERBY_EMBEDDED;

    private String databasePath;

    public void setDatabasePath(String path)
    {
      this.databasePath = path;
    }

    public String getDatabasePath()
    {
      return databasePath;
    }
  }

  private static final String DDL = "addon_core.sql";
  private static final int MAX_CONNECTIONS = 4;
  private static final DaoConnectionPool INSTANCE = new DaoConnectionPool();

  /** embedded database whose path is read at connection time, or null in client mode */
  private EDaoDatabase embedded;
  /** jdbc:derby://server:port/database in client mode */
  private String clientUrl;
  /** embedded path whose existence has been checked (and created if missing) */
  private String checkedPath;
  private final List<Connection> open = new ArrayList<>();

  private DaoConnectionPool()
  {
  }

  public static DaoConnectionPool getInstance() throws DaoException
  {
    synchronized (INSTANCE)
    {
      if (INSTANCE.embedded == null && INSTANCE.clientUrl == null)
        throw new DaoException("No database has been chosen");
    }
    return INSTANCE;
  }

  /** Uses the embedded database at the path set on the constant (read when connecting). */
  public static void useEmbedded(EDaoDatabase database)
  {
    synchronized (INSTANCE)
    {
      INSTANCE.embedded = database;
      INSTANCE.clientUrl = null;
    }
  }

  /** Uses the Derby network server at jdbc:derby://server:port/databaseName. */
  public static void useClient(String server, String port, String databaseName)
  {
    synchronized (INSTANCE)
    {
      INSTANCE.embedded = null;
      INSTANCE.clientUrl = "jdbc:derby://" + server + ":" + port + "/" + databaseName;
    }
  }

  public synchronized Connection getConnection() throws DaoException
  {
    try
    {
      Connection connection;
      if (clientUrl != null)
        connection = DriverManager.getConnection(clientUrl);
      else
        connection = openEmbedded();
      open.removeIf(this::isClosed);
      open.add(connection);
      return connection;
    }
    catch (SQLException e)
    {
      throw new DaoException("Could not connect to the database: " + e.getMessage(), e);
    }
  }

  private Connection openEmbedded() throws SQLException, DaoException
  {
    String path = embedded.getDatabasePath();
    if (path == null)
      throw new DaoException("No database path set");
    if (path.equals(checkedPath))
      return DriverManager.getConnection("jdbc:derby:" + path);
    // First connection to this path: create the database and its schema if it does not exist.
    Connection connection = DriverManager.getConnection("jdbc:derby:" + path + ";create=true");
    boolean existed = false;
    for (SQLWarning w = connection.getWarnings(); w != null; w = w.getNextWarning())
      existed |= "01J01".equals(w.getSQLState());
    if (!existed)
      runDdl(connection);
    checkedPath = path;
    return connection;
  }

  private static void runDdl(Connection connection) throws SQLException, DaoException
  {
    String script;
    try (InputStream in = DaoConnectionPool.class.getResourceAsStream(DDL))
    {
      if (in == null)
        throw new DaoException("Schema script not found: " + DDL);
      script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new DaoException("Could not read the schema script", e);
    }
    StringBuilder withoutComments = new StringBuilder();
    for (String line : script.split("\\R"))
      if (!line.trim().startsWith("--"))
        withoutComments.append(line).append('\n');
    try (Statement statement = connection.createStatement())
    {
      for (String sql : withoutComments.toString().split(";"))
        if (!sql.isBlank())
          statement.execute(sql.trim());
    }
  }

  public int getMaxConnections()
  {
    return MAX_CONNECTIONS;
  }

  /** Closes every connection still open and shuts an embedded database down. */
  public synchronized void disposeAll() throws DaoException
  {
    for (Connection connection : open)
    {
      try
      {
        connection.close();
      }
      catch (SQLException e)
      {
        // already unusable; nothing to close
      }
    }
    open.clear();
    if (clientUrl != null || embedded == null || embedded.getDatabasePath() == null)
      return;
    checkedPath = null;
    try
    {
      DriverManager.getConnection("jdbc:derby:" + embedded.getDatabasePath() + ";shutdown=true").close();
    }
    catch (SQLException e)
    {
      // 08006 is the normal answer to a shutdown; XJ004 means the database was never opened.
      if (!"08006".equals(e.getSQLState()) && !"XJ004".equals(e.getSQLState()))
        throw new DaoException("Could not shut the database down: " + e.getMessage(), e);
    }
  }

  private boolean isClosed(Connection connection)
  {
    try
    {
      return connection.isClosed();
    }
    catch (SQLException e)
    {
      return true;
    }
  }
}
