/*
 * Runs init on an emptied quatemex folder and checks that it refuses to start and still writes the
 * configuration failure to the general log.
 */
package quatemex.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import quatemex.Work;
import quatemex.spi.QuateMexSPI;

class StartWithoutConfigTest {

    @Test
    void refusesWithoutConfig() throws Exception {
        Work.clean();
        assertFalse(QuateMexSPI.getQuateMexService().init());
        assertTrue(Work.generalLog().contains("Failed to load configuration from file."));
    }
}
