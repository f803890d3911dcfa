package com.selvimex.domain;

import com.selvimex.domain.savedsearchdetail.ResultAttribute;

/**
 * The result definition of a search entity: the attributes a result row carries.
 */
public class ResultDefinition {
	private ResultAttribute[] attributes;

	public ResultAttribute[] getAttributes() {
		return attributes;
	}
}
