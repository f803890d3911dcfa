package com.selvimex.domain.common;

/**
 * A reason recorded on an activity: its description.
 */
public class Reason extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String reasonDesc;

	public String getReasonDesc() {
		return reasonDesc;
	}
}
