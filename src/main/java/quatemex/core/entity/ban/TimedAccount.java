/*
 * Pairs an account name, written as the XML element text, with a time attribute; Ban fills that
 * time with the clock in milliseconds. Both fields are final, so a value never changes after
 * construction except through JAXB's no-argument path.
 */
package quatemex.core.entity.ban;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import quatemex.api.entity.manager.ban.ITimedAccount;

@XmlRootElement(name = "account")
@XmlAccessorType(XmlAccessType.FIELD)
public class TimedAccount implements ITimedAccount {

    @XmlValue
    private final String value;

    @XmlAttribute
    private final long time;

    /**
     * Constructor for JAXB
     */
    public TimedAccount() {
        this.value = null;
        this.time = 0;
    }

    public TimedAccount(String value, long time) {
        this.value = value;
        this.time = time;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public long getTime() {
        return this.time;
    }
}
