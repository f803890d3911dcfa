/*
 * Shows one read-only field as a heading plus a value, driven by the field's metadata attributes
 * and the host activity's domain JSON. The constructor reads the attributes once into flags and
 * model keys. getView inflates the layout, sets the localized heading and fills the value through
 * setValueFromDomainMap. It then applies the disabled style, error text, colour and click
 * behaviour. The host must be an MZBaseDyActivity, because getView casts it for the mode, the
 * shared domObjJSonString and the error map. getView must run before setLocaleLable has any
 * effect, since the views exist only after inflation.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.attachments.WebviewActivity;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZLabel extends MZDynamicView {
    /**
     * Raw attribute list of the field, searched linearly by getValueForKey and
     * MZDomainUtils.getValueFrmAttrs; currFieldAttrMap is the same data keyed by name for the
     * constructor lookups.
     */
    ArrayList<MZMetaAttrs> attrArr;
    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    /**
     * Offset passed to getView, added to the layout's view ids so several labels in one hierarchy
     * get distinct ids.
     */
    int idNum;
    LayoutInflater mzInfalter;
    TextView valueTextView;
    Typeface typeface;
    LinearLayout label_outline_view;
    TextView mzlabel_info_icon;
    TextView iscompulsoryText;
    LinearLayout lableHeadingLinearLayout;
    LinearLayout lableValueLinearLayout;
    private String appendMapModelKey;
    private String disableErrMsg;
    TextView lableText;
    private String showOnlyDate;
    private String showOnlyTime;
    private String mapModelKeysDelimiter;
    private String meridianTimeInUI;
    private String isCatalogEntry;
    private String catalogEntity;
    private String isTitle;
    private String navigationType;
    private String navigationId;
    /**
     * Set from the app-wide property; AM/PM conversion happens only when this and the field-level
     * enableAMPMFormat are both true.
     */
    private boolean appProperty_EnableAMPMFormat = false;
    private boolean enableAMPMFormat = false;
    /**
     * True only when the field attribute navigateToDoc is "Y" (any case); enables link styling and
     * click handling on the value in getView.
     */
    private boolean isNavigationEnabled = false;

    private Map<String, MZMetaAttrs> currFieldAttrMap = new HashMap<>();

    /**
     * Resolves every attribute this widget needs up front, so getView and setValueFromDomainMap
     * only read fields. Attributes that are absent stay null, and each later check tests for null
     * before comparing.
     */
    public MZLabel(AppCompatActivity context, MZMetaField field, MZDomainUtils utils) {
        mzContext = context;
        mzInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fieldObj = field;
        // Icon font applied to the info icon and passed to the shared title/value style.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        this.domUtils = utils;
        currFieldAttrMap = MZDomainUtils.getAttrMapFromList(attrArr);
        appendMapModelKey = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "appendMapModalKey");
        disableErrMsg = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "disableErrMsg");
        showOnlyDate = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "showOnlyDate");
        showOnlyTime = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "showOnlyTime");
        mapModelKeysDelimiter = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "modelKeysDelimiter");
        meridianTimeInUI = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "ui_convert_time_into_meridian");
        isCatalogEntry = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "isCatalogEntry");
        catalogEntity = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "catalogEntity");
        isTitle = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "isTitle");

        if (MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "navigateToDoc") != null && MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "navigateToDoc").equalsIgnoreCase("Y")) {
            isNavigationEnabled = true;
        }
        // navigationType and navigationId hold model keys, not values; they are resolved through
        // domUtils.getValue only when the view is built or clicked.
        navigationType = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "navigationType");
        navigationId = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "navigationId");

        // The property must read "yes" (any case); a missing property or any other value leaves
        // AM/PM formatting off.
        if (CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(mzContext, "enableAMPMFormat") != null && CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(mzContext, "enableAMPMFormat").equalsIgnoreCase("yes")) {
            appProperty_EnableAMPMFormat = true;
        } else {
            appProperty_EnableAMPMFormat = false;
        }
        // The field attribute must be "Y" after trimming; blank or other values disable the
        // field-level AM/PM flag.
        if (meridianTimeInUI != null && !meridianTimeInUI.trim().isEmpty() && meridianTimeInUI.trim().equalsIgnoreCase("Y")) {
            enableAMPMFormat = true;

        } else {
            enableAMPMFormat = false;
        }


    }

    @Override
    public View getView(int id) throws UIException {
        idNum = id;
        // Inflated without a parent, so the caller is responsible for attaching the returned view.
        View mzView = mzInfalter.inflate(R.layout.mzlabel_layout, null);
        lableText = mzView.findViewById(R.id.mztext_lable_text);
        iscompulsoryText = mzView.findViewById(R.id.iscompulsoryText);
        lableValueLinearLayout = mzView.findViewById(R.id.lableValueLinearLayout);
        // getValueForKey falls back to the field's map-model key when no "required" attribute
        // exists, so the marker shows only when that result equals "Y".
        if (getValueForKey("required") != null && getValueForKey("required").equalsIgnoreCase("Y")) {
            iscompulsoryText.setVisibility(View.VISIBLE);
        } else {
            iscompulsoryText.setVisibility(View.GONE);
        }
        label_outline_view = (LinearLayout) mzView.findViewById(R.id.label_outline_view);
        mzlabel_info_icon = (TextView) mzView.findViewById(R.id.mzlabel_info_icon);
        lableHeadingLinearLayout= (LinearLayout) mzView.findViewById(R.id.lableHeadingLinearLayout);
        mzlabel_info_icon.setTypeface(typeface);
        // Heading text choice: with both intl text and a code, the localized string for the code
        // is used, falling back to the first intl display value. With only intl text, that display
        // value is used directly. With only a code, the code itself is the fallback. With neither,
        // the layout's own text stays.
        if (fieldObj.getLabel().getIntl() != null && fieldObj.getLabel().getCode() != null) {
            lableText.setText(LocalizationHelper.getInstance().getLocaleString(mzContext, fieldObj.getLabel().getCode(), MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0), mzlabel_info_icon));
        } else if (fieldObj.getLabel().getIntl() != null) {
            if (fieldObj.getLabel().getCode() == null) {
                lableText.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0));
            }
        } else if (fieldObj.getLabel().getCode() != null) {
            lableText.setText(LocalizationHelper.getInstance().getLocaleString(mzContext, fieldObj.getLabel().getCode(), fieldObj.getLabel().getCode(), mzlabel_info_icon));
        }
        mzlabel_info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MZSnackbar snack = new MZSnackbar();
                // Tooltip is anchored to the parent of the outline view and shows the description
                // registered for the label code.
                snack.showToolTip(mzContext, (View) label_outline_view.getParent(), LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
            }
        });
        valueTextView = (TextView) mzView.findViewById(R.id.mztext_lable_value_text);
        // The value is filled before the TextWatcher below is attached, so this initial fill does
        // not write back into the domain JSON.
        setValueFromDomainMap(getValueForKey("mapModalKey"), valueTextView);
        ((TextView) valueTextView).setId(valueTextView.getId() + id);
        lableText.setId(lableText.getId() + id);
        MZStyleUtils.loadTitleValueStyle((TextView) valueTextView, lableText, typeface, iscompulsoryText);
        // Title fields hide the heading row and show only the value.
        if (isTitle != null && isTitle.equalsIgnoreCase("Y")) {
            lableHeadingLinearLayout.setVisibility(View.GONE);
        }

        valueTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every text change reparses the activity's JSON string, stores the new text under
                // the field's mapModalKey and serializes the result back into domObjJSonString.
                // The shared string is therefore the source of truth other widgets read. A parse
                // failure only prints the stack trace and leaves the string unchanged.
                try {
                    ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), s.toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("SETVALUE AFTER", "MZLabel " + " key : " + MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) + " # value : " + domUtils.getValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr)));
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // In both modes the value is not editable and gets the grey filled border; view mode also
        // hides the required marker.
        if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
            iscompulsoryText.setVisibility(View.GONE);
            valueTextView.setEnabled(false);
            lableValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        } else {
            valueTextView.setEnabled(false);
            lableValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        }

        /*header key marked label*/
        if (isTitle != null && isTitle.equalsIgnoreCase("Y")
                && MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "isHeader")!=null
                && MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "isHeader").equalsIgnoreCase("Y")) {
            // Header emphasis applies only when isTitle and isHeader are both "Y": 18sp bold value
            // text.
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            valueTextView.setTypeface(null, Typeface.BOLD);
        }

        if(mzContext instanceof MZBaseDyActivity){
            // Error text is shown only when disableErrMsg is present and not "Y"; an absent
            // attribute means setErrorMessage is never called.
            if(disableErrMsg != null && !disableErrMsg.equalsIgnoreCase("Y")){
                setErrorMessage();
            }
        }

        if (MZDomainUtils.getValueFrmAttrs("color", fieldObj.getAttrs()) != null) {
            String color = MZDomainUtils.getValueFrmAttrs("color", fieldObj.getAttrs());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the attribute must hold a valid colour such as "#RRGGBB".
            valueTextView.setTextColor(Color.parseColor(color));

        }

        if(isNavigationEnabled){
            // Navigation re-enables the value view so it receives clicks, despite the disabled
            // state set above.
            valueTextView.setTextColor(mzContext.getResources().getColor(R.color.blue_link_color_so_template));
            valueTextView.setEnabled(true);
            valueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Link mode opens the value stored under mapModalKey in WebviewActivity; an
                    // empty or missing value does nothing on click.
                    if(MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "valueAsLink") !=null &&
                            MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "valueAsLink").equalsIgnoreCase("Y")){
                        String validUrl = domUtils.getValue(MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "mapModalKey"));
                        if(validUrl!=null && !validUrl.isEmpty()){
                            Intent browserIntentForAttachment = new Intent(mzContext, WebviewActivity.class);
                            browserIntentForAttachment.putExtra("url", validUrl);
                            browserIntentForAttachment.putExtra("title", "Knowledge Link");
                            mzContext.startActivity(browserIntentForAttachment);
                        }
                    }

                }
            });
            // A view keeps one click listener, so when both navigation model keys resolve to
            // non-blank values, this listener replaces the link listener above.
            if (domUtils.getValue(navigationType) != null && !domUtils.getValue(navigationType).trim().isEmpty() && domUtils.getValue(navigationId) != null && !domUtils.getValue(navigationId).trim().isEmpty()) {
                valueTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleNavigation();
                    }
                });
            }
        }

        return mzView;
    }

    /**
     * Only reached when both resolved values are non-blank, so the switch never sees null here.
     * Only the "Knowledge" type starts an activity; any other type does nothing.
     */
    private void handleNavigation() {
        String navType = domUtils.getValue(navigationType);
        String navId = domUtils.getValue(navigationId);
        switch (navType) {
            case "Knowledge":
                // Opens the knowledge-centre navigation screen by explicit class name with a
                // global-search bundle. handleNavigationById and masterId make that screen go
                // straight to the item with the resolved navigation id.
                Intent navigationIntent = new Intent("com.selvimex.activity_knowledge_center_navigation_activity");
                navigationIntent.setClassName(mzContext, "com.selvimex.knowledgecenter.activity.KCNavigationActivity");
                Bundle locationBundle = new Bundle();
                locationBundle.putString("type_of_search", "global_search");
                locationBundle.putBoolean("PRODUCTFILTER_DONE", false);
                locationBundle.putString("search_text", "");
                locationBundle.putBoolean("IS_QUICK_SEARCH", false);
                //navigation id
                locationBundle.putBoolean("handleNavigationById", true);
                locationBundle.putString("masterId", navId);

                navigationIntent.putExtras(locationBundle);
                mzContext.startActivity(navigationIntent);
                break;
        }
    }

    /**
     * Looks up the error map entry for this field's mapModalKey, after converting the key with
     * getUpdatedErrorMapKey. It sets the entry's short description as the TextView error; nothing
     * happens in view mode, with no map, or with no entry.
     */
    private void setErrorMessage(){
        if (((MZBaseDyActivity) mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT
                    && ((MZBaseDyActivity) mzContext).getErrorMsgMap() != null) {
                String key = MZDomainUtils.getUpdatedErrorMapKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs()));
                if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(key)
                        && ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key) != null) {
                    AppMessage errMsg = ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key);
                    valueTextView.setError(errMsg.getShortDesc());
                }
            }
    }

    /**
     * Has no effect before getView, because lableText is created there; the text is trimmed before
     * display.
     */
    public void setLocaleLable(String localeStr) {
        if (lableText != null) {
            lableText.setText(localeStr.trim());
        }
    }

    /**
     * Case-insensitive search returning the first matching attribute's trimmed value. When no
     * attribute matches, or the list is empty, it returns the field's map-model key instead of
     * null. Callers comparing to "Y" therefore get the map-model key for absent flags.
     */
    public String getValueForKey(String key) {

        String retValue = null;
        if (attrArr != null && attrArr.size() > 0) {
            int idx = 0;
            for (idx = 0; idx < attrArr.size(); idx++) {
                if (attrArr.get(idx).getName().equalsIgnoreCase(key)) {
                    retValue = attrArr.get(idx).getValue().trim();
                    break;
                }
            }
        }
        if (retValue == null) {
            retValue = fieldObj.getMapModalKey();
        }
        return retValue;
    }

    private void setValueFromDomainMap(String key, TextView vv) {

        // A loopModalKey attribute switches the value to a search over a JSON array; otherwise the
        // single value at mapModalKey is formatted.
        String keyName = MZDomainUtils.getValueFrmAttrs("loopModalKey", attrArr) != null ? "loopModalKey" : "mapModalKey";

        if (keyName.equalsIgnoreCase("mapModalKey")) {
            // displayValue "Y" shows the raw domain value with no formatting or default handling.
            if (getValueForKey("displayValue") != null
                    && getValueForKey("displayValue").equalsIgnoreCase("Y")) {
                vv.setText(domUtils.getValue(key));
            } else if (key != null && key.trim().length() > 0) {
                String value = domUtils.getValue(key);
                Log.e("MZLABEL", "inKey : " + key + " domVal : " + value);
                if (value != null) {
                    // Formatting is chosen by the visible heading text first, then by attribute
                    // flags, in this order; only the first matching case applies.
                    if (lableText.getText().toString().equalsIgnoreCase("total reported time")) {
                        if (!value.trim().isEmpty()) {
                            // Domain value is a count of seconds; a non-numeric value makes
                            // Long.parseLong throw NumberFormatException, which is not caught
                            // here.
                            vv.setText(CommonUtilities.getInstance().getDisplayTimeFromSec(Long.parseLong(value.trim())));
                        }
                    } else if (lableText.getText().toString().equalsIgnoreCase("Estimated Time")) {
                        // Builds hours from the value and minutes from appendMapModelKey. Example:
                        // value "3" and minutes "45" give "3 h 45 min"; non-numeric or blank parts
                        // become "00". Without an append key the text is just "3 h ".
                        StringBuilder sd = new StringBuilder("");
                        if (!value.trim().isEmpty()) {
                            if (CommonUtilities.getInstance().isNumeric(value)) {
                                sd.append(Integer.parseInt("" + value.trim()) + " h ");
                            } else {
                                sd.append("00" + " h ");
                            }
                        } else {
                            sd.append("00" + " h ");
                        }
                        if (appendMapModelKey != null && domUtils.getValue(appendMapModelKey) != null) {
                            String mins = domUtils.getValue(appendMapModelKey);

                            if (mins != null && !mins.trim().isEmpty()) {
                                if (CommonUtilities.getInstance().isNumeric(mins)) {
                                    sd.append(Integer.parseInt(mins) + " min");
                                } else {
                                    sd.append("00" + " min");
                                }
                            } else {
                                sd.append("00" + " min");
                            }
                        }
                        vv.setText(sd.toString());
                    } else if (showOnlyDate != null && showOnlyDate.equalsIgnoreCase("Y")) {
                        // Keeps the part before the first space, e.g. "A B" shows "A".
                        vv.setText(value.split(" ")[0]);
                    } else if (showOnlyTime != null && showOnlyTime.equalsIgnoreCase("Y")) {
                        // Keeps the second space-separated part, e.g. "A B" shows "B"; a value
                        // with no space is shown whole.
                        vv.setText(value.split(" ").length > 1 ? value.split(" ")[1] : value);
                    } else if (appendMapModelKey != null && domUtils.getValue(appendMapModelKey) != null) {
                        // Joins the two model values, e.g. "A", delimiter "-", "B" gives "A-B";
                        // without a delimiter a single space is used, giving "A B".
                        if (mapModelKeysDelimiter != null) {
                            vv.setText(value + mapModelKeysDelimiter + domUtils.getValue(appendMapModelKey));
                        } else {
                            vv.setText(value + " " + domUtils.getValue(appendMapModelKey));
                        }
                    } else {

                        if (appProperty_EnableAMPMFormat && enableAMPMFormat) {
                            // The value is split into "dt" and "tm" parts; it is rewritten as date
                            // plus meridian time only when both parts are found, otherwise shown
                            // unchanged.
                            HashMap<String, String> dateAndTimeIndividually = CommonUtilities.getInstance().getDateTimeIndividually(mzContext, value.trim());
                            String tempDate = null;
                            String tempTime = null;
                            if (dateAndTimeIndividually != null && dateAndTimeIndividually.size() > 0) {
                                if (dateAndTimeIndividually.containsKey("dt") && dateAndTimeIndividually.get("dt") != null) {
                                    tempDate = dateAndTimeIndividually.get("dt");
                                }
                                if (dateAndTimeIndividually.containsKey("tm") && dateAndTimeIndividually.get("tm") != null) {
                                    tempTime = CommonUtilities.getInstance().getMeridianTimeAsString(dateAndTimeIndividually.get("tm"));
                                }
                                if (tempDate != null && tempTime != null) {
                                    value = tempDate + " " + tempTime;
                                }
                            }
                            vv.setText(value);
                        } else if (isCatalogEntry != null && isCatalogEntry.equalsIgnoreCase("Y")
                                && catalogEntity != null) {
                            // catalogEntity names a model key whose value picks the catalog via
                            // getCateLogName; the raw value is then mapped to its catalog display
                            // name.
                            vv.setText(CatalogUtils.getInstance().getNameFromCatalog(mzContext, getCateLogName(domUtils.getValue(catalogEntity)), value));
                        } else {
                            vv.setText(value);
                        }
                    }
                } else {

                    // No domain value: a default is shown only if present and non-blank. When the
                    // default carries a formula, it is shown only if the formula evaluates true.
                    String dvalue = MZDomainUtils.getValueFrmAttrs("defaultValue", fieldObj.getAttrs());
                    MZMetaAttrs attrObj = MZDomainUtils.getAttrFromList("defaultValue", attrArr);
                    if (attrObj != null && attrObj.getValue() != null) {
                        if (attrObj.getFormula() != null) {
                            if (domUtils.evalFormula(mzContext, attrObj.getFormula().trim())) {
                                vv.setText(dvalue);
                            }
                        } else {
                            if (dvalue != null && dvalue.trim().length() > 0) {
                                vv.setText(dvalue);
                            }
                        }
                    }
                    // These heading-based cases run after the default and overwrite it; reported
                    // time shows the display form of zero seconds.
                    if (lableText.getText().toString().equalsIgnoreCase("total reported time")) {
                        vv.setText(CommonUtilities.getInstance().getDisplayTimeFromSec(0L));
                    }
                    if (lableText.getText().toString().equalsIgnoreCase("Estimated Time")) {
                        StringBuilder sd = new StringBuilder("");
                        if (value != null) {

                            String mins = value != null && !value.trim().isEmpty() ? value.trim() : "00";
                            sd.append(mins + " h");
                        }
                        // Minutes come from the appendMapModalKey attribute, read here through
                        // getValueForKey; a blank value becomes "00".
                        if (getValueForKey("appendMapModalKey") != null && domUtils.getValue(getValueForKey("appendMapModalKey")) != null) {
                            String mins = domUtils.getValue(getValueForKey("appendMapModalKey")) != null && !domUtils.getValue(getValueForKey("appendMapModalKey")).trim().isEmpty() ? domUtils.getValue(getValueForKey("appendMapModalKey")).trim() : "00";
                            sd.append(mins + " min");
                        }
                        vv.setText(sd.toString());
                    }
                }

            }
        } else if (keyName.equalsIgnoreCase("loopModalKey")) {

            try {
                // List of model JSON objects
                String loopingKey = getValueForKey("loopModalKey");
                String displayName = "";
                boolean isNestedEnabled = getValueForKey("hasNestedJson") != null
                        && getValueForKey("hasNestedJson").equalsIgnoreCase("Y") ? true : false;
                JSONArray listOfModel = domUtils.getJSArrayValue(loopingKey);
                if (listOfModel != null) {
                    for (int idx = 0; idx < listOfModel.length(); idx++) {
                        JSONObject modelJsonObj = listOfModel.getJSONObject(idx);
                        if (modelJsonObj != null) {
                            String nestedModelKey = MZDomainUtils.getValueFrmAttrs("nestedConditionKey", fieldObj.getAttrs());
                            String conditionKey = MZDomainUtils.getValueFrmAttrs("loopConditionKey", fieldObj.getAttrs());
                            String conditionValue = MZDomainUtils.getValueFrmAttrs("loopConditionValue", fieldObj.getAttrs());
                            String displayKey = MZDomainUtils.getValueFrmAttrs("loopDisplayKey", fieldObj.getAttrs());

                            if (isNestedEnabled) {
                                // In nested mode the element's string under nestedConditionKey is
                                // parsed as its own object. A missing key gives an empty string,
                                // whose parse throws JSONException; the catch below then ends the
                                // whole loop without setting text.
                                JSONObject jsonObject = new JSONObject(modelJsonObj.optString(nestedModelKey));
                                if (jsonObject.optString(conditionKey) != null && jsonObject.optString(conditionKey).equalsIgnoreCase(conditionValue)) {
                                    if (showOnlyDate != null && showOnlyDate.equalsIgnoreCase("Y")) {
                                        displayName = (jsonObject.optString(displayKey) != null) ? jsonObject.getString(displayKey).split(" ")[0] : "";
                                    } else {
                                        displayName = (jsonObject.optString(displayKey) != null) ? jsonObject.getString(displayKey) : "";
                                    }
                                }
                            } else {
                                // The condition compares case-insensitively; showOnlyDate keeps
                                // the display value's text before the first space.
                                if (modelJsonObj.optString(conditionKey) != null && modelJsonObj.optString(conditionKey).equalsIgnoreCase(conditionValue)) {
                                    if (showOnlyDate != null && showOnlyDate.equalsIgnoreCase("Y")) {
                                        displayName = (modelJsonObj.optString(displayKey) != null) ? modelJsonObj.getString(displayKey).split(" ")[0] : "";
                                    } else {
                                        displayName = (modelJsonObj.optString(displayKey) != null) ? modelJsonObj.getString(displayKey) : "";
                                    }
                                }
                            }
                        }
                    }
                    vv.setText(displayName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /*Appended value */
        if (MZDomainUtils.getAttrFromList("appendToMapModalKey", this.attrArr) != null
                && MZDomainUtils.getAttrFromList("appendToMapModalKey", this.attrArr).getValue() != null
                && !MZDomainUtils.getAttrFromList("appendToMapModalKey", this.attrArr).getValue().isEmpty()) {
            String appendvalue = MZDomainUtils.getAttrFromList("appendToMapModalKey", this.attrArr).getValue();
            String appendingValueString = domUtils.getValue(appendvalue);
            if (appendingValueString != null) {
                vv.setText(vv.getText() + " " + appendingValueString);
            }
        }
    }

    /**
     * Maps an entity value to its status catalog name; null or any entity other than the three
     * listed returns null.
     */
    private String getCateLogName(String entity){
        if (entity == null) {
            return null;
        }
        switch (entity){
            case "Order":
                return "OrderStatus";
            case "Return":
                return "ReturnStatus";
            case "ServiceOrder":
                return "ServiceOrderStatus";
        }
        return null;
    }

    /**
     * Converts a seconds string to hours and minutes, dropping leftover seconds. Example: "3725"
     * gives 1 hour and (3725 % 3600) / 60 = 2 minutes, shown as "1h 2 min"; "125" gives "2 min".
     * Null or non-numeric input is caught and returns a single space.
     */
    private String getDisplayTimeFromSec(String inSec) {
        Long timeInSec = 0L;
        try {
            timeInSec = Long.parseLong(inSec.trim());
        } catch (Exception ex) {
            return " ";
        }
        // intValue truncates values beyond the int range, so very large second counts wrap before
        // the division.
        int timeInSecInt = timeInSec.intValue();
        int hours = timeInSecInt / 3600 ;
        int minutes = (timeInSecInt % 3600) / 60;
        if (hours > 1)
            return hours + "h " + minutes + " min";
        else if(hours == 1)
            return hours + "h " + minutes + " min";
        else
            return minutes + " min";
    }
}
