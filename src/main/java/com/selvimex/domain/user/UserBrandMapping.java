package com.selvimex.domain.user;

import com.selvimex.domain.product.ProductCategory;

/**
 * One brand mapped to a user: the brand's product category.
 */
public class UserBrandMapping {

	private ProductCategory category;

	public ProductCategory getCategory() {
		return category;
	}
}
