package com.selvimex.domain.common;

import java.io.Serializable;

/**
 * Base of the server's audited entities (VocSummary and others).
 */
public class MizeSceEntityAudit implements Serializable {
}
