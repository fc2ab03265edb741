/*
 * Exposes a banlist as a set of IBan entries.
 */
package quatemex.api.entity.manager.ban;

import java.util.Set;

/**
 * Банлист.
 *
 */
public interface IBanList
{
    Set<IBan> getBans();
}
