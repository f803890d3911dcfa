package com.selvimex.domain;

import java.util.List;

/**
 * The back-end's reply envelope: {@code {meta:{status, statusCode, totalRecords, appMessages}, items:[…]}}.
 */
public class MizeResponse<T> {

	private ResponseMeta meta;
	private List<T> items;

	public ResponseMeta getMeta() {
		return meta;
	}

	public void setMeta(ResponseMeta meta) {
		this.meta = meta;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
