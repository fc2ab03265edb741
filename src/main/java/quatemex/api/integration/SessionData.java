/*
 * Value object holding the four integers of a session. ISessionData exposes them as two login keys
 * (accountId, nOneTimeKey) and two play keys (nSession1, nSession2). There are no setters, and
 * equals and hashCode both use all four fields.
 */
package quatemex.api.integration;

import quatemex.api.network.ISessionData;

public class SessionData implements ISessionData
{

    private int accountId;
    private int nOneTimeKey;
    private int nSession1;
    private int nSession2;

    public SessionData(int accountId, int nOneTimeKey, int nSession1, int nSession2)
    {
        this.accountId = accountId;
        this.nOneTimeKey = nOneTimeKey;
        this.nSession1 = nSession1;
        this.nSession2 = nSession2;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        // Comparing classes exactly means an instance of a subclass never equals a plain
        // SessionData, even with the same four values.
        if(o == null || getClass() != o.getClass())
            return false;

        SessionData that = (SessionData)o;

        if(accountId != that.accountId)
            return false;
        if(nOneTimeKey != that.nOneTimeKey)
            return false;
        if(nSession1 != that.nSession1)
            return false;
        return nSession2 == that.nSession2;

    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier hash over the four fields in declaration order; for values 1, 2,
        // 3, 4 it gives ((1*31+2)*31+3)*31+4 = 31810, and larger values wrap silently in int
        // arithmetic.
        int result = accountId;
        result = 31 * result + nOneTimeKey;
        result = 31 * result + nSession1;
        result = 31 * result + nSession2;
        return result;
    }

    @Override
    public int getLoginKey1()
    {
        return accountId;
    }

    @Override
    public int getLoginKey2()
    {
        return nOneTimeKey;
    }

    @Override
    public int getPlayKey1()
    {
        return nSession1;
    }

    @Override
    public int getPlayKey2()
    {
        return nSession2;
    }
}
