/*
 * Carries one comment as a mutable bean: a Long id, plus its text, type, author and creation date,
 * all kept as strings.
 */
package com.selvimex.domain.attachmentandcomments;

/**
 * One comment on an entity: its text, type, author and date.
 */
public class GlobalComment {
	/**
	 * The id is a boxed Long and stays null until it is set.
	 */
	private Long id;
	private String comment;
	private String commentType;
	private String createdBy;
	/**
	 * createdDate is a string in whatever form the producer wrote; this class neither parses nor
	 * checks it.
	 */
	private String createdDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
