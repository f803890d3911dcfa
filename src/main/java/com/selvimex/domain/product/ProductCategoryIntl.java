package com.selvimex.domain.product;

/**
 * The localized name of a product category.
 */
public class ProductCategoryIntl {

	private String name;

	public String getName() {
		return name;
	}
}
