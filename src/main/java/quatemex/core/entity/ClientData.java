/*
 * Holds an account name with its AuthData and answers client queries by delegating to that
 * AuthData. The no-argument getHwid chooses the generator from GuardProperties.SelectedHWIDGen.
 * Lombok @Data with final fields supplies a constructor that takes both values, while equals,
 * hashCode and toString are written by hand.
 */
package quatemex.core.entity;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;
import quatemex.api.entity.AuthData;
import quatemex.api.entity.HwidGen;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.network.IClientData;
import quatemex.core.properties.GuardProperties;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Data
public class ClientData implements IClientData {

	String accountName;
	AuthData authData;

	@Override
	public IHwidEntity getHwid() {
		// The static setting is read on every call, so changing it changes which hwid later calls
		// return.
		return authData.getHwid(GuardProperties.SelectedHWIDGen);
	}

	@Override
	public IHwidEntity getHwid(HwidGen gen) {
		return authData.getHwid(gen);
	}

	@Override
	public short getSystemLocale() {
		return authData.getLangId();
	}

	@Override
	public boolean isLanguageNative() {
		return authData.isNative();
	}

	@Override
	public int getLanguageType() {
		return authData.getLanguageType();
	}

	@Override
	public int getBuild() {
		return authData.getBuild();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ClientData that = (ClientData) o;
		// Expects both fields to be non-null, since each is dereferenced when comparing with
		// another instance.
		return authData.equals(that.authData) && accountName.equals(that.accountName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(authData, accountName);
	}

	@Override
	public String toString() {
		// The printed hwid comes from the currently selected generator, not from the whole
		// authData.
		return "ClientData{" +
				"accountName=" + accountName +
				", hwid=" + getHwid() +
				'}';
	}
}
