package com.selvimex.domain.clientmeta;

/**
 * A client meta entry: its code (e.g. an inbox code) and the entity it names.
 */
public class ClientMeta {

	private String code;
	private String entityKey;

	public String getCode() {
		return code;
	}

	public String getEntityKey() {
		return entityKey;
	}
}
