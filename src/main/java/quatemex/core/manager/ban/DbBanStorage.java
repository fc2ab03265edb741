/*
 * Stores bans in the smrt_bans table and their accounts in smrt_banned_accounts, linked by the
 * generated ban_id. Each read builds a Ban from one row through readBan, which runs a second query
 * to load that ban's accounts. Adding inserts the ban row and then saves its accounts under the
 * returned key. Updating rewrites the row and replaces all of its account rows.
 */
package quatemex.core.manager.ban;

import java.security.InvalidParameterException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.ban.BanStorageType;
import quatemex.api.entity.ban.IBanStorage;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.entity.manager.ban.ITimedAccount;
import quatemex.core.db.DatabaseHelper;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Accounts;
import quatemex.core.entity.ban.Ban;
import quatemex.core.entity.ban.TimedAccount;
import quatemex.core.utils.LogUtils;

class DbBanStorage implements IBanStorage {

    private final String TABLE_NAME = "smrt_bans";
    private final String ACC_TABLE_NAME = "smrt_banned_accounts";
    private final String INSERT_BAN_QUERY = "INSERT INTO " + TABLE_NAME + " (hwid,type,time,end_time,gm_obj_id,comment) VALUES(?,?,?,?,?,?)";
    private final String UPDATE_BAN_QUERY = "UPDATE " + TABLE_NAME + " SET hwid=?,type=?,time=?,end_time=?,gm_obj_id=?,comment=? WHERE ban_id=?";
    private final String INSERT_ACC_QUERY = "INSERT INTO " + ACC_TABLE_NAME + " (ban_id,account,time) VALUES(?,?,?)";
    private final String DELETE_ACCS_QUERY = "DELETE FROM " + ACC_TABLE_NAME + " WHERE ban_id = ?";
    private final String SELECT_BAN_QUERY_ALL = "SELECT ban_id,hwid,type,time,end_time,gm_obj_id,comment FROM " + TABLE_NAME;
    private final String SELECT_BAN_QUERY_BY_ID = SELECT_BAN_QUERY_ALL + " WHERE ban_id=?";
    private final String SELECT_BAN_QUERY_BY_HWID = SELECT_BAN_QUERY_ALL + " WHERE hwid=?";
    /**
     * The WHERE on b.account keeps only bans that have an account row with exactly this value;
     * only the first matching row is read.
     */
    private final String SELECT_BAN_QUERY_BY_ACCOUNT = "SELECT a.ban_id, a.hwid, a.type, a.time, a.end_time, a.gm_obj_id, a.comment FROM " + TABLE_NAME + " a LEFT JOIN " + ACC_TABLE_NAME + " b ON a.ban_id = b.ban_id WHERE b.account = ?";
    private final String SELECT_ACC_QUERY = "SELECT account,time FROM " + ACC_TABLE_NAME + " WHERE ban_id=?";
    private final String SELECT_BY_HWID_QUERY = "SELECT (ban_id) FROM " + TABLE_NAME + " WHERE hwid=?";
    private final String DELETE_BAN_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE ban_id=?";

    /**
     * Creates both tables from their SQL scripts; an exception here makes BanManager fall back to
     * XML storage.
     */
    DbBanStorage() throws Exception {
        DatabaseHelper.createTableIfNotExist("smrt_bans.sql");
        DatabaseHelper.createTableIfNotExist("smrt_banned_accounts.sql");
    }

    @Override
    public Map<IHwidEntity, IBan> getBans() {
        final Map<IHwidEntity, IBan> bans = new HashMap<>();
        // Rows whose ban cannot be read are skipped; a later row with the same hwid replaces an
        // earlier one in the map.
        DatabaseHelper.select(SELECT_BAN_QUERY_ALL, rset -> {
            while (rset.next()) {
                final IBan ban = readBan(rset);
                if (ban != null) {
                    bans.put(ban.getHwid(), ban);
                }
            }
        });
        return bans;
    }

    @Override
    public IBan getBan(IHwidEntity hwid) {
        // Only the first row for the hwid is read; returns null when there is none.
        return DatabaseHelper.select(SELECT_BAN_QUERY_BY_HWID, (PreparedStatement st) -> {
            st.setString(1, hwid.getPlain());
        }, (ResultSet rset) -> {
            if (rset.next()) {
                return readBan(rset);
            } else {
                return null;
            }
        });
    }

    IBan getBan(int id) {
        return DatabaseHelper.select(SELECT_BAN_QUERY_BY_ID, (PreparedStatement st) -> {
            st.setInt(1, id);
        }, (ResultSet rset) -> {
            if (rset.next()) {
                return readBan(rset);
            } else {
                return null;
            }
        });
    }

    @Override
    public IBan getBanByAccount(@NonNull String account) {
        return DatabaseHelper.select(SELECT_BAN_QUERY_BY_ACCOUNT, (PreparedStatement st) -> {
            st.setString(1, account);
        }, (ResultSet rset) -> {
            if (rset.next()) {
                return readBan(rset);
            } else {
                return null;
            }
        });
    }

    @Override
    public void addBan(@NonNull IBan ban) {
        // The generated key becomes the ban's id, and accounts are saved only after that key is
        // known, because their rows reference it.
        DatabaseHelper.execute(INSERT_BAN_QUERY, (PreparedStatement st) -> {
            st.setString(1, ban.getHwid().getPlain());
            st.setString(2, ban.getType().name());
            st.setLong(3, ban.getTime());
            st.setLong(4, ban.getBannedUntil());
            st.setInt(5, ban.getGmObjId());
            st.setString(6, ban.getComment());
        }, (Integer key) -> {
            ban.setId(key);
            saveAccounts(key, ban.getAccounts().getValues());
        });
    }

    @Override
    public void updateBan(IBan ban) {
        final int id = ban.getId();
        // The returned count tells whether a row with this ban_id existed.
        final int count = DatabaseHelper.execute(UPDATE_BAN_QUERY, (PreparedStatement st) -> {
            st.setString(1, ban.getHwid().getPlain());
            st.setString(2, ban.getType().name());
            st.setLong(3, ban.getTime());
            st.setLong(4, ban.getBannedUntil());
            st.setInt(5, ban.getGmObjId());
            st.setString(6, ban.getComment());
            st.setInt(7, id);
        });
        // Accounts are replaced, not merged: all rows for the ban are deleted and the current set
        // is inserted again.
        if (count > 0) {
            DatabaseHelper.execute(DELETE_ACCS_QUERY, (PreparedStatement st) -> {
                st.setInt(1, id);
            });
            saveAccounts(id, ban.getAccounts().getValues());
        }
    }

    /**
     * Runs one INSERT per account; an empty set writes nothing.
     */
    private void saveAccounts(final int banId, final Set<ITimedAccount> accounts) {
        accounts.forEach((ITimedAccount acc) -> {
            DatabaseHelper.execute(INSERT_ACC_QUERY, (PreparedStatement st) -> {
                st.setInt(1, banId);
                st.setString(2, acc.getValue());
                st.setLong(3, acc.getTime());
            });
        });
    }

    @Override
    public boolean removeBan(IBan ban) {
        // With an id the row is deleted directly; without one the ban is first looked up by hwid.
        if (ban.getId() > 0) {
            return removeBanById(ban.getId());
        } else {
            return removeBan(ban.getHwid()) != null;
        }
    }

    @Override
    public IBan removeBan(IHwidEntity hwid) {
        final IBan ban = getBan(hwid);
        if (ban != null) {
            removeBanById(ban.getId());
        }
        return ban;
    }

    @Override
    public BanStorageType getType() {
        return BanStorageType.Database;
    }

    /**
     * True when the DELETE changed at least one row; account rows are not deleted here.
     */
    private boolean removeBanById(int id) {
        return DatabaseHelper.execute(DELETE_BAN_QUERY, (PreparedStatement st) -> {
            st.setInt(1, id);
        }) != 0;
    }

    @Override
    public void shutdown() {
    }

    /**
     * Column indexes follow the SELECT order: ban_id, hwid, type, time, end_time, gm_obj_id,
     * comment. An unparsable hwid or an unknown type name logs the ban_id and returns null, so
     * getBans skips that row.
     */
    private IBan readBan(ResultSet rset) {
        try {
            final int banId = rset.getInt(1);
            final IHwidEntity hwid;
            try {
                hwid = new Hwid(rset.getString(2));
            } catch (InvalidParameterException e) {
                LogUtils.log("Incorrect hwid in database on ban_id: " + banId);
                return null;
            }
            final Ban ban = new Ban(hwid, rset.getString(7));
            ban.setId(banId);
            try {
                ban.setType(BanType.valueOf(rset.getString(3)));
            } catch (IllegalArgumentException e) {
                LogUtils.log("Incorrect ban type in database on ban_id: " + banId);
                return null;
            }
            ban.setTime(rset.getLong(4));
            ban.setBannedUntil(rset.getLong(5));
            ban.setGmObjId(rset.getInt(6));
            final Set<ITimedAccount> accs = new HashSet<>();
            // A nested query per ban loads its accounts, so reading N bans runs N extra queries.
            DatabaseHelper.select(SELECT_ACC_QUERY, (PreparedStatement st) -> {
                st.setInt(1, banId);
            }, (ResultSet accRs) -> {
                while (accRs.next()) {
                    accs.add(new TimedAccount(accRs.getString(1), accRs.getLong(2)));
                }
            });
            final Accounts accounts = new Accounts();
            accounts.setValues(accs);
            ban.setAccounts(accounts);
            return ban;
        } catch (SQLException sqle) {
            LogUtils.log("Failed to load ban from rset", sqle);
            return null;
        }
    }

}
