package com.selvimex.knowledgecenter.services;

import com.selvimex.knowledgecenter.common.WebPageDownLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of web-page saves, each told of every save's start, progress and end.
 */
public class SaveWebPageService {

	private static final List<WebPageDownLoadListener> listeners = new ArrayList<WebPageDownLoadListener>();

	public static synchronized void addListener(WebPageDownLoadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeListener(WebPageDownLoadListener listener) {
		listeners.remove(listener);
	}
}
