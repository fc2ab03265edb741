/*
 * Single entry point for obtaining a database connection.
 */
package quatemex.api.integration;

public interface IDatabaseService
{

    IDatabaseConnection getConnection();
}
