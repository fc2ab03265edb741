/*
 * Callback like Consumer that may throw SQLException.
 */
package quatemex.core.db;

import java.sql.SQLException;

public interface SqlConsumer<T> {

    void accept(T t) throws SQLException;

}
