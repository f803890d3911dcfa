package com.selvimex.domain.common;

/**
 * Base of the server's audited entities (VocSummary and others), with the record id of
 * MizeSceEntity.
 */
public class MizeSceEntityAudit extends MizeSceEntity {

	private static final long serialVersionUID = 1L;
}
