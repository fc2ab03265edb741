/*
 * Lists the kinds of place where bans can be stored.
 */
package quatemex.api.entity.ban;

public enum BanStorageType {
	Xml, Database, Null, Custom;
}
