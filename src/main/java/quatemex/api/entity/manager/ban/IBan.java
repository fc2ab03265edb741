package quatemex.api.entity.manager.ban;

import quatemex.api.entity.IHwidEntity;

/**
 * Данные бана.
 *
 */
public interface IBan
{
    /**
     * The id is writable through setId, so it can be assigned after the ban object exists.
     */
    int getId();
    void setId(int id);

    /**
     * Добавить новые значения аккаунтов
     * @param other
     * @return
     */
    boolean addAccounts(IBan other);

    /**
     * Добавить новое значение аккаунта
     * @param name
     * @return
     */
    boolean addAccount(String name);

    /**
     * Найти значение аккаунта
     * @param accountName
     * @return
     */
    boolean findAccount(String accountName);

    String[] getAccountNames();

    /**
     * Истёк ли бан
     * @return
     */
    boolean isExpired();

    /**
     * The end time stays writable, while type, time and comment have getters only.
     */
    long getBannedUntil();
    void setBannedUntil(long bannedUntil);

    int getGmObjId();
    void setGmObjId(int gmObjId);

    boolean isValid();

    IHwidEntity getHwid();

    BanType getType();
    long getTime();
    String getComment();

    IAccounts getAccounts();

    long getLastUpdate();
}
