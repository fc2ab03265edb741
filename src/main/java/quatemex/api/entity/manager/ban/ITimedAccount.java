package quatemex.api.entity.manager.ban;

/**
 * Аккаунт с привязанным к нему временем бана.
 *
 */
public interface ITimedAccount
{
    /**
     * Pairs an account name with a ban time of its own.
     */
    String getValue();
    long getTime();
}
