package com.selvimex.common;

/**
 * Marker for the dynamic widget containers; the widget constants live with their users.
 */
public interface MZDyWidgetConstants {
}
