package com.selvimex.dywidgets;

/**
 * A dynamic UI element that names its element type, component type and numeric id.
 */
public interface DyUIComponent {

    String getUIElementType();

    void setUIElementType(String uiElementType);

    String getUIComponentType();

    void setUIComponentType(String uiComponentType);

    int getIdNum();

    void setIdNum(int idNum);
}
