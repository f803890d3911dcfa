/*
 * Copies text colour, size and font from the shared component style onto the title and value views
 * of title/value, date, address and lookup widgets, and gives their icon views the icon font the
 * caller passes. componentStyle and customFont are static fields assigned from outside this class;
 * while componentStyle is null, the text style steps are skipped but icon fonts are still set.
 */
package com.selvimex.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.selvimex.style.ComponentStyle;

/**
 * Applies the branding style (parsed once per process by the dynamic screens) to the widgets'
 * labels and values; icon glyphs get the icon font.
 */
public class MZStyleUtils {

    /**
     * Null until assigned; applyTitle and applyValue do nothing while it is null.
     */
    public static ComponentStyle componentStyle;
    /**
     * Applied to titles only; value views keep their current font.
     */
    public static Typeface customFont;

    public static void loadTitleValueStyle(TextView valueText, TextView labelText, Typeface iconFont, TextView compulsoryText) {
        applyTitle(labelText);
        applyValue(valueText);
    }

    public static void loadDateStyle(TextView labelText, TextView dateText, TextView calendarIcon, TextView compulsoryText, Typeface iconFont) {
        applyTitle(labelText);
        applyValue(dateText);
        // The icon font is set even when componentStyle is null.
        calendarIcon.setTypeface(iconFont);
    }

    public static void loadAddressStyle(TextView labelText, TextView emailText, TextView phoneText, TextView phoneIcon, TextView emailIcon, Typeface iconFont) {
        applyTitle(labelText);
        applyValue(emailText);
        applyValue(phoneText);
        phoneIcon.setTypeface(iconFont);
        emailIcon.setTypeface(iconFont);
    }

    public static void loadLookUpStytle(TextView compulsoryText, TextView labelText, TextView valueText, TextView searchIcon, Typeface iconFont) {
        applyTitle(labelText);
        applyValue(valueText);
        searchIcon.setTypeface(iconFont);
    }

    private static void applyTitle(TextView view) {
        if (componentStyle != null) {
            apply(view, componentStyle.getTitle(), customFont);
        }
    }

    private static void applyValue(TextView view) {
        if (componentStyle != null) {
            apply(view, componentStyle.getValue(), null);
        }
    }

    private static void apply(TextView view, ComponentStyle.TextStyle style, Typeface font) {
        if (view == null || style == null) {
            return;
        }
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on other text; an empty colour keeps the view's colour.
        if (style.getFontColor() != null && !style.getFontColor().isEmpty()) {
            view.setTextColor(Color.parseColor(style.getFontColor()));
        }
        // Sizes are in scaled pixels, so they follow the user's font scale; zero or a negative
        // size keeps the view's own size.
        if (style.getFontSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getFontSize());
        }
        if (font != null) {
            view.setTypeface(font);
        }
    }
}
