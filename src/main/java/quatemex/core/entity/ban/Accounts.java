/*
 * JAXB-mapped set of timed accounts, each one written as an account element; equality and hash
 * code depend only on the set's contents.
 */
package quatemex.core.entity.ban;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import quatemex.api.entity.manager.ban.IAccounts;
import quatemex.api.entity.manager.ban.ITimedAccount;

@XmlAccessorType(XmlAccessType.FIELD)
public class Accounts implements IAccounts {

    /**
     * The concrete type tells JAXB which class to build for each element, because the set's
     * element type is an interface it cannot create.
     */
    @XmlElement(name = "account", type = TimedAccount.class)
    private Set<ITimedAccount> values = new HashSet<>();

    @Override
    public Set<ITimedAccount> getValues() {
        return values;
    }

    /**
     * Replaces the reference, so equals and hashCode follow the new set; a null set gives hash
     * code 0.
     */
    public void setValues(Set<ITimedAccount> values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(values, ((Accounts) o).values);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values);
    }
}
