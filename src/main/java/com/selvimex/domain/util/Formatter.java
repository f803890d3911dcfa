package com.selvimex.domain.util;

import java.util.Collection;

/**
 * Small value checks for domain data.
 */
public class Formatter {

	/** True for a null or empty collection. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
