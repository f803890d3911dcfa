package com.selvimex.channelconnect.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.selvimex.channelconnect.activity.ChannelConnectActivity;

/**
 * A link in a text: drawn underlined in the given colour; what a tap does is up to the one who makes it.
 */
public abstract class CustomTextHyperlinkSpannable extends ClickableSpan {

    private final int colorResId;

    /** @param url the address the link stands for (its tap handler opens it) */
    public CustomTextHyperlinkSpannable(String url, int colorResId) {
        this.colorResId = colorResId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (ChannelConnectActivity.getInstance() != null) {
            ds.setColor(ChannelConnectActivity.getInstance().getResources().getColor(colorResId));
        }
        ds.setUnderlineText(true);
    }
}
