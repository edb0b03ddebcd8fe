/*
 * Mutable holder for a host, two ports, flags, retries and timeout.
 */
package com.taldelor.service;

public class ServerConfig {
	public int port1;
	public int port2;
	public int flags;
	public String host;
	public int retryCount;
	public int timeout;
}
