/*
 * Function-like callback that maps its input to a result and may throw SQLException.
 */
package quatemex.core.db;

import java.sql.SQLException;

public interface SqlConsumerEx<T, R> {

    R accept(T t) throws SQLException;

}
