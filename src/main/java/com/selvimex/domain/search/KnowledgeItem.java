package com.selvimex.domain.search;

import java.util.List;

/**
 * A knowledge item as /kb/retrieve returns it: its id, title, type and source, the URLs of its page,
 * index and zip, its child items (a guided map's steps) and its additional info.
 */
public class KnowledgeItem {
	private Long id;
	private String title;
	private String type;
	private String source;
	private String category;
	private String accessUrl;
	private String indexUrl;
	private String preSignedUrl;
	private List<KnowledgeItem> children;
	private KnowledgeItemAdditionalInfo kcInfo;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public String getCategory() {
		return category;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public String getPreSignedUrl() {
		return preSignedUrl;
	}

	public List<KnowledgeItem> getChildren() {
		return children;
	}

	public KnowledgeItemAdditionalInfo getKcInfo() {
		return kcInfo;
	}
}
