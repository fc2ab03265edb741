/*
 * A ban tied to an account name.
 */
package quatemex.api.entity.ban;

public interface IAccountBanEntity
	extends IBanEntity {
	String getAccountName();

	void setAccountName(String accountName);
}
