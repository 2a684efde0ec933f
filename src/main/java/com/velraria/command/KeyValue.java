/*
 * Holds one parsed key and its value; getValue returns a Date as "yyyy-MM-dd HH:mm:ss" text.
 */
package com.velraria.command;

import java.text.SimpleDateFormat;

public class KeyValue {
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		if (value instanceof java.util.Date
				|| value instanceof java.sql.Date) {
			// SimpleDateFormat is not thread-safe, so the shared formatter is locked.
			synchronized (DATE_FORMAT) {
				return DATE_FORMAT.format(value);
			}
		}
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
