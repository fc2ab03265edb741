package quatemex.api.entity.manager.ban;

/**
 * Тип бана.
 *
 */
public enum BanType
{
    /**
     * BanType has only these two values, so any switch over it must handle both.
     */
    NORMAL,
    TEMP
}
