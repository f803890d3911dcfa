package com.selvimex.androidutils.brandingmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Hits;

import java.util.ArrayList;

/**
 * Colours of the chosen organization (its config stored as CX_CLOUD_USER_PREF / CX_CLOUD_CONFIG_JSON) applied to
 * the action bar, titles, buttons and the login screen (read through the running host activity, else the context
 * last given). Without a stored config, views keep their own colours.
 */
public class CXBranding {

    private static final CXBranding instance = new CXBranding();
    private Context context;

    public static CXBranding getInstance() {
        return instance;
    }

    /** The stored organization config, or null when none is stored. */
    public CXCloudConfigSource getCxCloudConfigSource() {
        Context ctx = ChannelConnectActivity.getInstance() != null ? ChannelConnectActivity.getInstance() : context;
        if (ctx == null) {
            return null;
        }
        String json = ctx.getSharedPreferences("CX_CLOUD_USER_PREF", 0).getString("CX_CLOUD_CONFIG_JSON", null);
        if (json == null) {
            return null;
        }
        ArrayList<Hits> hits = CommonUtilities.getInstance().getHitsObj(json);
        if (hits == null || hits.isEmpty() || hits.get(0) == null || hits.get(0).get_source() == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(hits.get(0).get_source()), CXCloudConfigSource.class);
    }

    /** The stored organization's branding, or null. */
    public CXCloudConfigSource.Branding getBrandingObj() {
        CXCloudConfigSource source = getCxCloudConfigSource();
        return source == null ? null : source.getBranding();
    }

    /** Applies the theme and, when the organization has one, its action-bar and status colours. */
    public void setAppTheme(Activity activity, int themeId) {
        remember(activity);
        activity.setTheme(themeId);
        Integer navBar = color(getBrandingObj() == null ? null : getBrandingObj().getNavBarColor());
        if (navBar != null) {
            activity.getWindow().setStatusBarColor(navBar);
        }
    }

    /** The action bar's background and its tab strip in the navigation-bar colour. */
    public void setTabColors(Activity activity, ActionBar actionBar, View tabView, View indicatorView) {
        remember(activity);
        Integer navBar = color(getBrandingObj() == null ? null : getBrandingObj().getNavBarColor());
        if (navBar != null && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(navBar));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(navBar));
        }
        if (navBar != null && tabView != null) {
            tabView.setBackgroundColor(navBar);
        }
        if (navBar != null && indicatorView != null) {
            indicatorView.setBackgroundColor(navBar);
        }
    }

    /** The login button in the login branding's button colours (else the general button colours). */
    public void setLoginButtonColor(Activity activity, TextView button) {
        remember(activity);
        CXCloudConfigSource.Branding branding = getBrandingObj();
        if (branding == null) {
            return;
        }
        CXCloudConfigSource.Login login = branding.getLogin();
        Integer background = color(login != null && login.getButtonColor() != null ? login.getButtonColor() : branding.getButtonColor());
        Integer text = color(login != null && login.getButtonTextColor() != null ? login.getButtonTextColor() : branding.getButtonTextColor());
        if (background != null) {
            button.setBackgroundColor(background);
        }
        if (text != null) {
            button.setTextColor(text);
        }
    }

    /** A button in the branding's button colours. */
    public void setButtonColor(Context ctx, TextView button) {
        remember(ctx);
        CXCloudConfigSource.Branding branding = getBrandingObj();
        if (branding == null || button == null) {
            return;
        }
        Integer background = color(branding.getButtonColor());
        Integer text = color(branding.getButtonTextColor());
        if (background != null) {
            button.setBackgroundColor(background);
        }
        if (text != null) {
            button.setTextColor(text);
        }
    }

    /** A view of the action bar in the navigation-bar colour. */
    public void setActionBarColor(Context ctx, View view) {
        remember(ctx);
        background(view, getBrandingObj() == null ? null : getBrandingObj().getNavBarColor());
    }

    /** A title (text or icon) of the action bar in the title colour. */
    public void setActionBarTitleColor(Context ctx, View view) {
        remember(ctx);
        CXCloudConfigSource.Branding branding = getBrandingObj();
        foreground(view, branding == null || branding.getNavTitle() == null ? null : branding.getNavTitle().getTextColor());
    }

    /** A back arrow or other action-bar icon in the title colour. */
    public void setActionBarBackArrowColor(Context ctx, View view) {
        setActionBarTitleColor(ctx, view);
    }

    /** A toolbar's overflow-menu icon in the title colour. */
    public void setOverFlowMenuIcon(Context ctx, Toolbar toolbar) {
        remember(ctx);
        CXCloudConfigSource.Branding branding = getBrandingObj();
        Integer title = color(branding == null || branding.getNavTitle() == null ? null : branding.getNavTitle().getTextColor());
        Drawable icon = toolbar == null ? null : toolbar.getOverflowIcon();
        if (title != null && icon != null) {
            icon.mutate().setColorFilter(title, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** A keyword chip's background in the navigation-bar colour. */
    public void setDynamicKeyWordsBGColor(Context ctx, View view) {
        setActionBarColor(ctx, view);
    }

    /** A keyword chip's text in the title colour. */
    public void setDynamicKeyWordsTextColor(Context ctx, View view) {
        setActionBarTitleColor(ctx, view);
    }

    /** A layout's background in the branding's layout colour. */
    public void setDynamicLayoutBGColor(Context ctx, View view) {
        remember(ctx);
        background(view, getBrandingObj() == null ? null : getBrandingObj().getLayoutBgColor());
    }

    private void remember(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    private static void background(View view, String value) {
        Integer color = color(value);
        if (view != null && color != null) {
            view.setBackgroundColor(color);
        }
    }

    private static void foreground(View view, String value) {
        Integer color = color(value);
        if (view == null || color == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    private static Integer color(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
