package com.attributes;

import com.selvimex.domain.MizeResponse;

/**
 * Hears the entity-definition call of {@link Attributes}: started, then its reply.
 */
public interface AttributesListener {

	void onAttributesTaskStarted();

	void onAttributesTaskCompleted(MizeResponse mizeResponse);
}
