package com.selvimex.domain.smartlink;

/**
 * A link from a record to another entity; the app reads none of its values here.
 */
public class EntityLink {
}
