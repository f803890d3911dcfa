package com.selvimex.androidutils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text, drawn underlined in the given colour; what a tap does is up to the one
 * who makes it (onClick).
 */
public abstract class CustomTextHyperlinkSpannable extends ClickableSpan {

    private final Context context;
    private final int colorResId;

    /** @param url the address the link stands for (its tap handler opens it) */
    public CustomTextHyperlinkSpannable(Context context, String url, int colorResId) {
        this.context = context;
        this.colorResId = colorResId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(colorResId));
        ds.setUnderlineText(true);
    }
}
