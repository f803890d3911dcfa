package com.selvimex.syncengine;

/**
 * One record of the sync store: its key and its JSON data.
 */
public class DataObject {

	private final String key;
	private final String data;

	public DataObject(String key, String data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public String getData() {
		return data;
	}
}
