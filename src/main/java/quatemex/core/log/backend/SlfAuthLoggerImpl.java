/*
 * Writes each game login to an SLF4J logger named "QuateMexAuth" at INFO level, recording the
 * account name, the plain HWID and the IP address.
 */
package quatemex.core.log.backend;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quatemex.api.logging.IAuthLogger;

public class SlfAuthLoggerImpl implements IAuthLogger {
	private final static String LOGGER_NAME = "QuateMexAuth";

	private final Logger log;

	public SlfAuthLoggerImpl() {
		this.log = LoggerFactory.getLogger(LOGGER_NAME);
	}

	@Override
	public void log(String accountName, String plainHwid, String ipAddr) {
		log.info("Account {} logged in game with HWID {} and IP {}", accountName, plainHwid, ipAddr);
	}
}
