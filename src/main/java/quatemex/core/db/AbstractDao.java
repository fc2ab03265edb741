/*
 * Base for data-access objects. Each helper opens a connection, prepares one statement and lets
 * caller-supplied SqlConsumers bind parameters or read results, with try-with-resources closing
 * everything. Table creation reports success as a boolean. The update and select helpers log any
 * exception and return normally, so when a statement fails, the only sign is that later callbacks
 * don't run.
 */
package quatemex.core.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Collectors;

import quatemex.api.integration.IDatabaseConnection;
import quatemex.api.integration.IDatabaseService;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public abstract class AbstractDao
{
    protected IDatabaseService databaseService;

    public AbstractDao()
    {
        // The SPI lookup runs in every DAO constructor, and each instance keeps its own reference.
        databaseService = QuateMexSPI.getDatabaseService();
    }

    protected boolean createTableIfNotExist(String creationResourceSqlFile)
    {
        // A path without a leading slash resolves inside this class's package, quatemex/core/db. A
        // missing resource returns false before any connection is opened.
        URL url = AbstractDao.class.getResource(creationResourceSqlFile);
        if (url == null)
            return false;

        String sql;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream())))
        {
            // Lines are joined with newlines, so the whole script goes to the driver as one
            // statement.
            sql = reader.lines().collect(Collectors.joining("\n"));
        }
        catch (IOException e)
        {
            return false;
        }

        try(IDatabaseConnection con = databaseService.getConnection();
            PreparedStatement createStmt = con.prepareStatement(sql))
        {
            createStmt.execute();
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    protected void execute(String query, SqlConsumer<PreparedStatement> func)
    {
        try(IDatabaseConnection con = databaseService.getConnection();
            PreparedStatement st = con.prepareStatement(query))
        {
            // The binder runs before executeUpdate, so func must set every parameter.
            func.accept(st);
            st.executeUpdate();
        }
        catch (Exception e)
        {
            LogUtils.log(e);
        }
    }

    protected void execute(String query, SqlConsumer<PreparedStatement> func, SqlConsumer<Integer> funcKeys)
    {
        try(IDatabaseConnection con = databaseService.getConnection();
            PreparedStatement st = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            func.accept(st);
            st.executeUpdate();
            // Only the first column of the first generated-key row is passed on, read as an int.
            // If no key comes back, funcKeys is not called.
            try(ResultSet rs = st.getGeneratedKeys())
            {
                if (rs.next())
                    funcKeys.accept(rs.getInt(1));
            }
        }
        catch (Exception e)
        {
            LogUtils.log(e);
        }
    }

    protected void select(String query, SqlConsumer<PreparedStatement> stmtFunc, SqlConsumer<ResultSet> rsetFunc)
    {
        try(IDatabaseConnection con = databaseService.getConnection();
            PreparedStatement stmt = con.prepareStatement(query))
        {
            // A null binder is allowed for queries without parameters, which the two-argument
            // overload relies on.
            if (stmtFunc != null)
                stmtFunc.accept(stmt);

            try(ResultSet rset = stmt.executeQuery())
            {
                // The ResultSet closes as soon as rsetFunc returns, so rows must be read inside
                // the callback.
                rsetFunc.accept(rset);
            }
        }
        catch (Exception e)
        {
            LogUtils.log(e);
        }
    }

    protected void select(String query, SqlConsumer<ResultSet> rsetFunc)
    {
        select(query, null, rsetFunc);
    }
}
