/*
 * Exposes the banlist's accounts as a set of timed account entries.
 */
package quatemex.api.entity.manager.ban;

import java.util.Set;

/**
 * Аккаунты банлиста.
 *
 */
public interface IAccounts
{
    Set<ITimedAccount> getValues();
}
