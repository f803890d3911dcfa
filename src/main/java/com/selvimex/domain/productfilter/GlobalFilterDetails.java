package com.selvimex.domain.productfilter;

/**
 * Holds the product filter chosen for the searches of the session; cleared when the search screen
 * is left.
 */
public class GlobalFilterDetails {
	private static GlobalFilterDetails instance;
	private Object globalFilterModel;

	public static synchronized GlobalFilterDetails getInstance() {
		if (instance == null) {
			instance = new GlobalFilterDetails();
		}
		return instance;
	}

	public Object getGlobalFilterModel() {
		return globalFilterModel;
	}

	public void setGlobalFilterModel(Object globalFilterModel) {
		this.globalFilterModel = globalFilterModel;
	}
}
