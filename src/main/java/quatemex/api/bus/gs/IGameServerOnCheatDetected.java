/*
 * Listener a subscriber implements to receive a client, the BitFlags mask of detected software,
 * the matching SoftwareType list and the DetectionSource.
 */
package quatemex.api.bus.gs;

import java.util.List;

import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;

public interface IGameServerOnCheatDetected extends IGameServerListener {
	void onCheatDetected(AbstractSmartClient client, BitFlags mask, List<SoftwareType> types, DetectionSource context);
}
