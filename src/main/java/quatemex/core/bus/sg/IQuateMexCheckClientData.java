/*
 * Bus listener that takes a client and its AuthData and returns a boolean verdict.
 */
package quatemex.core.bus.sg;

import quatemex.api.entity.AuthData;
import quatemex.api.integration.AbstractSmartClient;

public interface IQuateMexCheckClientData extends IQuateMexListener {

    boolean checkClientData(AbstractSmartClient client, AuthData data);

}
