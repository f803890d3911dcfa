package com.selvimex.domain.common;

/**
 * Base of the entities the back-end audits (created/updated by and when); the app reads none of
 * those values.
 */
public class MizeSceEntityAudit extends MizeSceEntity {

	private static final long serialVersionUID = 1L;
}
