/*
 * Bus listener that takes a client, a BitFlags value and a DetectionSource, and returns a boolean
 * verdict.
 */
package quatemex.core.bus.sg;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;

public interface IQuateMexCheckDetection extends IQuateMexListener {

    boolean checkDetection(AbstractSmartClient client, BitFlags flags, DetectionSource source);

}
