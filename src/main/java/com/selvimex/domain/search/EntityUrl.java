package com.selvimex.domain.search;

/**
 * One context link of a search entity attribute.
 */
public class EntityUrl {
}
