/*
 * A process-wide registry of named values. computeIfAbsent makes exactly one entry per name, even
 * on concurrent first use, and entries are never removed. The volatile value makes each write
 * visible to other threads.
 */
package com.taldelor.set;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named statistics entries, each made on first use with a null value.
 */
public class StatsMonitor {
	private static final ConcurrentHashMap<String, StatsMonitor> entries = new ConcurrentHashMap<String, StatsMonitor>();

	private volatile Object value;

	public static StatsMonitor get(String name) {
		return entries.computeIfAbsent(name, key -> new StatsMonitor());
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
