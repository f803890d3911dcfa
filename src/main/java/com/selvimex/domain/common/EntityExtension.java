package com.selvimex.domain.common;

/**
 * An extension entry of a record; nothing reads its members yet.
 */
public class EntityExtension {
}
