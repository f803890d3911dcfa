package com.selvimex.domain.cxcloudconfig;

/**
 * One hit of a search answer (hits.hits[i]); its source is kept loosely typed and re-parsed by callers.
 */
public class Hits {

	private String _id;
	private Object _source;

	public String get_id() {
		return _id;
	}

	public Object get_source() {
		return _source;
	}
}
