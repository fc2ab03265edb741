/*
 * Declares a punishment: its action, type and time, a delay range and a multiplier. The setters
 * return the punishment, so calls can be chained.
 */
package quatemex.api.entity;

import quatemex.api.detection.DetectAction;
import quatemex.api.detection.PunishType;

public interface IPunishment {
	DetectAction getAction();

	PunishType getType();

	int getTime();

	int getDelayMin();

	int getDelayMax();

	double getMultiplier();

	IPunishment setDelay(int RandomDelayMin, int RandomDelayMax);

	IPunishment setTime(int time);

	IPunishment setMultiplier(double multiplier);
}
