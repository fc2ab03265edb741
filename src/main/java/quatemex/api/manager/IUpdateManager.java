/*
 * Runnable manager that checks a client build number and exposes the update data and the master
 * server socket address.
 */
package quatemex.api.manager;

import java.net.InetSocketAddress;

import quatemex.api.entity.manager.update.IUpdateData;

public interface IUpdateManager extends IRunnableManager {
	
	boolean checkBuild(int build);
	
	IUpdateData getUpdateData();
	
	InetSocketAddress getMasterServerAddr();
}
