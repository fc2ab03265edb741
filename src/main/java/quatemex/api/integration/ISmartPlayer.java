/*
 * Player view exposing name, object id, admin flag and owning client.
 */
package quatemex.api.integration;

public interface ISmartPlayer
{
    String getName();

    int getObjectId();

    boolean isAdmin();

    AbstractSmartClient getClient();
}
