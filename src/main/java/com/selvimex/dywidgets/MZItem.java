package com.selvimex.dywidgets;

/**
 * A field-group widget kept per repeat key by the host screen.
 */
public interface MZItem {
}
