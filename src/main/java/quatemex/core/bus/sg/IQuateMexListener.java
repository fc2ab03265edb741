/*
 * Common parent of this package's listener interfaces, binding Listener to IQuateMexBus.
 */
package quatemex.core.bus.sg;

import quatemex.api.bus.IQuateMexBus;
import quatemex.f2c.listener.event.Listener;

public interface IQuateMexListener extends Listener<IQuateMexBus> {

}
