package com.selvimex.domain.search;

/**
 * A URL entry of a search entity's additional attributes; nothing reads its members yet.
 */
public class EntityUrl {
}
