/*
 * Declares the logging calls the package hands out: GetLogger returns an implementation after
 * calling init, and callers then write through the put and debug overloads.
 */
package com.client.messaging.lib.log;

/**
 * <pre>
 * package com.client.messaging.lib.log;
 *
 * Logger Interface
 * </pre>
 */
public interface gLogger {
	public void setDebugLevel(int level);
	public void init(String logHome, String logPrefix, String linePostfix);
	public void setLinePostfix(String linePostfix);
	public void setDirection(String direction);
	public void setLogName();
	public void put(String message, String tag);
	public void put(String message);
	public void debug(String message);
	public void debug(Exception e);
	public void put(Exception e);
}
