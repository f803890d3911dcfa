package com.selvimex.domain.businessentity;

/**
 * A business entity (dealer, customer, …) as the notification records reference it.
 */
public class BusinessEntity {
}
