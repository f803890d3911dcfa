/*
 * Builds a styled button view from one metadata field, whose attributes decide its text, icon
 * font, background and visibility. getView(viewId, listener) inflates the view, hides it in view
 * mode when hideInViewMode is Y, and on click tags the clicked view with action details before
 * passing it to the caller's listener. The context must be an MZBaseDyActivity, because the mode
 * check casts it.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.widget.MZSelector;

import java.util.ArrayList;

public class MZButton {

    Context mContext;
    View inflatedView;
    LayoutInflater mzInfalter;
    Button button;
    MZMetaField fieldObj;
    ArrayList<MZMetaAttrs> attrs;
    MZDomainUtils domUtils;
    /**
     * Brand colour used for the normal state when the field has no color attribute.
     */
    int btn_solid_color;
    /**
     * Bracket index taken from referenceMapModelKey; when set it replaces the tags added on click.
     */
    String index;

    //Icon font
    Typeface mTypeface;
    public MZButton(Context context, MZMetaField mzField) {
        this.mContext = context;
        // Icon font from the app assets, used when the setIcon attribute supplies the button text.
        mTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/ccmize.ttf");
        mzInfalter = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        this.attrs = mzField.getAttrs();
        this.fieldObj = mzField;
        btn_solid_color = Color.parseColor(context.getString(R.string.buton_solid_color));
    }
    public MZButton(Context context, MZMetaField mzField, MZDomainUtils domUtils) {
        this.mContext = context;
        mTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/ccmize.ttf");
        mzInfalter = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        this.attrs = mzField.getAttrs();
        this.fieldObj = mzField;
        this.domUtils = domUtils;
        btn_solid_color = Color.parseColor(context.getString(R.string.buton_solid_color));
    }

    /**
     * When domUtils is given, a click tags the view with the resolved actionModalKey value and the
     * importToModalKey attribute; when an index exists those two tags are replaced by actionType
     * and the index, so the listener sees the index variant.
     */
    public View getView(final int viewId, final View.OnClickListener onClickListener) {
        String referenceMapModelKey = MZDomainUtils.getValueFrmAttrs("referenceMapModelKey",attrs);
        if(referenceMapModelKey != null) {
            this.index = getIndex("referenceMapModelKey");
        }
        View view = getView(viewId);
        String hideInViewMode = MZDomainUtils.getValueFrmAttrs("hideInViewMode",attrs);
        if(((MZBaseDyActivity)mContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT && hideInViewMode != null && hideInViewMode.equalsIgnoreCase("Y")) {
            view.setVisibility(View.GONE);
        }
        view.findViewById(R.id.mzbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                String actionType = MZDomainUtils.getValueFrmAttrs("actionType", fieldObj.getAttrs());
                if (null != domUtils) {
                    String actionModalKey = domUtils.getValue(MZDomainUtils.getValueFrmAttrs("actionModalKey", fieldObj.getAttrs()));
                    String importToModalKey = MZDomainUtils.getValueFrmAttrs("importToModalKey", fieldObj.getAttrs());
                    clickedView.setTag(R.id.mzbtn,actionModalKey);
                    clickedView.setTag(R.id.mzbtn_parent_layout,importToModalKey);
                }
                if(index != null ) {
                    clickedView.setTag(R.id.mzbtn,actionType);
                    clickedView.setTag(R.id.mzbtn_parent_layout,index);
                }
                onClickListener.onClick(clickedView);
            }
        });
        return view;
    }
    /**
     * Returns the text between the first '[' and the first ']' of the key's value, for example
     * "items[2].name" gives "2"; a missing value or missing bracket gives "0".
     */
    private String getIndex(String actionKey) {
        String mapModalKey = getValueForKey(actionKey);
        if( mapModalKey != null){
            int startindx = mapModalKey.indexOf("[");
            int endindex = mapModalKey.indexOf("]");
            if(startindx!=-1 && endindex!=-1 ){
                Log.e("MZCATVIEW", "Index is : " + mapModalKey.substring(startindx + 1, endindex));
                return mapModalKey.substring(startindx + 1, endindex);
            }else{
                return "0";
            }
        }else{
            return "0";
        }
    }
    /**
     * Like getIndex but uses the last bracket pair of mapModalKey, so "a[1].b[3]" gives "3".
     */
    private String getRepeatedIndex() {
        String mapModalKey = getValueForKey("mapModalKey");
        if (mapModalKey != null) {
            int startindx = mapModalKey.lastIndexOf('[');
            int endindex = mapModalKey.lastIndexOf(']');
            if (startindx != -1 && endindex != -1) {
                Log.e("MZCATVIEW", "RepeatedIndex is : " + mapModalKey.substring(startindx + 1, endindex));
                return mapModalKey.substring(startindx + 1, endindex);
            } else {
                return "0";
            }
        } else {
            return "0";
        }
    }
    /**
     * Returns the trimmed value of the first attribute whose name matches key ignoring case,
     * otherwise the field's untrimmed mapModalKey, which may be null.
     */
    public String getValueForKey(String key) {
        String  value;
        if(null != attrs && attrs.size() > 0) {
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).getName().equalsIgnoreCase(key)) {
                    value = attrs.get(i).getValue();
                    return value.trim();
                }
            }
        }
        value = fieldObj.getMapModalKey();
        return value;
    }
    /**
     * Text is chosen in order of rising priority: the first label display value, then textLocale,
     * then setIcon, which also switches to the icon font.
     */
    public View getView(final int viewId) {
        // Kept in inflatedView so getButton returns the most recent view, or null before any
        // getView call.
        inflatedView = (View)mzInfalter.inflate(R.layout.mzbutton_layout,null);
        inflatedView.setId(viewId);
        button = (Button)inflatedView.findViewById(R.id.mzbtn);
        button.setTextColor(Color.WHITE);
        button.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0));
        if(null != MZDomainUtils.getValueFrmAttrs("textLocale",attrs)) {
            button.setText(MZDomainUtils.getValueFrmAttrs("textLocale",attrs));
        }
        if(null != MZDomainUtils.getValueFrmAttrs("setIcon",attrs)) {
            button.setText(MZDomainUtils.getValueFrmAttrs("setIcon",attrs));
            button.setTypeface(mTypeface);
        }
        if(null != MZDomainUtils.getValueFrmAttrs("tag",attrs)) {
            button.setTag(MZDomainUtils.getValueFrmAttrs("tag",attrs));
        }
        if(null != MZDomainUtils.getValueFrmAttrs("type",attrs)) {
            setType(MZDomainUtils.getValueFrmAttrs("type",attrs));
        }
        // A color attribute gives a single solid background; Color.parseColor throws
        // IllegalArgumentException on an unparsable value.
        if(null != MZDomainUtils.getValueFrmAttrs("color",attrs)) {
            String color = MZDomainUtils.getValueFrmAttrs("color",attrs);
            GradientDrawable drawable = MZSelector.getInstance().getBackgroundToView(4, Color.parseColor(color), null);
            button.setBackground(drawable);
        } else {
            // Without a color attribute the background is a selector with the brand colour
            // normally and gray when pressed.
            GradientDrawable normalDrawable = MZSelector.getInstance().getBackgroundToView(4, btn_solid_color, null);
            GradientDrawable selectedDrawable = MZSelector.getInstance().getBackgroundToView(4, Color.GRAY,null);
            button.setBackground(MZSelector.getInstance().getBackgroundDrawable(normalDrawable, selectedDrawable));
        }
        // Tagging the button with the field object lets click handlers reach the field metadata;
        // this replaces any tag set from the tag attribute above.
        button.setTag(fieldObj);
        return inflatedView;
    }
    public View getButton() {
        return inflatedView;
    }
    private String type;
    public String getType() {
        return type;
    }
    private void setType(String type) {
        this.type = type;
    }
}
