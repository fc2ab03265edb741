/*
 * A ban tied to a hardware ID.
 */
package quatemex.api.entity.ban;

import quatemex.api.entity.IHwidEntity;

public interface IHwidBanEntity
	extends IBanEntity
{
	IHwidEntity getHwid();

	void setHwid(IHwidEntity hwid);
}
