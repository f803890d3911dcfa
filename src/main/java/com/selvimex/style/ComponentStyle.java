package com.selvimex.style;

import java.util.Map;

/**
 * Branding of the dynamic form widgets (the BRANDING_JSON extra): the title and value text styles
 * and the colour of each error severity.
 */
public class ComponentStyle {

    private TextStyle title;
    private TextStyle value;
    private Map<String, String> errorSeverityColor;

    public TextStyle getTitle() {
        return title;
    }

    public TextStyle getValue() {
        return value;
    }

    public Map<String, String> getErrorSeverityColor() {
        return errorSeverityColor;
    }

    /** Font name, colour ("#RRGGBB") and size (sp) of a kind of text. */
    public static class TextStyle {
        private String fontName;
        private String fontColor;
        private float fontSize;

        public String getFontName() {
            return fontName;
        }

        public String getFontColor() {
            return fontColor;
        }

        public float getFontSize() {
            return fontSize;
        }
    }
}
