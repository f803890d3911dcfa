package com.selvimex.domain.attachmentandcomments;

/**
 * The attachments and comments of a knowledge item, with its title.
 */
public class KCGlobalAttachmentAndComment extends GlobalAttachmentAndCommentsDomain {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
