/*
 * Adds an extension record and a list of attachments to the audited base, so subclasses such as
 * EntityActivity carry both alongside the record id.
 */
package com.selvimex.domain.common;

import java.util.List;

/**
 * An audited entity that carries an extension record and attachments.
 */
public class MizeExtensionAudit extends MizeSceEntityAudit {

	private static final long serialVersionUID = 1L;

	private Extension extension;
	/**
	 * The list is held by reference and is null until it is set.
	 */
	private List<EntityAttachment> attachments;

	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}
}
