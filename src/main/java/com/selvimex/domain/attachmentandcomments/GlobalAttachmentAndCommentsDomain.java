/*
 * Groups the attachments and comments of one entity, named by its id and entity type, into one
 * mutable bean. Each setter stores the caller's list itself, not a copy.
 */
package com.selvimex.domain.attachmentandcomments;

import com.selvimex.domain.common.EntityAttachment;

import java.util.List;

/**
 * The attachments and comments of one entity, as the save call sends them.
 */
public class GlobalAttachmentAndCommentsDomain {
	private Long id;
	private String entityType;
	/**
	 * Both lists start as null rather than empty, so a caller must check for null before iterating
	 * when nothing has been set.
	 */
	private List<EntityAttachment> attachments;
	private List<GlobalComment> comments;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}

	public List<GlobalComment> getComments() {
		return comments;
	}

	public void setComments(List<GlobalComment> comments) {
		this.comments = comments;
	}
}
