/*
 * Holds one hardware-ID ban that JAXB reads and writes as XML through its fields. It carries a
 * type, a start time, an optional end time, an optional GM object id, a comment and the accounts
 * seen on that hardware. The two public constructors choose the type, NORMAL with no end or TEMP
 * with an end, and both go through the private one, which rejects a null hwid and stamps the times
 * from the clock. Accounts come in from the live session for the hwid, from another ban or one
 * name at a time. lastUpdate and id are transient, so the XML never holds them. Zero stands for
 * "absent" in the end time and GM id accessors.
 */
package quatemex.core.entity.ban;

import java.security.InvalidParameterException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.entity.manager.ban.ITimedAccount;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.ISession;
import quatemex.core.entity.Hwid;
import quatemex.spi.QuateMexSPI;

@XmlRootElement(name = "ban")
@XmlAccessorType(XmlAccessType.FIELD)
public class Ban implements IBan {

    @XmlAttribute(name = "hwid", required = true)
    private Hwid hwid;
    @XmlAttribute(name = "type", required = true)
    private BanType type;
    @XmlAttribute(name = "time")
    private long time;
    @XmlElement(name = "end_time")
    private Long bannedUntil;
    @XmlElement(name = "gmObjId")
    private Integer gmObjId;
    @XmlElement(name = "comment")
    private String comment;
    @XmlElement
    private Accounts accounts;

    private transient long lastUpdate;
    private transient int id;

    /**
     * Used by JAXB: it starts with an empty Accounts and leaves hwid and type null until
     * unmarshalling fills them, and isValid reports false if either stays null.
     */
    @Deprecated
    Ban() {
        this.accounts = new Accounts();
    }

    public Ban(IHwidEntity hwid, String comment) {
        this(hwid, BanType.NORMAL, comment, null, 0);
    }

    public Ban(IHwidEntity hwid, Long bannedUntil, String comment) {
        this(hwid, BanType.TEMP, comment, bannedUntil, 0);
    }

    /**
     * Both public constructors pass time 0, so time falls back to the current clock; a positive
     * time, such as 1000, would be kept as given.
     */
    private Ban(IHwidEntity hwid, BanType type, String comment, Long bannedUntil, long time) {
        if (hwid == null) {
            throw new InvalidParameterException("HWID can not be null");
        }
        this.accounts = new Accounts();
        // The cast means any IHwidEntity that is not a Hwid fails here with ClassCastException.
        this.hwid = (Hwid) hwid;
        this.bannedUntil = bannedUntil;
        this.comment = comment;
        this.type = type;
        this.lastUpdate = System.currentTimeMillis();
        this.time = time <= 0 ? System.currentTimeMillis() : time;
    }

    /**
     * Each client on the hwid's session that has an account name adds an entry stamped now. Unlike
     * addAccount, names are not lowercased or checked with findAccount, add results are ignored
     * and lastUpdate is left alone. With no session, nothing changes.
     */
    public void addAllKnownAccounts() {
        ISession sess = QuateMexSPI.getQuateMexService().getSessionManager().getSession(hwid);
        if (sess != null) {
            for (AbstractSmartClient client : sess.getClients()) {
                String accountName = client.getAccountName();
                if (accountName != null) {
                    accounts.getValues().add(new TimedAccount(accountName, System.currentTimeMillis()));
                }
            }
        }
    }

    @Override
    public IHwidEntity getHwid() {
        return hwid;
    }

    @Override
    public boolean addAccounts(IBan ban) {
        // The |= keeps looping over every account of the other ban rather than stopping at the
        // first add, and the result is true if any add reported a change.
        boolean added = false;
        for (ITimedAccount account : ban.getAccounts().getValues()) {
            added |= accounts.getValues().add(account);
        }
        return added;
    }

    @Override
    @Deprecated
    public boolean addAccount(String acc) {
        // Returns false for null, for a name already present in any letter case, or when the add
        // fails. For example, "Player1" is refused if "player1" is stored. Only a real add stores
        // the lowercased name and refreshes lastUpdate.
        if (acc == null) {
            return false;
        }
        if (findAccount(acc)) {
            return false;
        }
        if (!accounts.getValues().add(new TimedAccount(acc.toLowerCase(), System.currentTimeMillis()))) {
            return false;
        }
        this.lastUpdate = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean findAccount(String acc) {
        for (ITimedAccount ts : accounts.getValues()) {
            if (acc.equalsIgnoreCase(ts.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getAccountNames() {
        // The array is sized from the current count before the loop, and names come out in the
        // collection's iteration order.
        String[] res = new String[accounts.getValues().size()];
        int i = 0;
        for (ITimedAccount sessionAccount : accounts.getValues()) {
            res[i++] = sessionAccount.getValue();
        }
        return res;
    }

    @Override
    public boolean isExpired() {
        return type == BanType.TEMP && bannedUntil <= System.currentTimeMillis();
    }

    @Override
    public long getBannedUntil() {
        if (bannedUntil == null) {
            return 0;
        }
        return bannedUntil;
    }

    @Override
    public void setBannedUntil(long bannedUntil) {
        this.bannedUntil = bannedUntil == 0 ? null : bannedUntil;
    }

    @Override
    public int getGmObjId() {
        if (gmObjId == null) {
            return 0;
        }
        return gmObjId;
    }

    @Override
    public void setGmObjId(int gmObjId) {
        this.gmObjId = gmObjId == 0 ? null : gmObjId;
    }

    @Override
    public String toString() {
        return "Ban{" +
                "hwid=" + hwid +
                ", type=" + type +
                ", bannedUntil=" + bannedUntil +
                ", comment='" + comment + '\'' +
                '}';
    }

    @Override
    public boolean isValid() {
        if (type == BanType.TEMP && bannedUntil == null) {
            return false;
        }

        if (hwid == null)
            return false;

        if (type == null)
            return false;

        return true;
    }

    @Override
    public BanType getType() {
        return type;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public Accounts getAccounts() {
        return accounts;
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setHwid(Hwid hwid) {
        this.hwid = hwid;
    }

    public void setType(BanType type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAccounts(Accounts accounts) {
        this.accounts = accounts;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Ban)) return false;
        Ban other = (Ban) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.getTime() != other.getTime()) return false;
        if (this.getBannedUntil() != other.getBannedUntil()) return false;
        if (this.getGmObjId() != other.getGmObjId()) return false;
        Object this$hwid = this.getHwid();
        Object other$hwid = other.getHwid();
        if (this$hwid == null ? other$hwid != null : !this$hwid.equals(other$hwid)) return false;
        Object this$type = this.getType();
        Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        Object this$comment = this.getComment();
        Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        Object this$accounts = this.getAccounts();
        Object other$accounts = other.getAccounts();
        return this$accounts == null ? other$accounts == null : this$accounts.equals(other$accounts);
    }

    /**
     * Lets a subclass refuse equality with a plain Ban; equals checks it from the other object's
     * side.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Ban;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $time = this.getTime();
        result = result * PRIME + (int) ($time >>> 32 ^ $time);
        final long $bannedUntil = this.getBannedUntil();
        result = result * PRIME + (int) ($bannedUntil >>> 32 ^ $bannedUntil);
        result = result * PRIME + this.getGmObjId();
        final Object $hwid = this.getHwid();
        result = result * PRIME + ($hwid == null ? 43 : $hwid.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        // The accounts take no part: they grow while the ban is a key of the delayed bans.
        return result;
    }
}
