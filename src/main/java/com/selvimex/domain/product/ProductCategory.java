package com.selvimex.domain.product;

import java.util.List;

/**
 * A product category (a brand in the subscription screens): its code and its localized texts.
 */
public class ProductCategory {

	private String categoryCode;
	private List<ProductCategoryIntl> intls;

	public String getCategoryCode() {
		return categoryCode;
	}

	public List<ProductCategoryIntl> getIntls() {
		return intls;
	}
}
