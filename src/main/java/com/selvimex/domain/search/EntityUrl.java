package com.selvimex.domain.search;

/**
 * A link entry of a search entity's additional attribute (SearchEntityAdditionalAttribute.entityUrls).
 */
public class EntityUrl {
}
