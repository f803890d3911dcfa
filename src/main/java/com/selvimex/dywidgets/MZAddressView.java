/*
 * Renders one address field of a dynamic form as a label, the address text, an email row and one
 * row per phone number. The constructor stores the context, the metadata field and the domain
 * utilities. getView then inflates the layout, sets the required marker and the label from the
 * field's attributes, and passes the model key to setValueFromDomainMap. That method reads the
 * form's domain data as a JSON object or array, picks an address (the preferred entry or the first
 * one), formats it into lines and builds the phone rows. getValueForKey is the attribute lookup
 * every step uses, and setLocaleLable has an effect only after getView has created the label.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * If the list has address, check for primary address and display the value of primary if found
 * else display the first available address in the list.
 */
public class MZAddressView extends MZDynamicView {

    /**
     * Must be an activity context: the info-icon tooltip casts it to AppCompatActivity, and it is
     * also used to create the phone rows and to start the dialer.
     */
    Context mzContext;
    MZMetaField fieldObj;
    LayoutInflater mzInfalter;
    Typeface typeface;

    /**
     * Metadata attributes of the field, read only through getValueForKey; when this is null or
     * empty, every lookup falls back to the map modal key.
     */
    ArrayList<MZMetaAttrs> attrArr;
    TextView lableText;
    TextView addressTextView;
    TextView emailTextView;
    TextView phoneTextView;
    LinearLayout mzaddress_phone_value_layout;
    TextView phoneIcon;
    TextView emailIcon;
    LinearLayout mzaddress_email_layout;
    LinearLayout mzaddress_phone_layout;
    TextView mzaddress_lable_info_icon;
    LinearLayout address_outline_view;
    TextView iscompulsoryText;
    /**
     * Holds the value view of the most recently built phone row; each loop pass replaces it, and
     * the click handler reads the number from the tapped view's tag, not from this field.
     */
    TextView phnValueTextView;
    MZDomainUtils domUtils;


    /*
     Base constructor: sets up the inflater, the icon font and the field attributes*/
    public MZAddressView(Context mzContext, MZMetaField fieldObj, MZDomainUtils domUtils) {

        // Only references are captured here; no views exist until getView inflates the layout.
        this.mzContext = mzContext;
        this.mzInfalter = (LayoutInflater) mzContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        // The icon font is loaded from the assets for each instance and later applied to the info
        // icon and, through loadAddressStyle, to the phone and email icons.
        this.typeface = Typeface.createFromAsset(mzContext.getAssets(), "fonts/ccmize.ttf");
        this.attrArr = fieldObj.getAttrs();
        this.domUtils = domUtils;

    }

    /**
     * Instance index passed to getView; it offsets the address text view's id so that several
     * address widgets in one form get different ids.
     */
    int idNum;

    /*
     This returns The composite combined view UI to be display*/
    @Override
    public View getView(int idNum) throws UIException {

        this.idNum = idNum;
        // Inflated with no parent, so the caller must attach the returned view to its container.
        View returnView = mzInfalter.inflate(R.layout.mzaddress_layout, null);
        lableText = returnView.findViewById(R.id.mzaddress_lable_text);
        iscompulsoryText=returnView.findViewById(R.id.iscompulsoryText);
        address_outline_view = returnView.findViewById(R.id.address_outline_view);
        mzaddress_lable_info_icon = returnView
                .findViewById(R.id.mzaddress_lable_info_icon);
        mzaddress_lable_info_icon.setTypeface(this.typeface);

        // Because getValueForKey falls back to the map modal key when no 'required' attribute
        // exists, the marker shows when a 'required' attribute has the value Y in any case, or
        // when no such attribute exists and that fallback key itself equals Y.
        if(getValueForKey("required")!=null && getValueForKey("required").equalsIgnoreCase("Y")){
            iscompulsoryText.setVisibility(View.VISIBLE);
        }else{
            iscompulsoryText.setVisibility(View.GONE);
        }

        // Label sources in order: with both intl and code, the code is localized and the first
        // intl display value is passed along; with intl only, that display value is used directly;
        // with code only, the code is localized and passed as its own second argument; with
        // neither, the layout's label text stays.
        if(fieldObj.getLabel().getIntl()!=null && fieldObj.getLabel().getCode()!=null) {
            lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0), mzaddress_lable_info_icon));
        } else if(fieldObj.getLabel().getIntl()!=null){
            if(fieldObj.getLabel().getCode()==null) {
                lableText.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0));
            }
        }else if(fieldObj.getLabel().getCode()!=null) {
            lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),
                    fieldObj.getLabel().getCode(), mzaddress_lable_info_icon));
        }


        // Tapping the info icon shows the label's description as a tooltip anchored on the parent
        // of the outline view; a context that is not an AppCompatActivity makes the cast throw
        // ClassCastException.
        mzaddress_lable_info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MZSnackbar mzSnackbar = new MZSnackbar();
                mzSnackbar.showToolTip((AppCompatActivity) mzContext, (View) address_outline_view.getParent(), LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
            }
        });


        addressTextView = returnView.findViewById(R.id.mzaddress_lable_value_text);
        emailTextView = returnView.findViewById(R.id.mzaddress_email_value_text);
        phoneTextView = returnView.findViewById(R.id.mzaddress_phone_value_text);
        mzaddress_phone_value_layout = returnView.findViewById(R.id.ll_mzaddress_phone_value);
        phoneIcon = returnView.findViewById(R.id.icon_phone);
        emailIcon = returnView.findViewById(R.id.icon_email);
        mzaddress_email_layout = returnView.findViewById(R.id.mzaddress_email_layout);
        mzaddress_phone_layout = returnView.findViewById(R.id.mzaddress_phone_layout);
        // All child views must be looked up before this call, because filling the address writes
        // into the address, email and phone views found above.
        setValueFromDomainMap(getValueForKey("mapModalKey"));
        // Adds 22 plus the index to the id: for a layout id X and idNum 3, the view ends up with
        // id X + 25.
        addressTextView.setId(addressTextView.getId() + (22 + idNum));
        MZStyleUtils.loadAddressStyle(lableText, emailTextView, phoneTextView, phoneIcon, emailIcon, typeface);
        return returnView;
    }

    /**
     * Replaces the label text after getView has run; before that the label is null and the call
     * does nothing. The argument must be non-null because it is trimmed.
     */
    public void setLocaleLable(String lable_text) {
        if (lableText != null) {
            lableText.setText(lable_text.trim());
        }
    }



    /**
     * Linear, case-insensitive search of the attributes; the first matching name wins and its
     * value is returned trimmed. When nothing matches, or the list is null or empty, the field's
     * map modal key is returned instead of null, so callers that compare the result to Y or check
     * it for null also see that key.
     */
    public String getValueForKey(String key) {
        if (attrArr != null) {
            if (attrArr.size() > 0) {
                for (int i = 0; i < attrArr.size(); i++) {
                    if (attrArr.get(i).getName().equalsIgnoreCase(key)) {
                        return attrArr.get(i).getValue().trim();
                    }
                }
            }
        }

        return fieldObj.getMapModalKey();
    }

    /**
     * Does nothing for a null or blank key. Keys that contain 'address' in any case are read as
     * EntityAddress data, and other keys go to the extension-list branch below. When no address
     * object results, no text is set and the email and phone rows keep their layout defaults.
     */
    private void setValueFromDomainMap(String modalKey) {

        if (modalKey != null && modalKey.trim().length() > 0) {
            if (modalKey.toLowerCase().contains("address")) {
                EntityAddress entityAddrObj = null;
                // A JSON object under the key is parsed directly; an array is tried only when no
                // object is found.
                if (domUtils.getJSONValue(modalKey) != null) {
                    Gson gson = new Gson();
                    entityAddrObj = gson.fromJson(domUtils.getJSONValue(modalKey).toString(), EntityAddress.class);

                } else if (domUtils.getJSArrayValue(modalKey) != null) {
                    // If it is an array, take the address of the preferred entry,
                    // else take the address of the first entry in the array
                    try {
                        JSONArray addrJsonArr = domUtils.getJSArrayValue(modalKey);
                        if (addrJsonArr != null) {
                            for (int i = 0; i < addrJsonArr.length(); i++) {
                                // optString returns an empty string, not null, for a missing key,
                                // so entries without isPreferred are skipped; the first entry
                                // whose flag is Y in any case wins. For an array of entries
                                // flagged N, then Y, the second entry's entityAddress is used.
                                if (addrJsonArr.getJSONObject(i).optString("isPreferred") != null && addrJsonArr.getJSONObject(i).optString("isPreferred").equalsIgnoreCase("Y")) {
                                    Gson gson = new Gson();
                                    entityAddrObj = gson.fromJson(addrJsonArr.getJSONObject(i).getJSONObject("entityAddress").toString(), EntityAddress.class);
                                    break;
                                }
                            }
                            // If there is no preferred address then select the first address from the list
                            if (entityAddrObj == null && addrJsonArr.length() > 0) {
                                Gson gson = new Gson();
                                entityAddrObj = gson.fromJson(addrJsonArr.getJSONObject(0).getJSONObject("entityAddress").toString(), EntityAddress.class);
                            }
                        }
                    } catch (Exception ex) {
                        // A malformed entry, such as one without an entityAddress object, ends the
                        // search here; an address already parsed is kept, and otherwise nothing is
                        // shown.
                        ex.printStackTrace();
                    }
                }

                // here we got entityAddrObj form the preferred address or the first address from the list

                StringBuilder addrStrBuilder = new StringBuilder();
                // Each part is added only when it is non-blank. Example: address1 '12 Main St',
                // city 'Springfield', state name 'IL', country name 'USA' and zip '62701' give
                // three lines: '12 Main St', 'Springfield, IL' and 'USA - 62701'.
                if (entityAddrObj != null) {
                    if (entityAddrObj.getAddress1() != null && entityAddrObj.getAddress1().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getAddress1() + "\n");
                    if (entityAddrObj.getAddress2() != null && entityAddrObj.getAddress2().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getAddress2() + "\n");
                    if (entityAddrObj.getAddress3() != null && entityAddrObj.getAddress3().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getAddress3() + "\n");

                    if (entityAddrObj.getCity() != null && entityAddrObj.getCity().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getCity().trim() + ", ");

                    // The state uses its name and falls back to its code; either one ends the
                    // line.
                    if (entityAddrObj.getState() != null && entityAddrObj.getState().getName() != null
                            && entityAddrObj.getState().getName().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getState().getName() + "\n");
                    else if (entityAddrObj.getState() != null && entityAddrObj.getState().getCode() != null
                            && entityAddrObj.getState().getCode().trim().length() > 0)
                        addrStrBuilder.append(entityAddrObj.getState().getCode() + "\n");

                    // The country uses its name, else its code, else code3; only the first
                    // non-blank one is used, followed by a space before the zip.
                    if (entityAddrObj.getCountry() != null && entityAddrObj.getCountry().getName() != null
                            && entityAddrObj.getCountry().getName().trim().length() > 0) {
                        addrStrBuilder.append(entityAddrObj.getCountry().getName().trim() + " ");
                    } else if (entityAddrObj.getCountry() != null && entityAddrObj.getCountry().getCode() != null
                            && entityAddrObj.getCountry().getCode().trim().length() > 0) {
                        addrStrBuilder.append(entityAddrObj.getCountry().getCode().trim() + " ");
                    } else if (entityAddrObj.getCountry() != null && entityAddrObj.getCountry().getCode3() != null
                            && entityAddrObj.getCountry().getCode3().trim().length() > 0) {
                        addrStrBuilder.append(entityAddrObj.getCountry().getCode3().trim() + " ");
                    }
                    // The zip is appended with a '- ' prefix and no newline, so it closes the
                    // text.
                    if (entityAddrObj.getZip() != null && entityAddrObj.getZip().trim().length() > 0)
                        addrStrBuilder.append("- " + entityAddrObj.getZip().trim());

                    // Now for phone and email
                    addressTextView.setText(addrStrBuilder.toString());
                    // The email row is shown only for a non-blank email and hidden otherwise.
                    if (entityAddrObj.getEmail() != null && entityAddrObj.getEmail().trim().length() > 0) {
                        mzaddress_email_layout.setVisibility(View.VISIBLE);
                        emailTextView.setText(entityAddrObj.getEmail().trim());
                    } else {
                        mzaddress_email_layout.setVisibility(View.GONE);
                    }
                    // Lets add phones if there r any

                    StringBuilder phnsStrBuilder = new StringBuilder();
                    // Each phone gets its own horizontal row of type, value and extension views,
                    // added under the phone value layout; phnsStrBuilder collects the same text
                    // only to decide below whether the phone section is shown.
                    if (entityAddrObj.getAddressPhones() != null && entityAddrObj.getAddressPhones().size() > 0) {

                        for (int i = 0; i < entityAddrObj.getAddressPhones().size(); i++) {

                            LinearLayout phoneLayout=new LinearLayout(mzContext);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
                            phoneLayout.setLayoutParams(lp);

                            TextView phnTypeTextView=new TextView(mzContext);
                            phnValueTextView=new TextView(mzContext);
                            TextView phnExtnTextView=new TextView(mzContext);
                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            phnTypeTextView.setLayoutParams(lp2);
                            phnValueTextView.setLayoutParams(lp2);
                            phnExtnTextView.setLayoutParams(lp2);
                            phnTypeTextView.setTextAppearance(mzContext, R.style.view_value_style);
                            phnValueTextView.setTextAppearance(mzContext, R.style.view_value_style);
                            phnExtnTextView.setTextAppearance(mzContext, R.style.view_value_style);
                            // Value views get ids by list position: the first phone gets 400, the
                            // third gets 402.
                            phnValueTextView.setId(400+i);

                            // The type view is added only for a non-blank type, shown for example
                            // as 'Mobile : '.
                            if (entityAddrObj.getAddressPhones().get(i).getPhoneType() != null &&
                                    entityAddrObj.getAddressPhones().get(i).getPhoneType().trim().length() > 0){
                                phnsStrBuilder.append(entityAddrObj.getAddressPhones().get(i).getPhoneType().trim() + " : ");
                                phnTypeTextView.setText(entityAddrObj.getAddressPhones().get(i).getPhoneType().trim() + " : ");
                                phoneLayout.addView(phnTypeTextView);
                            }
                            // Declared outside the value branch so that the extension check below
                            // can see whether this phone had a number.
                            String phoneValue = null;
                            if (entityAddrObj.getAddressPhones().get(i).getPhoneValue() != null &&
                                    entityAddrObj.getAddressPhones().get(i).getPhoneValue().trim().length() > 0) {
                                phoneValue = entityAddrObj.getAddressPhones().get(i).getPhoneValue().trim();
                                phnsStrBuilder.append(phoneValue);
                                phnValueTextView.setText(phoneValue);
                                phnValueTextView.setTag(phoneValue);
                                // Only numbers that CommonUtilities accepts as phone numbers are
                                // underlined, restyled as links and made tappable; the number is
                                // kept in the view's tag for the click handler.
                                if(CommonUtilities.getInstance().isPhoneNumber(phoneValue)){
                                    phnValueTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    phnValueTextView.setTextAppearance(mzContext, R.style.view_auto_link_text_value_style);
                                    phnValueTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // The number comes from the tapped view's own tag,
                                                // so each row dials its own number.
                                                if(view.getTag()!=null){
                                                    System.out.println("dana tag: "+view.getTag().toString());
                                                    String phoneNumber = view.getTag().toString();
                                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                                    PackageManager packageManager = mzContext.getPackageManager();
                                                    // First asks whether any activity handles
                                                    // ACTION_DIAL at all; if none does, the tap does
                                                    // nothing.
                                                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                                    boolean isIntentSafe = activities.size() > 0;
                                                    if (isIntentSafe) {
                                                        // After the tel: URI is set, the intent is resolved
                                                        // again; when no activity takes it, a toast with
                                                        // label_no_apps_available is shown.
                                                        intent.setData(Uri.parse("tel:" + phoneNumber));
                                                        // Verify that the intent will resolve to an activity
                                                        if (intent.resolveActivity(mzContext.getPackageManager()) != null) {
                                                            mzContext.startActivity(intent);
                                                        } else {
                                                            Toast.makeText(mzContext, mzContext.getResources().getString(R.string.label_no_apps_available), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                // Any failure while dialing is printed and
                                                // swallowed, so the tap has no visible effect.
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                phoneLayout.addView(phnValueTextView);
                            }

                            // An extension shows as 'X' plus its value, for example 'X12'. It gets
                            // link styling only when the phone value is all digits and 7 to 10
                            // characters long ('5551234' qualifies, '+15551234' does not), and it
                            // never gets a click handler.
                            if (entityAddrObj.getAddressPhones().get(i).getPhoneExt() != null &&
                                    entityAddrObj.getAddressPhones().get(i).getPhoneExt().trim().length() > 0){
                                phnsStrBuilder.append("X" + entityAddrObj.getAddressPhones().get(i).getPhoneExt().trim()+"\n");
                                phnExtnTextView.setText("X" + entityAddrObj.getAddressPhones().get(i).getPhoneExt().trim());
                                if(phoneValue!=null && !phoneValue.trim().isEmpty() && phoneValue.length()>6 && phoneValue.length()<11 && phoneValue.matches("[0-9]+")){
                                    phnExtnTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    phnExtnTextView.setTextAppearance(mzContext, R.style.view_auto_link_text_value_style);
                                }
                                phoneLayout.addView(phnExtnTextView);
                            }
                            // The row is added even when type, value and extension were all blank,
                            // which leaves an empty row.
                            mzaddress_phone_value_layout.addView(phoneLayout);
                        }
                    }

                    // The phone section is shown only when at least one type, value or extension
                    // produced text.
                    if (phnsStrBuilder.toString().trim().length() > 0) {
                        mzaddress_phone_layout.setVisibility(View.VISIBLE);
                    } else {
                        mzaddress_phone_layout.setVisibility(View.GONE);
                    }
                }

            }else {

                // we are here means a map key was given but it does not point to entity address objects
                // check if we get any attribute with name "isNotEntityAddress" and its value is "Y" and also attribute named "addressKeysToDisplay"
                // if both are found then get the value of addressKeysToDisplay, a comma separated list of keys
                // now parse the keys and get values corresponding to those keys simply by calling domUtils.getValue(key)
                if(getValueForKey("isNotEntityAddress") != null && getValueForKey("isNotEntityAddress").equalsIgnoreCase("Y") &&
                        getValueForKey("addressKeysToDisplay") != null && modalKey!=null && modalKey.trim().length()>0 && modalKey.toLowerCase().contains("extensionlist")){

                    // here we are handling an extensions list which is not a pure EntityAddress list

                    EntityExtension entityExtensionObj = null;
                    // Reached only when isNotEntityAddress is Y, addressKeysToDisplay resolves
                    // non-null and the key contains 'extensionlist' in any case; a JSON object is
                    // tried first, and only an array leads to the key-based display below.
                    if (domUtils.getJSONValue(modalKey) != null) {
                        Gson gson = new Gson();
                        entityExtensionObj = gson.fromJson(domUtils.getJSONValue(modalKey).toString(), EntityExtension.class);

                    } else if (domUtils.getJSArrayValue(modalKey) != null) {

                        // Split the keys from getValueForKey("addressKeysToDisplay"), look up each key
                        // with domUtils.getValue(key) and display the values one per line
                        try {
                            if (domUtils.getJSArrayValue(modalKey) != null) {

                                String displayKeys = getValueForKey("addressKeysToDisplay");
                                // The display list must contain a comma, so a single key without
                                // one shows nothing. Keys are not trimmed: 'city, zip' looks up
                                // 'city' and ' zip'.
                                if (displayKeys != null && !displayKeys.trim().isEmpty() && displayKeys.contains(",")) {
                                    String[] keysAr = displayKeys.split(",");
                                    if (keysAr != null && keysAr.length > 0) {
                                        StringBuilder extVal = new StringBuilder();
                                        for (int i = 0; i < keysAr.length; i++) {
                                            String key = keysAr[i];
                                            // Values come from domUtils.getValue by key, not from
                                            // the array entries; blank or missing values are
                                            // skipped, and the rest are joined one per line, each
                                            // followed by a newline.
                                            String value = domUtils.getValue(key);
                                            if (value != null && value.trim().length() > 0) {
                                                extVal.append(value + "\n");
                                            }
                                        }
                                        addressTextView.setText(extVal.toString());
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            // Errors are printed and leave the address text unchanged.
                            ex.printStackTrace();
                        }
                    }
                }
            }

        }
    }
}
