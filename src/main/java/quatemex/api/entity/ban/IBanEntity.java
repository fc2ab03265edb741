/*
 * Declares a ban's type, start time, duration, game master object ID and comment, and it is
 * serializable.
 */
package quatemex.api.entity.ban;

import java.io.Serializable;

public interface IBanEntity
	extends Serializable {
	IBanEntity.EType getType();

	void setType(IBanEntity.EType type);

	long getTime();

	void setTime(long time);

	long getDuration();

	void setDuration(long duration);

	int getGmObjectId();

	void setGmObjectId(int gmObjectId);

	String getComment();

	void setComment(String comment);

	/**
	 * Sets a ban as either Normal or Temporary.
	 */
	public enum EType {
		Normal, Temporary;
	}
}
