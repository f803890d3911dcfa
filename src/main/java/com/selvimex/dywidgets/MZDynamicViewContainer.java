package com.selvimex.dywidgets;

/**
 * A view holding dynamic widgets that can redraw them.
 */
public interface MZDynamicViewContainer {

    void reloadUI();
}
