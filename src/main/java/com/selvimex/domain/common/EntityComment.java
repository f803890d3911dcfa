/*
 * Carries one activity comment as a Serializable bean whose id, text, author and date are all
 * strings.
 */
package com.selvimex.domain.common;

import java.io.Serializable;

/**
 * One comment of an entity activity: its text, author and time.
 */
public class EntityComment implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized copies readable while the fields stay
	 * compatible; change it only for an incompatible change of form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike MizeSceEntity's Long id, this id is a string, and the class defines no equals, so two
	 * comments compare by identity.
	 */
	private String id;
	private String comments;
	private String createdByUser;
	private String createdDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
