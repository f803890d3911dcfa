/*
 * A plain data holder for one comment-history entry. Each getter returns its stored field and each
 * setter overwrites it, with no checks.
 */
package com.selvimex.domain.partscatalog;

/**
 * One entry of a comment history: id, text, type, who wrote it and when.
 */
public class Comment {

	/**
	 * As a primitive int it is 0 until setId is called.
	 */
	private int id;
	private String comments;
	private String commentType;
	private String updatedByUser;
	/**
	 * The date is kept as a string; nothing here parses or checks its format.
	 */
	private String createdDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getUpdatedByUser() {
		return updatedByUser;
	}

	public void setUpdatedByUser(String updatedByUser) {
		this.updatedByUser = updatedByUser;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
