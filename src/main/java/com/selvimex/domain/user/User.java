package com.selvimex.domain.user;

import java.util.List;

/**
 * A user as the subscription calls return him: the brands (product categories) mapped to him.
 */
public class User {

	private List<UserBrandMapping> userBrandMapping;

	public List<UserBrandMapping> getUserBrandMapping() {
		return userBrandMapping;
	}
}
