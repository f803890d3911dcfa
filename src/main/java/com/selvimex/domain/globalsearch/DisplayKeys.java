package com.selvimex.domain.globalsearch;

import java.util.List;

/**
 * Which attributes a knowledge result card shows in its header (title), body (summary) and footer
 * (details), as read from the asset kc_result_card.json.
 */
public class DisplayKeys {
	private List<Key> header;
	private List<Key> body;
	private List<Key> footer;

	public List<Key> getHeader() {
		return header;
	}

	public List<Key> getBody() {
		return body;
	}

	public List<Key> getFooter() {
		return footer;
	}
}
