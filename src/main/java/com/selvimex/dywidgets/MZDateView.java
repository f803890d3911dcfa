/*
 * Shows one form date field whose value is read from and written back to the activity's domain
 * JSON under the field's "mapModalKey" attribute. The constructor only captures the activity, the
 * field metadata and the domain helper. getView must run before the setters or getValue do
 * anything, because it inflates and stores the views. Tapping the date text or the calendar icon
 * opens MZDatePickerFragment, which forwards the picked date to onDateSetListener; that listener
 * formats it, rewrites domObjJSonString on the activity, may reload the parent container, and
 * refreshes domUtils. Field attributes also control the required marker, the min/max limits, a
 * date derived from a reference date, editability and error display.
 */
package com.selvimex.dywidgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MZDateView extends MZDynamicView {

    /**
     * Comes from the activity's layout-inflater system service and is used only by getView.
     */
    LayoutInflater mzInfalter;
    /**
     * Reloaded after a date is picked, but only when hasSectionReload is set.
     */
    MZDynamicViewContainer m_parentViewContainer;
    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    /**
     * Loaded from an asset font in the constructor and applied to the icon TextViews so their text
     * draws as icons.
     */
    Typeface typeface;
    /**
     * The field's attribute list, searched by getValueForKey and by the MZDomainUtils lookups.
     */
    ArrayList<MZMetaAttrs> attrArr;
    /**
     * Swapped for a fresh instance after each write to the domain JSON, so later reads in this
     * view see the new value.
     */
    MZDomainUtils domUtils;
    LinearLayout date_outline_view;
    TextView lableText, iscompulsoryText, dateText;
    TextView mz_date_icon, date_error_msg;
    TextView mzdate_view_ttf_calendar_icon;
    TextView mzdate_lable_info_icon;
    /**
     * Static; each field sets the max/min rule from its own attributes when it opens its picker.
     */
    public static boolean isMaxDate = false, isMinDate = false;
    LinearLayout dateValueLinearLayout;
    /**
     * One Calendar shared by every date view, used to format a picked date; each picker opens on
     * its own field's date, or today.
     */
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * True only when the activity is an MZBaseDyActivity and the "reloadSection" attribute equals
     * "Y", ignoring case.
     */
    boolean hasSectionReload = false;

    /**
     * Builds no views; getView does that. The font asset is loaded again for every instance.
     */
    public MZDateView(AppCompatActivity context, MZMetaField fieldObj, MZDomainUtils mzDomUtil, MZDynamicViewContainer parentViewContainer) {
        mzContext = context;
        mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        typeface = Typeface.createFromAsset(mzContext.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        domUtils = mzDomUtil;
        m_parentViewContainer = parentViewContainer;

        // Section reload is only switched on inside MZBaseDyActivity, because the date-set path
        // rewrites that activity's JSON before reloading.
        if (mzContext instanceof MZBaseDyActivity) {
            if (MZDomainUtils.getValueFrmAttrs("reloadSection", fieldObj.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("reloadSection", fieldObj.getAttrs()).equalsIgnoreCase("Y")) {
                 hasSectionReload = true;
            }
        }
    }

    @Override
    public View getView(int tabIndexId) throws UIException {
        // Inflated with no parent, so the root's layout params are only applied once the caller
        // adds the view to a container.
        View curView = mzInfalter.inflate(R.layout.mzdate_view_layout, null);
        lableText = (TextView) curView.findViewById(R.id.mzdate_view_lable_text);
        mz_date_icon = (TextView) curView.findViewById(R.id.mz_date_icon);
        mz_date_icon.setTypeface(typeface);
        date_error_msg = (TextView) curView.findViewById(R.id.date_error_msg);
        iscompulsoryText = (TextView) curView.findViewById(R.id.iscompulsoryText);
        dateText = (TextView) curView.findViewById(R.id.mzdate_view_edit_text);
        dateValueLinearLayout = (LinearLayout) curView.findViewById(R.id.dateValueLinearLayout);
        date_outline_view = (LinearLayout) curView.findViewById(R.id.date_outline_view);

        mzdate_lable_info_icon = (TextView) curView.findViewById(R.id.mzdate_lable_info_icon);
        mzdate_lable_info_icon.setTypeface(typeface);

        // When no "required" attribute exists, getValueForKey returns the field's mapModalKey, so
        // the marker then shows only if that key equals "Y".
        if (getValueForKey("required").equalsIgnoreCase("Y"))
            iscompulsoryText.setVisibility(View.VISIBLE);
        else
            iscompulsoryText.setVisibility(View.GONE);

        // These static flags are set when the view is built. The click handlers set them again at
        // tap time, because a date view built later may have overwritten them.
        if (getValueForKey("setMaxDate") != null && getValueForKey("setMaxDate").equalsIgnoreCase("Y")) {
            isMaxDate = true;
        } else {
            isMaxDate = false;
        }

        if (getValueForKey("setMinDate") != null && getValueForKey("setMinDate").equalsIgnoreCase("Y")) {
            isMinDate = true;
        } else {
            isMinDate = false;
        }

        // With both intl and code, the label is the localized string for the code, defaulting to
        // the first intl display value. With intl only, that value is used. With code only, the
        // code is both key and default. With neither, the layout's text stays.
        if (fieldObj.getLabel().getIntl() != null && fieldObj.getLabel().getCode() != null) {
            String defaultLabel = MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0);
            lableText.setText(LocalizationHelper.getInstance().getLocaleString(mzContext, fieldObj.getLabel().getCode(), defaultLabel, mzdate_lable_info_icon));
        } else {
            if (fieldObj.getLabel().getIntl() != null) {
                if (fieldObj.getLabel().getCode() == null) {
                    String defaultLabel = MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0);
                    lableText.setText(defaultLabel);
                }
            } else {
                if (fieldObj.getLabel().getCode() != null) {
                    lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), fieldObj.getLabel().getCode(), mzdate_lable_info_icon));
                }
            }
        }

        // The tooltip is anchored to the outline view's parent and shows the label description
        // looked up by the label code.
        mzdate_lable_info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MZSnackbar snackbarObj = new MZSnackbar();
                snackbarObj.showToolTip(mzContext, (View) date_outline_view.getParent(), LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
            }
        });

        // Fills dateText from the domain; this can also write today's date into the JSON when
        // "defaultTime" is set.
        String domKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr);
        setValueFromDomain(domKey, dateText, domUtils);

        String updatDateBy = MZDomainUtils.getValueFrmAttrs("updateDateBy", attrArr);
        String referenceDateKey = MZDomainUtils.getValueFrmAttrs("referenceDate", attrArr);
        String updatDateIn = MZDomainUtils.getValueFrmAttrs("updateDateIn", attrArr);

        // A derived date needs a reference key with a non-empty domain value, plus non-empty
        // updateDateIn and updateDateBy. For example, a reference of 15 Mar 2020, updateDateIn
        // "year" and updateDateBy "2" give 15 Mar 2022. That result replaces whatever
        // setValueFromDomain put in the field.
        if (domUtils.getValue(referenceDateKey) != null && !domUtils.getValue(referenceDateKey).isEmpty() && referenceDateKey != null && !referenceDateKey.isEmpty() && updatDateIn != null && !updatDateIn.isEmpty() && updatDateBy != null && !updatDateBy.isEmpty()) {
            try {
                // The reference is parsed with the user's default format, but the result is
                // written in the locale format from DateFormatManager.
                SimpleDateFormat simpleDateFormat = CommonUtilities.getInstance().getDefaultDateFormatOfUser(mzContext);
                Date referenceDate = simpleDateFormat.parse(domUtils.getValue(referenceDateKey));
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(referenceDate.getTime());
                // Only a unit containing "year" is handled; other units leave the field unchanged.
                // Years are added as calendar years, so the result keeps the same date years later.
                if (updatDateIn.contains("year")) {
                    // parseInt throws on non-numeric text, which the catch below absorbs. A
                    // negative count moves the date back.
                    int months = Integer.parseInt(updatDateBy);
                    c.add(Calendar.YEAR, months);
                    SimpleDateFormat formatter = DateFormatManager.getDateFormatForLocale(mzContext);
                    String value = formatter.format(c.getTime());
                    dateText.setText(value);
                    ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), value, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mzdate_view_ttf_calendar_icon = (TextView) curView.findViewById(R.id.mzdate_view_ttf_calendar_icon);

        mzdate_view_ttf_calendar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flags are taken from this field's attributes just before showing the
                // picker, since onCreateDialog reads them. The data-change flag is raised even if
                // the user then cancels the picker.
                isMaxDate = "Y".equalsIgnoreCase(getValueForKey("setMaxDate"));
                isMinDate = "Y".equalsIgnoreCase(getValueForKey("setMinDate"));
                MZDatePickerFragment newDateFragment = new MZDatePickerFragment(mzContext, dateText, domUtils, attrArr, onDateSetListener);
                newDateFragment.show(mzContext.getSupportFragmentManager(), "datePicker");
                ((MZBaseDyActivity) mzContext).isDataChangeDetected = true;
            }
        });

        // Same path as the calendar icon, so tapping the text itself also opens the picker.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMaxDate = "Y".equalsIgnoreCase(getValueForKey("setMaxDate"));
                isMinDate = "Y".equalsIgnoreCase(getValueForKey("setMinDate"));
                MZDatePickerFragment newDateFragment = new MZDatePickerFragment(mzContext, dateText, domUtils, attrArr, onDateSetListener);
                newDateFragment.show(mzContext.getSupportFragmentManager(), "datePicker");
                ((MZBaseDyActivity) mzContext).isDataChangeDetected = true;
            }
        });

        MZStyleUtils.loadDateStyle(lableText, dateText, mzdate_view_ttf_calendar_icon, iscompulsoryText, typeface);
        // Each id is offset by tabIndexId, so copies of the layout built with different tabIndexId
        // values get distinct ids.
        lableText.setId(lableText.getId() + tabIndexId);
        iscompulsoryText.setId(iscompulsoryText.getId() + tabIndexId);
        dateText.setId(dateText.getId() + tabIndexId);
        mzdate_view_ttf_calendar_icon.setId(mzdate_view_ttf_calendar_icon.getId() + tabIndexId);

        // In view mode the field is disabled, the icon hidden and the required marker removed.
        // Outside an MZBaseDyActivity the layout defaults are kept.
        if (mzContext instanceof MZBaseDyActivity) {
            if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
                dateText.setEnabled(false);
                mzdate_view_ttf_calendar_icon.setEnabled(false);
                mzdate_view_ttf_calendar_icon.setVisibility(View.GONE);
                dateValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                iscompulsoryText.setVisibility(View.GONE);
            } else {
                dateText.setEnabled(true);
                mzdate_view_ttf_calendar_icon.setEnabled(true);
                mzdate_view_ttf_calendar_icon.setVisibility(View.VISIBLE);
                dateValueLinearLayout.setBackgroundResource(R.drawable.grey_border_trans);
            }
        }

        // Toggles the error message on each tap and also raises the activity's data-change flag.
        mz_date_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (date_error_msg.getVisibility() == View.VISIBLE) {
                    date_error_msg.setVisibility(View.GONE);
                } else {
                    date_error_msg.setVisibility(View.VISIBLE);
                }

                ((MZBaseDyActivity) mzContext).isDataChangeDetected = true;
            }
        });

        // Does nothing in view mode; see setErrorMessage.
        setErrorMessage();

        // With a formula, value "Y" disables the field when the formula is false, and any other
        // value leaves it editable. Without a formula, any value but "Y" disables it. A missing
        // attribute or a null value changes nothing. No branch here re-enables a field that view
        // mode disabled.
        MZMetaAttrs editableAttribute = MZDomainUtils.getAttrFromList("editable", attrArr);
        if (editableAttribute != null) {
            if (editableAttribute.getValue() != null) {
                if (editableAttribute.getFormula() != null) {
                    if (editableAttribute.getValue().equalsIgnoreCase("Y")) {
                        if (!domUtils.evalFormula(mzContext, editableAttribute.getFormula().trim())) {
                            mzdate_view_ttf_calendar_icon.setVisibility(View.GONE);
                            dateValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                            dateText.setEnabled(false);
                        }
                    }
                } else {
                    if (!editableAttribute.getValue().equalsIgnoreCase("Y")) {
                        mzdate_view_ttf_calendar_icon.setVisibility(View.GONE);
                        dateValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                        dateText.setEnabled(false);
                    }
                }
            }
        }
        return curView;
    }

    /**
     * The error map key comes from mapModalKey through getUpdatedErrorMapKey. A matching message
     * with a short description shows the icon and the text in the colour mapped to its severity. A
     * missing entry hides the icon. An entry without a short description leaves the icon as it
     * was.
     */
    private void setErrorMessage() {
        if (mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT && ((MZBaseDyActivity) mzContext).getErrorMsgMap() != null) {
            String key = MZDomainUtils.getUpdatedErrorMapKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs()));
            if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(key) && ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key) != null) {
                AppMessage appMsg = (AppMessage) ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key);
                if (appMsg != null && appMsg.getShortDesc() != null) {
                    String severityColor = (String) MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(appMsg.getSeverity()));
                    mz_date_icon.setVisibility(View.VISIBLE);
                    mz_date_icon.setTextColor(Color.parseColor(severityColor));
                    date_error_msg.setText(appMsg.getShortDesc());
                    date_error_msg.setVisibility(View.VISIBLE);
                    date_error_msg.setTextColor(Color.parseColor(severityColor));
                }
            } else {
                mz_date_icon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A null or blank key leaves destText untouched. A non-empty domain value is shown as is.
     * Otherwise, with "defaultTime" set to "Y", today's date is shown in the locale format and
     * written into the JSON; without it, the field is cleared. Reads here use the domUtils
     * parameter, not the field.
     */
    private void setValueFromDomain(String inKey, final TextView destText, final MZDomainUtils domUtils) {
        if (inKey != null && inKey.trim().length() > 0) {
            String domVal = domUtils.getValue(inKey);
            Log.e("MZDate", "inKey : " + inKey + " domVal : " + domVal);
            if (domVal != null && !domVal.isEmpty()) {
                destText.setText(domVal);
            } else {
                if (MZDomainUtils.getValueFrmAttrs("defaultTime", attrArr) != null && MZDomainUtils.getValueFrmAttrs("defaultTime", attrArr).equalsIgnoreCase("Y")) {
                    Calendar calendar = Calendar.getInstance();
                    Log.i("Jorun", "timezone: " + CommonUtilities.getInstance().getUserSessionInfo(mzContext).getTimezone());
                    SimpleDateFormat formatter = DateFormatManager.getDateFormatForLocale(mzContext);
                    String formattedDate = formatter.format(calendar.getTime());
                    dateText.setText(formattedDate);
                    try {
                        ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), formattedDate, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
                        MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    destText.setText("");
                }
            }
        }
    }

    /**
     * The JSON is written before reloadUI so the reloaded container sees the new value. domUtils
     * is refreshed only after that.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            {
                // Formats the picked date through the shared static Calendar.
                calendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based, as Calendar.MONTH expects, so no shift is
                // needed. Time-of-day fields keep whatever the shared calendar last held.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat formatter = DateFormatManager.getDateFormatForLocale(mzContext);
                String formattedDate = formatter.format(calendar.getTime());
                dateText.setText(formattedDate);
                try {
                    ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                            formattedDate, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
                    if (hasSectionReload && m_parentViewContainer != null)
                        m_parentViewContainer.reloadUI();
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * A dialog wrapper around DatePickerDialog. It computes the start date and limits, then hands
     * the picked date to the outer listener, which does the formatting and saving.
     */
    public static class MZDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        AppCompatActivity context;
        TextView dateTxtView;
        MZDomainUtils domUtils;
        ArrayList<MZMetaAttrs> attrArr;
        DatePickerDialog.OnDateSetListener dateSetListener;

        /**
         * Empty constructor for the fragment manager; a fragment recreated this way has null
         * fields, so onCreate closes it instead of showing a picker for a field that is gone.
         */
        public MZDatePickerFragment() {
        }

        public MZDatePickerFragment(AppCompatActivity mzContext, TextView textView, MZDomainUtils mzDomUtil, ArrayList<MZMetaAttrs> attrs, DatePickerDialog.OnDateSetListener dateSetListener) {
            context = mzContext;
            dateTxtView = textView;
            domUtils = mzDomUtil;
            attrArr = attrs;
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (context == null) {
                // With showsDialog off, the fragment does not build its dialog, so onCreateDialog
                // is never reached with a null context.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker starts on this field's own date, or today when it is empty or unreadable.
            Calendar calendar = Calendar.getInstance();
            try {
                // Parsing uses the same locale format that onDateSetListener writes. An empty
                // field throws ParseException and drops to the catch.
                calendar.setTime(DateFormatManager.getDateFormatForLocale(context).parse(dateTxtView.getText().toString().trim()));
            } catch (Exception e) {
                // Keeps today's date.
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog retDD = new DatePickerDialog(
                    context, this, year, month, day);
            // Both limits use the current time. With both flags set, only today can be picked;
            // with only isMaxDate, no future day can be picked.
            if (isMaxDate) {
                retDD.getDatePicker().setMaxDate(new Date().getTime());
            }
            if (isMinDate) {
                retDD.getDatePicker().setMinDate(new Date().getTime());
            }
            return retDD;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Forwards first, so the outer view has written its JSON before the log line reads the
            // value back.
            dateSetListener.onDateSet(view, year, month, day);
            Log.e("SETVALUE AFTER", " key : " + MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) + " # value : " + domUtils.getValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr)));
        }
    }

    /**
     * Does nothing before getView has created lableText.
     */
    public void setLocaleLable(String locLabel) {
        if (lableText != null)
            lableText.setText(locLabel.trim());
    }

    public void setLocaleHint(String locHint) {
        if (dateText != null)
            dateText.setHint(locHint);
    }

    public void setValue(String value) {
        if (dateText != null)
            dateText.setText(value);
    }

    /**
     * Returns null before getView, and the trimmed text after it.
     */
    public String getValue() {
        if (dateText != null)
            return dateText.getText().toString().trim();
        return null;
    }

    /**
     * Returns the trimmed value of the first attribute whose name matches, ignoring case. For
     * example, setMaxDate=" Y " gives "Y". With no attributes or no match, it returns the field's
     * mapModalKey instead of null.
     */
    public String getValueForKey(String key) {
        if (attrArr != null && attrArr.size() > 0) {
            for (int i = 0; i < attrArr.size(); i++) {
                if (attrArr.get(i).getName().equalsIgnoreCase(key)) {
                    String value = attrArr.get(i).getValue().trim();
                    return value;
                }
            }
        }
        return fieldObj.getMapModalKey();
    }
}
