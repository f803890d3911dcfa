/*
 * Renders one metadata-described section of a dynamic form as a page hosted by an
 * MZBaseDyActivity, building a widget for each field of the section into sectionContainerLayout.
 * The section JSON is handed in through setSelectedSection or restored from saved state, then
 * parsed when the view stub is inflated. The header, toolbar Save/Edit and menu actions, lock
 * indicator, repeatable add/delete controls and previous/next buttons are then set from the
 * section's attributes and the host's MODE. After that, loadDynamicUI filters the fields and
 * attachView builds one view per field type. The domain object lives on the host as the JSON
 * string domObjJSonString: add and delete paths re-read it, let MZDomainUtils change it, re-read
 * it and ask the host to updateAndReloadUI. onActivityResult turns scanned barcodes into new
 * repeatable items and handles gallery and feedback-form results.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.GalleryUtils;
import com.selvimex.androidutils.LockDialogListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.barcodescanner.CameraTestActivity;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.gallery.GalleryImagesActivty;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.BaseViewStubFragment;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZDyWidgetConstants;
import com.selvimex.common.UIException;
import com.selvimex.components.businessEntity.ServiceEntityRequesterView;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaLabel;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZSectionFragment extends BaseViewStubFragment implements
        DyUIComponent, MZDyWidgetConstants, MZDynamicViewContainer {
    /**
     * Host activity, set in onAttach when the context is an AppCompatActivity, or taken from
     * getActivity() during view creation. Most of the code casts it to MZBaseDyActivity and reads
     * or writes that host's shared fields (MODE, domObjJSonString, SB_NAME, lock info), so the
     * fragment expects that kind of host.
     */
    AppCompatActivity mzContext;
    MZMetaSection selectedSection;
    MZMetaSummary curSummaryMetaObj;
    TextView titleTextView, entity_id_text, entity_status_text,
            sec_rec_loc_icon, options_action,
            deleteSectionIcon, addSectionIcon,
            sec_rec_loc_questn_icon,
            sec_rec_loc_by_user,
            entityLockSectionIconText, back_btn_text,options_save, options_menu_text;
    FrameLayout floatingAddSectionButton;
    Button next_section_btn, previous_section_btn, delete_section_btn;
    LinearLayout bottomButtonsLayout, section_header_layout, repeatableLayout,
            entityStatusLayout, entity_status_layout, ll_lock_info;
    /**
     * Local copy of the host's domObjJSonString. It is re-read before and after each add or
     * delete, because MZDomainUtils writes the changed JSON back to the host rather than to this
     * field.
     */
    String domainObjectStr;
    LinearLayout sectionContainerLayout;
    /**
     * MZDomainUtils wrapper built from domainObjectStr by getInstance. It is rebuilt each time
     * domainObjectStr is re-read, so formulas and value lookups see the latest host JSON.
     */
    MZDomainUtils domUtils;
    /**
     * Dialog last opened by showDetails. The same instance is also registered on the host as
     * showingFieldGroupDialog.
     */
    MZFieldGroupDetailsDialog curFieldGroupDetailsDialog;
    /**
     * Icon font loaded from assets in onCreateViewAfterViewStubInflated. Icon TextViews, and the
     * bottom-sheet adapter, set it so their strings draw as glyphs.
     */
    Typeface typeface = null;
    /**
     * Base id for the field currently being built. loadDynamicUI sets it per field and attachView
     * adds a per-type offset to it.
     */
    int mSectionIndex = 0;
    /**
     * Set from the optional SINGLE_SECTION argument. When true, the bottom navigation bar is
     * hidden whatever the section count is.
     */
    boolean SINGLE_SECTION = false;
    /**
     * Alias attribute map built by MZDomainUtils.loadSectionAliasMap from the selected section and
     * handed to every field-group view that attachView creates.
     */
    HashMap<String, HashMap<String, String>> secAliasAttrMap;
    /**
     * Menu-action settings copied from the section's attributes. Each one stays null when its
     * attribute is absent.
     */
    private String menuActionLocale, menuActionDefaultValue, menuActionIcon, hideMenuActionButton;

    /**
     * Recomputes the host's MODE when this page becomes visible, using the section's "editable"
     * attribute. "Y" gives SECTION_MODE 4 and "N" gives 3, but when a formula is present it must
     * evaluate true, otherwise SECTION_MODE stays -1. For example, editable=Y with a formula that
     * evaluates false leaves -1, so MODE falls back to ACTUAL_MODE.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isResumed() keeps this from running before the view and selectedSection exist, because
        // the pager can send the hint before the fragment is resumed.
        if (isVisibleToUser && isResumed()) {
            ((MZBaseDyActivity) mzContext).SECTION_MODE = -1;
            MZMetaAttrs curAttr = MZDomainUtils.getAttrFromList("editable", selectedSection.getAttrs());

            // With no editable value, MODE is restored to ACTUAL_MODE unless that is still -1, in
            // which case MODE keeps whatever the last page set.
            if (curAttr == null || curAttr.getValue() == null) {
                if (((MZBaseDyActivity) mzContext).ACTUAL_MODE != -1)
                    ((MZBaseDyActivity) mzContext).MODE = ((MZBaseDyActivity) mzContext).ACTUAL_MODE;
                return;
            }
            // Values other than Y or N (case-insensitive) match neither branch, so SECTION_MODE
            // stays -1 and the fallback below applies.
            if (curAttr.getValue().equalsIgnoreCase("Y")) {
                if (curAttr.getFormula() != null) {
                    if (domUtils.evalFormula(mzContext, curAttr.getFormula())) {
                        ((MZBaseDyActivity) mzContext).SECTION_MODE = 4;
                    }
                } else {
                    ((MZBaseDyActivity) mzContext).SECTION_MODE = 4;
                }
            }
            else if (curAttr.getValue().equalsIgnoreCase("N")) {
                if (curAttr.getFormula() != null) {
                    if (domUtils.evalFormula(mzContext, curAttr.getFormula())) {
                        ((MZBaseDyActivity) mzContext).SECTION_MODE = 3;
                    }
                } else {
                    ((MZBaseDyActivity) mzContext).SECTION_MODE = 3;
                }
            }
            if (((MZBaseDyActivity) mzContext).SECTION_MODE != -1) {
                ((MZBaseDyActivity) mzContext).MODE = ((MZBaseDyActivity) mzContext).SECTION_MODE;
            }
            // Falls back to the application level mode
            else {
                ((MZBaseDyActivity) mzContext).MODE = ((MZBaseDyActivity) mzContext).ACTUAL_MODE;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ERRLOG", "onResume");
    }

    /**
     * Captures the host early so code that runs before view creation can use mzContext. A host
     * that is not an AppCompatActivity leaves it null until getActivity() is used later.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mzContext = (AppCompatActivity) context;
        }
    }

    String selectedSectionStr = "";

    /**
     * Must be called before the view stub is inflated. The string is only parsed with Gson in
     * onCreateViewAfterViewStubInflated, and onSaveInstanceState stores it for recreation.
     */
    public void setSelectedSection(String curSelectedSectionStr) {
        this.selectedSectionStr = curSelectedSectionStr;
    }

    /**
     * A fragment recreated by the fragment manager (a rotation) gets its section back from its saved state; one
     * given its section by the pager keeps that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (selectedSectionStr.isEmpty() && savedInstanceState != null && savedInstanceState.containsKey("SELECTED_SECTION"))
            selectedSectionStr = savedInstanceState.getString("SELECTED_SECTION");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw section JSON rather than the parsed object, so onCreate can restore it and
        // the view code can parse it again after recreation.
        outState.putString("SELECTED_SECTION", selectedSectionStr);
    }

    public void updateDomainObj() {
    }


    /**
     * Page position from the "SECTION_INDEX" argument. It drives the previous/next button styling,
     * the modifyNextButton check and the per-field id base in loadDynamicUI and reloadUI.
     */
    int SECTION_INDEX = 0;
    int SECTION_TOTAL_COUNT = 0;

    /**
     * Builds the whole page once the stub is inflated. The steps run in this order: parse the
     * section and read the domain JSON, find and brand the header views, decide the Save/Edit and
     * menu buttons, fill in the entity id and status, set up the repeatable and navigation
     * controls, refresh lock state, apply hide attributes, and finally add the field views.
     */
    @Override
    protected void onCreateViewAfterViewStubInflated(View rootView, Bundle savedInstanceState) {
        // selectedSection is dereferenced without checks further down, so a section string that
        // does not parse into an object stops view creation here.
        selectedSection = new Gson().fromJson(selectedSectionStr, MZMetaSection.class);
        ((MZBaseDyActivity) mzContext).currentSectionAttrs = selectedSection.getAttrs();
        // Takes the domain JSON from whichever base class the host extends; if it extends both,
        // the second assignment wins.
        if (mzContext instanceof MZBaseDyActivity)
            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;

        if (mzContext instanceof MZBaseDyAppCompatActivity)
            domainObjectStr = ((MZBaseDyAppCompatActivity) mzContext).domObjJSonString;

        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        // Both arguments are required: getArguments() is read without a null check, and getInt
        // returns 0 for a missing key.
        SECTION_INDEX = getArguments().getInt("SECTION_INDEX");
        SECTION_TOTAL_COUNT = getArguments().getInt("SECTION_TOTAL_COUNT");
        // Turns the count into the index of the last page. For example, a count of 5 gives 4,
        // which equals SECTION_INDEX on the last page. Later comparisons against SECTION_INDEX
        // rely on this value.
        SECTION_TOTAL_COUNT = getArguments().getInt("SECTION_TOTAL_COUNT") - 1;
        // SINGLE_SECTION is optional and keeps its default false when the argument is absent.
        if (getArguments().containsKey("SINGLE_SECTION")) {
            SINGLE_SECTION = getArguments().getBoolean("SINGLE_SECTION");
        }
        if (mzContext == null)
            mzContext = (AppCompatActivity) getActivity();
        // Reads the summary metadata stored offline under the key built from the host's SB_NAME
        // plus "_META_JSON". Only its first section group is used here, for the hideEditOption
        // check. The same lookup is repeated on each reload after an add or delete.
        String curSummaryStrFrmDB = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON");
        curSummaryMetaObj = new Gson().fromJson(curSummaryStrFrmDB, MZMetaSummary.class);
        // Must run after selectedSection is parsed. The resulting map is reused by every
        // field-group view built in attachView.
        secAliasAttrMap = MZDomainUtils.loadSectionAliasMap(selectedSection);

        typeface = Typeface.createFromAsset(mzContext.getAssets(),
                "fonts/ccmize.ttf");
        entityStatusLayout = (LinearLayout) rootView.findViewById(R.id.entityStatusLayout);
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        sec_rec_loc_icon = (TextView) rootView.findViewById(R.id.sec_rec_loc_icon);
        sec_rec_loc_by_user = (TextView) rootView.findViewById(R.id.sec_rec_loc_by_user);
        sec_rec_loc_questn_icon = (TextView) rootView.findViewById(R.id.sec_rec_loc_questn_icon);
        ll_lock_info = (LinearLayout) rootView.findViewById(R.id.ll_lock_info);
        section_header_layout = (LinearLayout) rootView.findViewById(R.id.section_header_layout);
        bottomButtonsLayout = (LinearLayout) rootView.findViewById(R.id.bottomButtonsLayout);
        entity_status_layout = (LinearLayout) rootView.findViewById(R.id.entity_status_layout);
        entity_id_text = (TextView) rootView.findViewById(R.id.entity_id_text);
        entity_status_text = (TextView) rootView.findViewById(R.id.entity_status_text);
        entityLockSectionIconText = (TextView) rootView.findViewById(R.id.entityLockSectionIconText);
        entityLockSectionIconText.setTypeface(typeface);
        sec_rec_loc_icon.setTypeface(typeface);
        sec_rec_loc_questn_icon.setTypeface(typeface);
        options_menu_text = (TextView) rootView.findViewById(R.id.options_menu_text);
        back_btn_text = rootView.findViewById(R.id.back_btn_text);
        options_save = rootView.findViewById(R.id.options_save);
        options_action = rootView.findViewById(R.id.options_action);

        // Applies the configured branding colours to the header bar, the toolbar actions, the
        // bottom bar and the title texts before any visibility decisions are made.
        CXBranding.getInstance().setActionBarColor(mzContext,options_save);
        CXBranding.getInstance().setActionBarColor(mzContext,options_action);

        CXBranding.getInstance().setActionBarColor(mzContext,section_header_layout);
        CXBranding.getInstance().setActionBarColor(mzContext,bottomButtonsLayout);
        CXBranding.getInstance().setActionBarTitleColor(mzContext,titleTextView);
        CXBranding.getInstance().setActionBarTitleColor(mzContext,entity_id_text);
        CXBranding.getInstance().setActionBarTitleColor(mzContext,entity_status_text);

        CXBranding.getInstance().setActionBarBackArrowColor(mzContext,options_menu_text);
        CXBranding.getInstance().setActionBarBackArrowColor(mzContext,back_btn_text);


        // The overflow-menu icon is hidden only when hideMenuIcon is "Y", ignoring case. Any other
        // value, or no attribute at all, leaves it as laid out.
        if (selectedSection != null)
            if (MZDomainUtils.getValueFrmAttrs("hideMenuIcon", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hideMenuIcon", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                options_menu_text.setVisibility(View.GONE);
            }
        // Which lock dialog opens depends on the mode and on who holds the lock. Outside read mode
        // (3) on the edit screen, it shows this user's own lock with a release button. A lock held
        // outside this session, read mode, or the template screen shows the other lock. A lock
        // held by this user in another session gets both release and force buttons, and a lock
        // held by someone else gets neither.
        ll_lock_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIEW_MODE_CONSTATNT, isOutsideEntityLock and the host type together pick the
                // branch. The first branch reads the lock held through this edit screen, while the
                // others read otherUserEntityLockInfo, which is refreshed from MZDataController
                // further down.
                if (((MZBaseDyActivity) mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT && !((MZBaseDyActivity) mzContext).isOutsideEntityLock && mzContext instanceof MZActivity_Edit_SO) {
                    EntityLock mEntLockInfo = ((MZActivity_Edit_SO) mzContext).getEntityLockInfo();
                    showRecLocDialog(mzContext, mEntLockInfo, true, false);
                } else if (mzContext instanceof MZActivity_Edit_SO) {
                    if (CommonUtilities.getInstance().isRecordLockedByMe(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo)) {
                        showRecLocDialog(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo, true, true);
                    } else {
                        showRecLocDialog(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo, false, false);
                    }
                } else if (mzContext instanceof MZActivity_template_SO) {

                    if (CommonUtilities.getInstance().isRecordLockedByMe(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo)) {
                        showRecLocDialog(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo, true, true);
                    } else {
                        showRecLocDialog(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo, false, false);
                    }
                }
            }
        });


        // This first pass only forces the Save button visible. The block below can still hide it
        // again, depending on MODE and the host.
        if(selectedSection!=null){
            if (MZDomainUtils.getValueFrmAttrs("showToolBarSaveAction", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("showToolBarSaveAction", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                options_save.setVisibility(View.VISIBLE);
            }
        }

        // Decides the toolbar Save/Edit button. Outside view mode it is shown only when
        // showToolBarSaveAction is "Y". In view mode on an MZActivity_Edit_SO host it can be
        // relabelled "Edit". In view mode on any other host it is hidden.
        if (((MZBaseDyActivity) mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT){
            if (selectedSection != null && MZDomainUtils.getValueFrmAttrs("showToolBarSaveAction", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("showToolBarSaveAction", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                // Tagged with its own id so that a handler receiving the view can tell it came
                // from the toolbar Save action.
                options_save.setTag(R.id.options_save);
                options_save.setVisibility(View.VISIBLE);
            }else{
                options_save.setVisibility(View.GONE);
            }
        }
        else if (mzContext instanceof MZActivity_Edit_SO){
            boolean showVisibility = false;
            // A service order whose status is InReview, closed, completed, Planned, cancelled or
            // Resolved (ignoring case) gets no Save/Edit button in view mode.
            if (((MZActivity_Edit_SO) mzContext).serviceOrder != null && ((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus() != null && (((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("InReview") || ((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("closed") || ((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("completed") || ((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("Planned") || ((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("cancelled") || (((MZActivity_Edit_SO) mzContext).serviceOrder.getEntityStatus().equalsIgnoreCase("Resolved")))) {
                showVisibility = true;
            }
            if (showVisibility)
                options_save.setVisibility(View.GONE);
            else {

         ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo = MZDataController.getInstance().getOtherUserEntityLockInfo();
        // A lock from another user or session, shown by a non-null entity code, also hides the
        // button.
        if(((MZBaseDyActivity) mzContext).otherUserEntityLockInfo != null && ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo.getEntityCode() != null) {
            showVisibility = true;
        }
        if (showVisibility)
            options_save.setVisibility(View.GONE);
        else {
            // "Edit" is offered only when view mode is enabled for this SB_NAME; otherwise the
            // button is hidden.
            if(CommonUtilities.getInstance().isViewModeEnabled(((MZBaseDyActivity) mzContext).SB_NAME)) {
                // Index 0 is read only once the null and length checks below have passed.
                if (curSummaryMetaObj != null && curSummaryMetaObj.getSectionGroups() != null && curSummaryMetaObj.getSectionGroups().length > 0
                        && curSummaryMetaObj.getSectionGroups()[0] != null && curSummaryMetaObj.getSectionGroups()[0].getAttrs() != null) {
                    // hideEditOption on the first section group decides it. If the value is "Y"
                    // and the formula is non-blank, Edit shows only when the formula evaluates
                    // true. For example, Y with a formula that evaluates false hides it. Y with a
                    // blank formula, any other value, or no attribute shows Edit.
                    String editAttrValue = MZDomainUtils.getValueFrmAttrs("hideEditOption", curSummaryMetaObj.getSectionGroups()[0].getAttrs());
                    if (editAttrValue != null) {
                        String editFormulaValue = MZDomainUtils.getFormulaFrmAttrs("hideEditOption", curSummaryMetaObj.getSectionGroups()[0].getAttrs());
                        if (editFormulaValue != null && (!editFormulaValue.trim().isEmpty()) && (!editAttrValue.trim().isEmpty()) && editAttrValue.equalsIgnoreCase("Y")) {

                            if (domUtils.evalFormula(mzContext, editFormulaValue)) {
                              // The text "Edit" is also what the click handler below tests, so
                              // this literal and that check must stay the same.
                              options_save.setText("Edit");
                              options_save.setVisibility(View.VISIBLE);
                            } else {
                                options_save.setVisibility(View.GONE);
                            }
                        }else{
                          options_save.setText("Edit");
                          options_save.setVisibility(View.VISIBLE);
                        }
                    }else {
                       options_save.setText("Edit");
                       options_save.setVisibility(View.VISIBLE);
                    }
                }else{
                   options_save.setText("Edit");
                   options_save.setVisibility(View.VISIBLE);
                }
            } else
                options_save.setVisibility(View.GONE);

        }
        }
        }
        else {
            // View mode on a host that is not MZActivity_Edit_SO.
            options_save.setVisibility(View.GONE);
        }

        if(selectedSection!=null){
            // hasAlwaysShowMenuAction="Y" reveals the extra action button. Otherwise it keeps its
            // layout visibility, and the icon/label setup below is skipped unless it is already
            // visible.
            if (MZDomainUtils.getValueFrmAttrs("hasAlwaysShowMenuAction", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hasAlwaysShowMenuAction", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                options_action.setVisibility(View.VISIBLE);
            }
        }

        if(selectedSection!=null){
            // The four menu-action attributes are read independently. Each field stays null when
            // its attribute is missing, which the checks below handle.
            if (MZDomainUtils.getValueFrmAttrs("menuActionLocale", selectedSection.getAttrs()) != null) {
                menuActionLocale = MZDomainUtils.getValueFrmAttrs("menuActionLocale", selectedSection.getAttrs());
            }
        }
        if(selectedSection!=null){
            if (MZDomainUtils.getValueFrmAttrs("menuActionDefaultValue", selectedSection.getAttrs()) != null) {
                menuActionDefaultValue = MZDomainUtils.getValueFrmAttrs("menuActionDefaultValue", selectedSection.getAttrs());
            }
        }
        if(selectedSection!=null){
            if (MZDomainUtils.getValueFrmAttrs("hideMenuActionButton", selectedSection.getAttrs()) != null) {
                hideMenuActionButton = MZDomainUtils.getValueFrmAttrs("hideMenuActionButton", selectedSection.getAttrs());
            }
        }
        if(selectedSection!=null){
            if (MZDomainUtils.getValueFrmAttrs("menuActionIcon", selectedSection.getAttrs()) != null) {
                menuActionIcon = MZDomainUtils.getValueFrmAttrs("menuActionIcon", selectedSection.getAttrs());
            }
        }

        // Only a visible action button gets configured. hideMenuActionButton="Y" then also removes
        // the overflow icon, so the action takes its place.
        if(options_action.getVisibility()==View.VISIBLE){
            if (hideMenuActionButton != null && hideMenuActionButton.equalsIgnoreCase("Y")) {
                options_menu_text.setVisibility(View.GONE);
            }
            // A non-blank menuActionIcon is drawn as a glyph in the icon font with the action
            // indicator colour. Otherwise the label is localized from menuActionLocale, with
            // menuActionDefaultValue as the fallback text.
            if (menuActionIcon != null && (!menuActionIcon.trim().isEmpty())) {
                options_action.setText(menuActionIcon);
                options_action.setTypeface(typeface);
                options_action.bringToFront();
                options_action.setTextColor(getResources().getColor(R.color.action_menu_indicator));
            } else {
                String alternateLabel = LocalizationHelper.getInstance().getLocaleString(menuActionLocale, menuActionDefaultValue);
                options_action.setText(alternateLabel);
            }

        }

        // The action depends on the button's current text: "Edit" (ignoring case) calls
        // performEdit, anything else calls performSave. Both need an MZActivity_Edit_SO host; on
        // other hosts the click does nothing.
        options_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(options_save.getText().toString().equalsIgnoreCase("Edit")) {
                    if(mzContext instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) mzContext).performEdit(v);
                    }
                }else {
                    if (mzContext instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) mzContext).performSave(v);
                    }
                }
            }
        });

        // The default value is placed on the clicked view's tag before delegating, so
        // performMenuAction can read it from the view. A blank default leaves the tag as it was.
        options_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mzContext instanceof MZActivity_Edit_SO) {
                    if (menuActionDefaultValue != null && (!menuActionDefaultValue.trim().isEmpty())) {
                        Object tagvalue = menuActionDefaultValue;
                        v.setTag(tagvalue);
                    }
                    ((MZActivity_Edit_SO) mzContext).performMenuAction(v);
                }
            }
        });
        back_btn_text.setTypeface(typeface);
        options_menu_text.setTypeface(typeface);
        // getActivity() is checked at click time, so a click after the fragment is detached does
        // nothing.
        options_menu_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MZBaseDyActivity) {
                    ((MZBaseDyActivity) getActivity()).showRightMenu();
                }
            }
        });

        back_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mzContext.onBackPressed();
            }
        });
        // A missing label falls back to a single space so the title view keeps its height.
        if (selectedSection != null && selectedSection.getLabel() != null)
            titleTextView.setText(getStringDisplayValueForSectionTitile(selectedSection.getLabel(), selectedSection.getAttrs()));
        else
            titleTextView.setText(" ");

        // Fills in the header id and status. In NEW mode the header is hidden only when entityId
        // and entityStatus are both non-null and blank; otherwise it shows the fixed "New" and
        // "Draft". In other modes, the same blank test hides it, and otherwise the real id and
        // status are shown.
        if (mzContext instanceof MZBaseDyActivity) {
            if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.NEW_MODE_CONSTATNT) {
                if (((MZBaseDyActivity) mzContext).entityId != null
                        && ((MZBaseDyActivity) mzContext).entityId
                        .trim().isEmpty()
                        && ((MZBaseDyActivity) mzContext).entityStatus != null
                        && ((MZBaseDyActivity) mzContext).entityStatus.trim()
                        .isEmpty()) {
                    entityStatusLayout.setVisibility(View.GONE);
                } else {
                    entity_id_text.setText("New");
                    entity_status_text.setText("Draft");
                }
            } else {
                if (((MZBaseDyActivity) mzContext).entityId != null
                        && ((MZBaseDyActivity) mzContext).entityId
                        .trim().isEmpty()
                        && ((MZBaseDyActivity) mzContext).entityStatus != null
                        && ((MZBaseDyActivity) mzContext).entityStatus.trim()
                        .isEmpty()) {
                    entityStatusLayout.setVisibility(View.GONE);
                } else {
                    // A null id or the literal text "null" shows "New". A SERVICE_ORDER id gets a
                    // prefix, so an entityId of "1234" shows as "Regn#1234"; other business
                    // objects show the id as it is.
                    if (((MZBaseDyActivity) mzContext).entityId != null) {
                        if (((MZBaseDyActivity) mzContext).entityId
                                .equalsIgnoreCase("null"))
                            entity_id_text.setText("New");
                        else {
                            if (((MZBaseDyActivity) mzContext).SB_NAME.equalsIgnoreCase("SERVICE_ORDER")) {
                                entity_id_text.setText("Regn#"
                                        + ((MZBaseDyActivity) mzContext).entityId);
                            } else {
                                entity_id_text
                                        .setText(((MZBaseDyActivity) mzContext).entityId);
                            }
                        }
                    } else {
                        entity_id_text.setText("New");
                    }
                    // A null status leaves whatever text the layout already had.
                    if (((MZBaseDyActivity) mzContext).entityStatus != null) {
                        entity_status_text
                                .setText(((MZBaseDyActivity) mzContext).entityStatus);
                    }

                }
            }

        }
        sectionContainerLayout = (LinearLayout) rootView.findViewById(R.id.sectionContainerLayout);
        Log.e("ERRLOG", "onCreateView");
        selectedSection.getLabel();

        repeatableLayout = (LinearLayout) rootView.findViewById(R.id.repeatableLayout);
        deleteSectionIcon = (TextView) rootView.findViewById(R.id.deleteSectionIcon);
        delete_section_btn = (Button) rootView.findViewById(R.id.delete_section_btn);
        addSectionIcon = (TextView) rootView.findViewById(R.id.addSectionIcon);
        floatingAddSectionButton = (FrameLayout) rootView.findViewById(R.id.floatingAddSectionButton);

          /*start screen shot code*/
        FrameLayout frameLayout = rootView.findViewById(R.id.frame_camera_icon);
        // The screenshot shortcut is shown only when the user is logged in, the SB_GALLERY feature
        // is included and the internet is reachable. All three are checked once, when the page is
        // built.
        TextView send_message_txt_icon=rootView.findViewById(R.id.txt_camera_Icon);
        CXBranding.getInstance().setActionBarBackArrowColor(mzContext,send_message_txt_icon);
        send_message_txt_icon.setText(getResources().getString(R.string.screenshot_icon));
        if(CommonUtilities.getInstance().isLogeedin(mzContext) && AccessControlManager.getInstance().isFeatureIncluded(mzContext, "SB_GALLERY") && ConnectionManager.getInstance().isInternetAvailable(mzContext))
        {
            frameLayout.setVisibility(View.VISIBLE);

        }else
        {
            frameLayout.setVisibility(View.GONE);
        }
        // end of screen shot code

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment to GalleryUtils together with the host.
                GalleryUtils.getInstance().takeScreenshotFromService(mzContext, MZSectionFragment.this);
            }
        });
        deleteSectionIcon.setTypeface(typeface);
        send_message_txt_icon.setTypeface(typeface);
        // These section attributes control the repeatable add/delete controls: repeatable,
        // repeatModalKey, mapModalKey, nonEditableRepeat and isActionsType.
        String isRepeated = MZDomainUtils.getValueFrmAttrs("repeatable", selectedSection.getAttrs());
        String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String nonEditableRepeat = MZDomainUtils.getValueFrmAttrs("nonEditableRepeat", selectedSection.getAttrs());
        String isActionsType = MZDomainUtils.getValueFrmAttrs("isActionsType", selectedSection.getAttrs());
        // The controls stay hidden when the section is not repeatable, when nonEditableRepeat is
        // "Y", or when isActionsType is "Y" and the user's group is "technician". Otherwise, edit
        // and new modes show them and view mode hides them.
        if (isRepeated != null && isRepeated.equalsIgnoreCase("Y")) {
            if (nonEditableRepeat != null && nonEditableRepeat.equalsIgnoreCase("Y")) {
                // View shd be hidden
                repeatableLayout.setVisibility(View.GONE);
                floatingAddSectionButton.setVisibility(View.GONE);
                delete_section_btn.setVisibility(View.INVISIBLE);
            } else {
                if (isActionsType != null && isActionsType.equalsIgnoreCase("Y") && CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("technician")) {
                    // View shd be hidden
                    repeatableLayout.setVisibility(View.GONE);
                    floatingAddSectionButton.setVisibility(View.GONE);
                    delete_section_btn.setVisibility(View.INVISIBLE);
                } else {
                    if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.EDIT_MODE_CONSTATNT || ((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.NEW_MODE_CONSTATNT) {
                        repeatableLayout.setVisibility(View.VISIBLE);
                        floatingAddSectionButton.setVisibility(View.VISIBLE);

                    } else if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
                        repeatableLayout.setVisibility(View.GONE);
                        floatingAddSectionButton.setVisibility(View.GONE);
                        delete_section_btn.setVisibility(View.INVISIBLE);
                    }
                    // Delete controls appear only when repeatModalKey equals mapModalKey (ignoring
                    // case), the same test that makes add and delete request a full reload.
                    if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                        deleteSectionIcon.setVisibility(View.VISIBLE);
                        delete_section_btn.setVisibility(View.VISIBLE);

                    } else {
                        deleteSectionIcon.setVisibility(View.GONE);
                        delete_section_btn.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            repeatableLayout.setVisibility(View.GONE);
            floatingAddSectionButton.setVisibility(View.GONE);
            delete_section_btn.setVisibility(View.INVISIBLE);

        }
        // Applied after the block above, so view mode hides the delete button even where the
        // attribute checks showed it.
        if(((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT){
            delete_section_btn.setVisibility(View.INVISIBLE);
        }
        // Keeps the last remaining repeatable item from being deleted. For example, an array of
        // length 1 at repeatModalKey makes the button invisible.
        if (checkIfSingleItem()) {
            delete_section_btn.setVisibility(View.INVISIBLE);
        }

        // Deletes the repeatable item at selectedSection.getCurInd(). The host JSON is re-read
        // before the delete, because another page may have changed it, and re-read after it,
        // because deleteItem writes the result back to the host. The page is then reloaded from
        // the refreshed string and freshly loaded summary metadata.
        delete_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                domUtils.deleteItem(key, mzContext, selectedSection.getCurInd());
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);

                // A reload flag of 1 is passed only when repeatModalKey matches mapModalKey.
                if (mzContext instanceof MZActivity) {
                    if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                        ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 1);
                    } else
                        ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);

                }

                // Checked separately from MZActivity, so each host type gets its own
                // updateAndReloadUI call.
                if (mzContext instanceof MZActivity_Edit_SO) {
                    if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 1);
                    } else
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);

                }

            }
        });
        // Same steps as delete_section_btn.
        deleteSectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                domUtils.deleteItem(key, mzContext, selectedSection.getCurInd());
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);

                if (mzContext instanceof MZActivity) {
                    if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                        ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 1);
                    } else
                        ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);

                }

                if (mzContext instanceof MZActivity_Edit_SO) {
                    if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 1);
                    } else
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);

                }

            }
        });

        // The add label is the section group name preceded by " + ".
        addSectionIcon.setText(" + " + selectedSection.getSectionGroupName());
        // The floating add button picks one of three flows. isActionsType="Y" hands off to the
        // host's performAddAction, and an MZActivity host first gets the view tagged
        // "addNewTechnician". showMultipleAddOptions="Y" opens the option sheet. Anything else
        // adds a blank item.
        floatingAddSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String isActionTypeStr = MZDomainUtils.getValueFrmAttrs("isActionsType", selectedSection.getAttrs());
                String showMultipleAddOptionsStr = MZDomainUtils.getValueFrmAttrs("showMultipleAddOptions", selectedSection.getAttrs());
                if (isActionTypeStr != null && isActionTypeStr.equalsIgnoreCase("Y")) {

                    if (mzContext instanceof MZActivity) {
                        v.setTag("addNewTechnician");
                        ((MZActivity) mzContext).performAddAction(v);
                    } else if (mzContext instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) mzContext).performAddAction(v);
                    }
                } else if (showMultipleAddOptionsStr != null && showMultipleAddOptionsStr.equalsIgnoreCase("Y")) {
                    showOptionsBottomSheet(selectedSection.getAttrs());
                } else {
                    addItem();
                }
                // Set in all three flows, including when the option sheet is later closed without
                // a choice.
                MZBaseDyActivity.isDataChangeDetected = true;
            }
        });

        // Adds a blank item the same way addItem does, but without setting isFromAddItem or
        // curRepeatModalKey on the host.
        addSectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reloadFully = false;
                String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                domUtils.addNewItem(key, mzContext, incIdKey);
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                // A full reload (flag 1) is requested only when the repeat key is also the
                // section's map key.
                if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
                    reloadFully = true;
                }

                if (mzContext instanceof MZActivity)
                    ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), reloadFully ? 1 : 0);

                if (mzContext instanceof MZActivity_Edit_SO)
                    ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), reloadFully ? 1 : 0);
            }
        });
        // Runs after all of the visibility choices above, so repeatableLayout ends up hidden on
        // every page, while floatingAddSectionButton and the delete button keep what those choices
        // set.
        repeatableLayout.setVisibility(View.GONE);
        previous_section_btn = (Button) rootView.findViewById(R.id.previous_section_btn);
        next_section_btn = (Button) rootView.findViewById(R.id.next_section_btn);
        CXBranding.getInstance().setButtonColor(mzContext,previous_section_btn);
        CXBranding.getInstance().setButtonColor(mzContext,next_section_btn);

        // A single page, or SINGLE_SECTION, hides navigation. After the count adjustment above, a
        // total of 0 means one page was passed in.
        if (SECTION_TOTAL_COUNT == 0 || SINGLE_SECTION) {
            bottomButtonsLayout.setVisibility(View.GONE);
            previous_section_btn.setVisibility(View.GONE);
            next_section_btn.setVisibility(View.GONE);
        } else if (SECTION_TOTAL_COUNT > 0)
            bottomButtonsLayout.setVisibility(View.VISIBLE);
        // Styles the page ends. Index 0 greys Previous and the last index greys Next; the middle
        // pages get transparent, branded buttons. For example, with 5 pages (total 4), index 0
        // greys Previous, index 4 greys Next and index 2 brands both. A single page takes the
        // index 0 branch.
        if (SECTION_INDEX == 0) {
            previous_section_btn
                    .setBackgroundResource(R.drawable.grey_button_white_border);

        } else if (SECTION_INDEX == SECTION_TOTAL_COUNT) {
            next_section_btn
                    .setBackgroundResource(R.drawable.grey_button_white_border);

        } else {
            previous_section_btn
                    .setBackgroundResource(R.drawable.trans_button_white_border);
            next_section_btn
                    .setBackgroundResource(R.drawable.trans_button_white_border);
            CXBranding
                    .getInstance().setButtonColor(mzContext,previous_section_btn);
            CXBranding
                    .getInstance().setButtonColor(mzContext,next_section_btn);
        }
        String modifyNextbuutonLabel = MZDomainUtils.getValueFrmAttrs("modifyNextButton", selectedSection.getAttrs());
        String modifyNextbuutonColor = MZDomainUtils.getValueFrmAttrs("modifyNextButtonColor", selectedSection.getAttrs());
        // modifyNextButton renames Next only on the last page. The label becomes both the text and
        // the tag, so the host can identify the button from its tag.
        if (modifyNextbuutonLabel != null && !modifyNextbuutonLabel.isEmpty() && SECTION_INDEX == SECTION_TOTAL_COUNT) {
            next_section_btn.setText(modifyNextbuutonLabel);
            next_section_btn.setTag(modifyNextbuutonLabel);
            // The colour must be a string accepted by Color.parseColor, such as "#RRGGBB". It is
            // drawn on a background with 5dp corners, converted to pixels for the screen density.
            if (modifyNextbuutonColor != null && !modifyNextbuutonColor.isEmpty()) {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mzContext.getResources().getDisplayMetrics()));
                gd.setColor(Color.parseColor(modifyNextbuutonColor));
                next_section_btn.setBackground(gd);
            }
        }
        previous_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mzContext instanceof MZBaseDyActivity)
                    ((MZBaseDyActivity) mzContext).moveToPreviousIndex();

            }
        });
        next_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attribute is read again on each click and the page index is not checked.
                // When modifyNextButton is set, every page's Next goes to performButtonClick on an
                // MZActivity_Edit_SO host, and on other hosts the click does nothing. Without it,
                // Next moves the pager forward.
                String modifiedButtonText = MZDomainUtils.getValueFrmAttrs("modifyNextButton", selectedSection.getAttrs());
                if (modifiedButtonText != null && !modifiedButtonText.isEmpty()) {
                    if (mzContext instanceof MZActivity_Edit_SO)
                        ((MZActivity_Edit_SO) mzContext).performButtonClick(next_section_btn);
                } else
                    if (mzContext instanceof MZBaseDyActivity)
                        ((MZBaseDyActivity) mzContext).moveToNextIndex();
            }
        });

        // Lock state is refreshed only when online and locking is enabled for this SB_NAME. The
        // section icon is hidden unless the lock is held outside this session; updateLockStatus
        // then decides the final visibility.
        if (mzContext instanceof MZBaseDyActivity) {
            if (ConnectionManager.getInstance().isInternetAvailable(mzContext) && Utils.getInstance().isLockEnabled(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME)) {
                if(!((MZBaseDyActivity) mzContext).isOutsideEntityLock) {
                    entityLockSectionIconText.setVisibility(View.GONE);
                }
                ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo = MZDataController.getInstance().getOtherUserEntityLockInfo();
                updateLockStatus();
            }
        }
        if (selectedSection != null && selectedSection.getAttrs() != null) {

            // hideStatusTitle="Y" both hides the status block and sets its layout weight to 0, so
            // it takes no space in the header. Otherwise it gets weight 0.5.
            if (MZDomainUtils.getValueFrmAttrs("hideStatusTitle", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hideStatusTitle", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                entityStatusLayout.setVisibility(View.GONE);
                entityStatusLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
            } else {
                entityStatusLayout.setVisibility(View.VISIBLE);
                entityStatusLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            }
            // hideBottomNavBar="Y" overrides the page-count decision above and hides navigation on
            // this page.
            if (MZDomainUtils.getValueFrmAttrs("hideBottomNavBar", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hideBottomNavBar", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
                bottomButtonsLayout.setVisibility(View.GONE);
                previous_section_btn.setVisibility(View.GONE);
                next_section_btn.setVisibility(View.GONE);
            }
            if (MZDomainUtils.getValueFrmAttrs("hideStatus", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hideStatus", selectedSection.getAttrs()).equalsIgnoreCase("Y"))
                entity_status_layout.setVisibility(View.GONE);
        }
        // Field views are built last, after the header, so their ids and the host state they read
        // are already set. An exception is printed and swallowed, which leaves the fields added
        // before the failing one in place.
        try {
            if (selectedSection.getFields() != null
                    && selectedSection.getFields().length > 0) {
                loadDynamicUI(selectedSection, SECTION_INDEX);
            }
            // After the fields are added, the host's date-time view, if it has one, updates its
            // model key field.
            if (mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).mzDateTimeView != null) {
                ((MZBaseDyActivity) mzContext).mzDateTimeView.updateModelKeyField();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.mzsection_fragment;
    }

    /**
     * Returns true only when repeatModalKey is set and the array stored under it has exactly one
     * element. A missing key, a null array or an empty array gives false.
     */
    private boolean checkIfSingleItem() {
        // Re-reads the host JSON because an earlier add or delete may have replaced it since this
        // page was built.
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        String repeatModelKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        if (repeatModelKey == null || repeatModelKey.isEmpty())
            return false;
        JSONArray curValue = domUtils.getJSArrayValue(repeatModelKey);
        if (curValue != null && curValue.length() == 1)
            return true;

        return false;
    }

    /**
     * Appends a blank repeatable item under repeatModalKey, numbered through incIdKey, and reloads
     * the host. The reload is full (flag 1) when repeatModalKey equals mapModalKey, otherwise
     * partial (0).
     */
    private void addItem() {
        boolean reloadFully = false;
        String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);

        domUtils.addNewItem(key, mzContext, incIdKey);
        // addNewItem writes the new JSON to the host, so the local copy and domUtils are rebuilt
        // from it before the reload uses them.
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        if (key != null && mapModalKey != null && key.equalsIgnoreCase(mapModalKey)) {
            reloadFully = true;
        }
        ((MZBaseDyActivity) mzContext).isFromAddItem = true;
        ((MZBaseDyActivity) mzContext).curRepeatModalKey = key;
        if (mzContext instanceof MZActivity)
            ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), reloadFully ? 1 : 0);

        if (mzContext instanceof MZActivity_Edit_SO)
            ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), reloadFully ? 1 : 0);
    }

    /**
     * Appends a repeatable item and sets one value inside it. templateKey holds the placeholder
     * "[repetableIndex]". The array length is read before the append, which is the index the new
     * item will get. For example, with 2 existing items, "items[repetableIndex].sku" becomes
     * "items[2].sku", and the value lands in the third, new item.
     */
    private void addRepeatableItemWithValue(String templateKey, String mpValue) {
        try {
            String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
            String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
            // Uses the current domUtils, which must already reflect the host JSON; the
            // onActivityResult loop rebuilds it at the end of each call.
            int curIndex = getRepeatedIndex(key);
            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
            domUtils = MZDomainUtils.getInstance(domainObjectStr);
            String modifiedKey = templateKey.replace("[repetableIndex]", "[" + curIndex + "]");
            domUtils.addNewItem(key, mzContext, incIdKey);

            ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(modifiedKey, mpValue, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
            domUtils = MZDomainUtils.getInstance(domainObjectStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a repeatable item whose mapModalKey field is pre-filled with mapModalKeyValue, and
     * marks the host as coming from an add. It does not reload; callers such as onActivityResult
     * reload once after all their items are added.
     */
    private void addItemWithValue(String mapModalKey, String mapModalKeyValue) {
        String key = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey1 = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        domUtils.addNewItemWithValue(key, mzContext, incIdKey, mapModalKey, mapModalKeyValue);
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        if (key != null && mapModalKey1 != null && key.equalsIgnoreCase(mapModalKey1)) {
        }
        ((MZBaseDyActivity) mzContext).isFromAddItem = true;
        ((MZBaseDyActivity) mzContext).curRepeatModalKey = key;
    }

    /**
     * Shows a bottom sheet of add options built from the section's comma-separated
     * "optionsLabels". Each label is localized using the label itself as both key and default. A
     * value without any comma leaves the list empty.
     */
    private void showOptionsBottomSheet(ArrayList<MZMetaAttrs> attrs) {


       final BottomSheetDialog dialog = new BottomSheetDialog(mzContext);

        final View view = mzContext.getLayoutInflater().inflate(R.layout.mzbottomsheet_list_layout, null);
        dialog.setContentView(view);
        final BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The peek height is set once the sheet is shown and its content has been
                // measured, so the sheet opens at the full height of its content.
                mBehavior.setPeekHeight(view.getHeight());
            }
        });
        TextView closeIcon = (TextView) view.findViewById(R.id.closeIconTxt);
        ListView optionList = (ListView) view.findViewById(R.id.bottomSheetOptListView);
        closeIcon.setTypeface(typeface);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        String optionsLabelStr = MZDomainUtils.getValueFrmAttrs("optionsLabels", selectedSection.getAttrs());
        final ArrayList<String> optionsList = new ArrayList<String>();
        if (optionsLabelStr != null && optionsLabelStr.contains(",")) {
            String[] temp = optionsLabelStr.split(",");
            if (temp != null && temp.length > 0) {
                for (int i = 0; i < temp.length; i++) {
                    String displayLabel = LocalizationHelper.getInstance().getLocaleString(temp[i], temp[i]);
                    optionsList.add(displayLabel);
                }
            }
        }

        optionList.setAdapter(new MZBottomSheetAdapter(mzContext, R.layout.mzbottomsheet_item_view, optionsList));
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Choices are matched on the localized label text, ignoring case. A label
                // containing "scan" opens the multi-scan camera, whose result comes back under
                // request code 1777. "manual" or "add items" adds a blank item. Any other label
                // does nothing and leaves the sheet open.
                if (optionsList.get(position).toLowerCase().contains("scan")) {
                    dialog.dismiss();
                    Intent intent = new Intent(mzContext, CameraTestActivity.class);
                    intent.putExtra("enableMultiScan", true);
                    startActivityForResult(intent, 1777);
                } else if (optionsList.get(position).toLowerCase().contains("manual") || optionsList.get(position).toLowerCase().contains("add items")) {
                    dialog.dismiss();
                    addItem();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Resolves the section title. With both an Intl list and a code, the code is localized and the
     * first Intl display value is the fallback. With only Intl, that display value is used as it
     * is; with only a code, the code is localized with itself as the fallback; with neither, the
     * result is null.
     */
    private String getStringDisplayValueForSectionTitile(
            MZMetaLabel mzMetaLabel2, ArrayList<MZMetaAttrs> attrs) {
        mzMetaLabel2.getIntl();
        String displayValue = null;
        if (mzMetaLabel2.getIntl() != null && mzMetaLabel2.getCode() != null) {
            displayValue = LocalizationHelper
                    .getInstance()
                    .getLocaleString(mzMetaLabel2.getCode(),
                            MZDomainUtils.getDispValue(
                                    mzMetaLabel2.getIntl(), 0));
        } else if (mzMetaLabel2.getIntl() != null) {
            if (mzMetaLabel2.getCode() == null) {
                displayValue = MZDomainUtils
                        .getDispValue(mzMetaLabel2.getIntl(), 0);
            }
        } else if (mzMetaLabel2.getCode() != null) {
            displayValue = LocalizationHelper
                    .getInstance()
                    .getLocaleString(mzMetaLabel2.getCode(),
                            mzMetaLabel2.getCode());
        }
        // Changes are applied only when a title was found. appendTitle names a domain key whose
        // value is appended, so a title "Parts" with a value of "42" becomes " - Parts # 42". An
        // attribute value of "NULL" disables this.
        if(displayValue!= null && attrs!=null){
            String displayKey = MZDomainUtils.getValueFrmAttrs("appendTitle", attrs);
            if(displayKey!=null && (!displayKey.equalsIgnoreCase("NULL")) ){
                if(domUtils.getValue(displayKey)!=null){
                    String extraValue = domUtils.getValue(displayKey);
                    displayValue = " - "+ displayValue + " # "+extraValue;
                }
            }
            String showSecGroupTitle = MZDomainUtils.getValueFrmAttrs("showSectionGroupTitle",attrs);
            // showSectionGroupTitle="Y" replaces the whole title, including any appended value,
            // with the trimmed section group name, when that name is not blank.
            if(showSecGroupTitle!=null && showSecGroupTitle.trim().equalsIgnoreCase("Y")){
                if(selectedSection.getSectionGroupName()!=null && selectedSection.getSectionGroupName().trim().length()>0)
                    displayValue = selectedSection.getSectionGroupName().trim();
            }
        }
        return displayValue;

    }

    /**
     * Last view built by attachView. It is cleared before each field, so a type that builds
     * nothing adds nothing.
     */
    View curView = null;

    /**
     * Derives each field's id base from the page and field positions: (curInd + 1) * 1000 + (cnt +
     * 1) * 100. For page 2 and its third field that is 3000 + 300 = 3300, and attachView then adds
     * a per-type offset, for example +7 for text, which gives 3307.
     */
    private void loadDynamicUI(MZMetaSection curSection, int curInd)
            throws UIException {
        MZMetaField[] curFields = curSection.getFields();
        curView = null;

        for (int cnt = 0; cnt < curFields.length; cnt++) {
            this.mSectionIndex = ((curInd + 1) * 1000) + ((cnt + 1) * 100);
            MZMetaField curField = curFields[cnt];
            String displayKey = MZDomainUtils.getValueFrmAttrs("displayModalKey", curField.getAttrs());
            String displayCondtion = MZDomainUtils.getValueFrmAttrs("displayCondition", curField.getAttrs());

            String displayValue = MZDomainUtils.getValueFrmAttrs("displayValue", curField.getAttrs());
            // Re-read for each field, so formulas are evaluated against the host JSON as it is at
            // that moment.
            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
            domUtils = MZDomainUtils.getInstance(domainObjectStr);
            MZMetaAttrs HiddenAttributeObj = MZDomainUtils.getAttrFromList("hidden", curField.getAttrs());
            MZMetaAttrs showMultipleSelection = MZDomainUtils.getAttrFromList("showMultipleSelectionInToolBar", curField.getAttrs());
            // hidden="Y" shows the field only when a formula is present and evaluates false.
            // hidden="Y" with no formula leaves the field out entirely.
            if (HiddenAttributeObj != null && HiddenAttributeObj.getValue() != null && HiddenAttributeObj.getValue().equalsIgnoreCase("y")) {
                if (HiddenAttributeObj.getFormula() != null) {
                    if (!domUtils.evalFormula(mzContext, HiddenAttributeObj.getFormula())) {
                        attachView(curField);
                    }
                }
            } else if (showMultipleSelection != null && showMultipleSelection.getValue() != null && showMultipleSelection.getValue().equalsIgnoreCase("y")) {
                // This checks and evaluates the "showMultipleSelectionInToolBar" formula. It
                // attaches the field when that evaluates false.
                if (showMultipleSelection.getFormula() != null) {
                    if (!domUtils.evalFormula(mzContext, showMultipleSelection.getFormula())) {
                        attachView(curField);
                    }
                }

            } else if (displayKey != null && displayCondtion != null && displayValue != null) {

                if (displayCondtion.equalsIgnoreCase("NEQ")) {
                    if (!displayValue.equalsIgnoreCase(
                            domUtils.getValue(displayKey)))
                        attachView(curField);
                }
            } else
                attachView(curField);

        }
    }

    /**
     * Builds the view for one field from its lowercased type and appends it to
     * sectionContainerLayout. Each view gets its id from mSectionIndex plus a fixed per-type
     * offset and is tagged with its MZMetaField, so later code can find the metadata from the
     * view. Views that also take this fragment can call back into it, for example for details
     * dialogs or reloads.
     */
    public void attachView(MZMetaField curField) throws UIException {

        curView = null;

        switch (curField.getType().toLowerCase()) {
            case "relatedentityline":
                curView = new MZRelatedEntityLineItemView(mzContext, curField,
                        domUtils).getView(
                        this.mSectionIndex + 36);
                curView.setTag(curField);
                break;
            case "signature":
                curView = new MZMetaSignatureView(mzContext, curField,
                        domUtils).getView(
                        this.mSectionIndex + 13);
                curView.setTag(curField);
                break;
            case "lookup":
            case "searchandscan":
                // A lookup marked isContactLookup="Y" is rendered as a contact view instead, and
                // the break inside the if skips the lookup view.
                if (MZDomainUtils.getValueFrmAttrs("isContactLookup", curField.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("isContactLookup", curField.getAttrs()).equalsIgnoreCase("Y")) {
                    curView = new MZContactView(mzContext, curField, domUtils).getView(this.mSectionIndex + 4);

                    curView.setTag(curField);
                    break;
                }
                curView = new MZLookupView(mzContext, curField, domUtils, this)
                        .getView(this.mSectionIndex + 1);
                curView.setTag(curField);
                break;
            case "importlookup":
                curView = new MZLookupView(mzContext, curField, domUtils, this)
                        .getView(this.mSectionIndex + 2);
                curView.setTag(curField);
                break;
            case "twinlookup":
                curView = new MZTwinLookUp(mzContext, curField, domUtils).getView(this.mSectionIndex + 28);
                curView.setTag(curField);
                break;
            case "contact":

                MZContactView contactView1 = new MZContactView(
                        mzContext, curField, domUtils);
              // The contact view gets this fragment as its parent, which the "contactview" and
              // phone branches do not set.
              contactView1.parentFragment = this;
                curView = contactView1.getView(
                        this.mSectionIndex + 4);
                curView.setTag(curField);
                break;
            case "phone":
                curView = new MZPhoneView(
                        mzContext, curField, domUtils)
                        .getView(this.mSectionIndex
                                + 4);
                curView.setTag(curField);
                break;
            case "discountandtax":
                MZDiscountAndTaxView contactView = new MZDiscountAndTaxView(
                        mzContext, curField, domUtils);

                curView = contactView.getView(
                        this.mSectionIndex + 40);
                curView.setTag(curField);
                break;
            case "relatedentity":
                // The ENABLE_RELATED_ENTITIES_BASED_PRODUCTS feature picks the products-based
                // view. Both views use the same id offset (+3).
                if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "ENABLE_RELATED_ENTITIES_BASED_PRODUCTS")) {
                    MZRelatedEntitiesBasedOnProdcuts relatedEntityView = new MZRelatedEntitiesBasedOnProdcuts(
                            mzContext, curField, domUtils);
                    curView = relatedEntityView
                            .getView(this.mSectionIndex
                                    + 3);
                    curView.setTag(curField);

                } else {

                    MZRelatedEntityView relatedEntityView = new MZRelatedEntityView(
                            mzContext, curField, domUtils);
                    curView = relatedEntityView
                            .getView(this.mSectionIndex
                                    + 3);
                    curView.setTag(curField);
                }
                break;
            case "contactview":
                MZContactView contactViewOnly = new MZContactView(
                        mzContext, curField, domUtils);
                curView = contactViewOnly.getView(this.mSectionIndex
                        + 4);
                curView.setTag(curField);
                break;
            case "serviceentityrequester":
                // Reads the JSON object stored under the field's mapModalKey from the local domain
                // string and maps it to a ServiceEntityRequester. Its id argument is the fixed 10
                // rather than a value derived from mSectionIndex, and the host MODE is passed in.
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", curField.getAttrs());
                ServiceEntityRequester requster = new Gson().fromJson(MZDomainUtils.getJSONObjValueForKey(mapModalKey, domainObjectStr).toString(), ServiceEntityRequester.class);
                ServiceEntityRequesterView serviceEntView = new ServiceEntityRequesterView(mzContext, requster);
                curView = serviceEntView.getView(((MZBaseDyActivity) mzContext).MODE, 10);

                curView.setTag(curField);
                break;
            case "dropdown":
                curView = new MZCatalogView(mzContext, curField, domUtils).getView(this.mSectionIndex + 5);

                curView.setTag(curField);
                break;
            case "editabledropdown":
                curView = new MZEditableSpinnerView(mzContext, curField,
                        domUtils).getView(this.mSectionIndex + 6);
                curView.setTag(curField);
                break;
            case "text":
                curView = new MZEditTextWithLable(mzContext, curField,
                        domUtils, this).getView(this.mSectionIndex + 7);
                curView.setTag(curField);
                break;
            case "productsku":
                // Online, the SKU field gets the icon variant; offline, it falls back to a plain
                // text field built with the second argument false. Both use offset +77.
                if(ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
                    curView = new MZEditTextWithIcon(mzContext, curField,
                            domUtils, this).getView(this.mSectionIndex + 77);
                    curView.setTag(curField);
                }else {
                    curView = new MZEditTextWithLable(mzContext, curField,
                            domUtils, this).getView(this.mSectionIndex + 77, false);
                    curView.setTag(curField);
                }
                break;
            case "formname":
                curView = new MZFormNameCatalog(mzContext, curField,
                        domUtils).getView(this.mSectionIndex + 78);
                curView.setTag(curField);
                break;
            case "textarea":
                curView = new MZEditTextWithLable(mzContext, curField,
                        domUtils, this).getView(this.mSectionIndex + 8,
                        false);
                curView.setTag(curField);
                break;
            case "decimal":
                curView = new MZEditTextWithLable(mzContext, curField,
                        domUtils, this).getView(this.mSectionIndex + 9);
                curView.setTag(curField);

                break;
            case "autofilladdress":
                curView = new MZEditTextLocationView(mzContext, curField,
                        domUtils, this).getView(this.mSectionIndex + 19);
                curView.setTag(curField);
                break;
            case "instruction":
            case "label":
                curView = new MZLabel(mzContext, curField, domUtils).getView(this.mSectionIndex + 10);
                curView.setTag(curField);
                break;
            case "claimlinks":
                curView = new MZClaimLinksView(mzContext, curField, domUtils).getView(this.mSectionIndex + 113);
                curView.setTag(curField);
                break;
            case "checkbox":
                curView = new MZCheckBox(mzContext, curField, domUtils).getView(
                        this.mSectionIndex + 11);
                curView.setTag(curField);
                break;
            case "address":
                curView = new MZAddressView(mzContext, curField,
                        domUtils).getView(
                        this.mSectionIndex + 12);
                curView.setTag(curField);
                break;
            case "customercontact":
            case "beedit":
            case "businessentity":
                curView = new MZBusinessEntityEdit(mzContext, curField, domUtils).getView(this.mSectionIndex + 12);
                curView.setTag(curField);

                break;
            case "date":
                curView = new MZDateView(mzContext, curField, domUtils, this).getView(this.mSectionIndex + 13);
                curView.setTag(curField);
                break;
            case "scheduleslots":
                curView = new MZScheduleSlotsView(mzContext, curField, domUtils, this).getView(this.mSectionIndex + 13);
                curView.setTag(curField);
                break;
            case "datetime":
                curView = new MZDateTimeView(mzContext, curField, domUtils, this).getView(this.mSectionIndex + 31);
                curView.setTag(curField);
                break;
            case "attachments":
                curView = new MZAttachmentsView(mzContext, curField,
                        domUtils, null, ((MZBaseDyActivity) mzContext).MODE)
                        .getView(this.mSectionIndex + 14);
                curView.setTag(curField);
                break;
            case "comments":
                curField.getAttrs();
                curView = new MZCommentsView(mzContext, curField, domUtils,
                        null, ((MZBaseDyActivity) mzContext).MODE)
                        .getView(this.mSectionIndex + 15);
                curView.setTag(curField);
                break;
            case "genericsearch":
                curView = new MZGenerisSearchView(mzContext,
                        curField, domUtils, ((MZBaseDyActivity) mzContext).MODE)
                        .getView(this.mSectionIndex + 16);
                curView.setTag(curField);

                break;
            // "1fieldgroup" builds a view only when repeatable="Y"; otherwise curView stays null
            // and nothing is added. The group is registered in the host's curRepFGMap under its
            // repeatModalKey so the host can reach it later.
            case "1fieldgroup":
                HashMap<String, String> curAttrMap = MZDomainUtils.getAttrMap(curField.getAttrs());

                if (curAttrMap != null && curAttrMap.containsKey("repeatable") && curAttrMap.get("repeatable").equalsIgnoreCase("Y")) {
                    NewMzRepeatableFieldGroup repetableFieldGroup = new NewMzRepeatableFieldGroup(
                            mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());
                    repetableFieldGroup.parentFragment = this;
                    curView = repetableFieldGroup
                            .getView(this.mSectionIndex + 18);
                    HashMap<String, MZItem> curRepMap = ((MZBaseDyActivity) mzContext).curRepFGMap;
                    curRepMap.put(curAttrMap.get("repeatModalKey"), repetableFieldGroup);
                    curView.setTag(curField);
                }

                break;

            case "fieldgroup":

                curAttrMap = MZDomainUtils.getAttrMap(curField.getAttrs());
                // containsValue tests attribute values, not keys, so any attribute whose value is
                // "schedules" selects the schedule group (+187) before the repeatable checks run.
                if (curAttrMap.containsValue("schedules")) {
                    MZRepeatableFieldGroup repetableFieldGroup = new MZRepeatableFieldGroup(
                            mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());
                    repetableFieldGroup.parentFragment = this;
                    curView = repetableFieldGroup
                            .getView(this.mSectionIndex + 187);
                    HashMap<String, MZItem> curRepMap = ((MZBaseDyActivity) mzContext).curRepFGMap;
                    curRepMap.put(curAttrMap.get("repeatModalKey"), repetableFieldGroup);
                    curView.setTag(curField);
                    break;
                }
                if (curAttrMap != null && curAttrMap.containsKey("repeatable") && curAttrMap.get("repeatable").equalsIgnoreCase("Y")) {

                    // The repeatable variants are checked in this order: multi-selection (+287),
                    // non-editable (+18), then the default group (+187). Each one is registered in
                    // the host's curRepFGMap like the schedule group.
                    if (curAttrMap.containsKey("repeatableMultiSelection") && curAttrMap.get("repeatableMultiSelection").equalsIgnoreCase("Y")) {
                        MZRepeatableFieldGroupWithSelection repetableFieldGroup = new MZRepeatableFieldGroupWithSelection(
                                mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());
                        repetableFieldGroup.parentFragment = this;
                        curView = repetableFieldGroup
                                .getView(this.mSectionIndex + 287);
                        HashMap<String, MZItem> curRepMap = ((MZBaseDyActivity) mzContext).curRepFGMap;
                        curRepMap.put(curAttrMap.get("repeatModalKey"), repetableFieldGroup);
                        curView.setTag(curField);
                    } else if (curAttrMap.containsKey("nonEditableRepeat") && curAttrMap.get("nonEditableRepeat").equalsIgnoreCase("Y")) {
                        NewMzRepeatableFieldGroup repetableFieldGroup = new NewMzRepeatableFieldGroup(
                                mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());
                        repetableFieldGroup.parentFragment = this;
                        curView = repetableFieldGroup
                                .getView(this.mSectionIndex + 18);
                        HashMap<String, MZItem> curRepMap = ((MZBaseDyActivity) mzContext).curRepFGMap;
                        curRepMap.put(curAttrMap.get("repeatModalKey"), repetableFieldGroup);
                        curView.setTag(curField);
                    } else {
                        NewMzRepeatableFieldGroup repetableFieldGroup = new NewMzRepeatableFieldGroup(
                                mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());
                        repetableFieldGroup.parentFragment = this;
                        curView = repetableFieldGroup
                                .getView(this.mSectionIndex + 187);
                        HashMap<String, MZItem> curRepMap = ((MZBaseDyActivity) mzContext).curRepFGMap;
                        curRepMap.put(curAttrMap.get("repeatModalKey"), repetableFieldGroup);
                        curView.setTag(curField);
                    }

                } else if (curAttrMap != null && curAttrMap.containsKey("isSameRow") && curAttrMap.get("isSameRow").equalsIgnoreCase("Y")) {
                    MZFieldGroupSameRowView fgView = new MZFieldGroupSameRowView(
                            mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());

                    curView = fgView.getView(
                            this.mSectionIndex + 18);
                    curView.setTag(curField);
                } else {
                    // Builds a non-repeatable group as a summary row whose delete icon is hidden.
                    // Its fields are edited in a details dialog rather than inline.
                    MZFieldGroupSectionView fgView = new MZFieldGroupSectionView(
                            mzContext, curField, domUtils, secAliasAttrMap, selectedSection.getAttrs());

                    curView = fgView.getView(
                            this.mSectionIndex + 18);

                    curView.setTag(curField);
                    curView.findViewById(R.id.deleteFieldGroupIcon).setVisibility(View.GONE);

                    // When MZDataController has a pending dialog key equal to this group's
                    // repeatModalKey, the details dialog opens while the page is built. Clearing
                    // the key afterwards makes it open only once.
                    if (MZDataController.getInstance().getDialogSectionMapModelKey() != null && !MZDataController.getInstance().getDialogSectionMapModelKey().isEmpty()) {
                        String curDialogKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", curField.getAttrs());
                        if (curDialogKey != null && curDialogKey.equalsIgnoreCase(MZDataController.getInstance().getDialogSectionMapModelKey())) {
                            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                            domUtils = MZDomainUtils.getInstance(domainObjectStr);
                            showDetails(mzContext, curField, curField.getFieldList(), domUtils, this.mSectionIndex + 120, MZDomainUtils.getDispValue(curField.getLabel().getIntl(), 1));
                            MZDataController.getInstance().setDialogSectionMapModelKey(null);
                        }
                    }
                    // A tap on the group container opens the same details dialog, after re-reading
                    // the host JSON so the dialog shows current values.
                    curView.findViewById(R.id.fgContainerLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                            domUtils = MZDomainUtils.getInstance(domainObjectStr);
                            showDetails(mzContext, curField, curField.getFieldList(), domUtils, mSectionIndex + 120, MZDomainUtils.getDispValue(curField.getLabel().getIntl(), 1));
                        }
                    });
                }
                break;

            case "textfloatlable":
                try {
                    // A JSONException is printed and curView stays null, so the field is not
                    // added.
                    curView = new MZEditTextFloatingLabel(mzContext, curField).getView(mSectionIndex + 20);
                    curView.setTag(curField);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case "button":
            case "action":
                // Buttons use the host's shared buttonClickListener when the host has one, so the
                // host handles their clicks; otherwise MZButton builds the view without one.
                if (mzContext instanceof MZActivity && ((MZActivity) mzContext).buttonClickListener != null) {
                    curView = new MZButton(mzContext, curField, domUtils).getView(mSectionIndex + 26, ((MZActivity) mzContext).buttonClickListener);

                } else if (mzContext instanceof MZActivity_Edit_SO && ((MZActivity_Edit_SO) mzContext).buttonClickListener != null) {
                    curView = new MZButton(mzContext, curField, domUtils).getView(mSectionIndex + 26, ((MZActivity_Edit_SO) mzContext).buttonClickListener);
                } else {
                    curView = new MZButton(mzContext, curField, domUtils).getView(mSectionIndex + 26);
                }
                curView.setTag(curField);

                break;

            case "amounts":
                curView = new MZAmountView(mzContext, curField, domUtils).getView(mSectionIndex + 21);
                curView.setTag(curField);
                break;
            case "addentity":
                // This and the next three types pass fixed ids (4, 22, 26 and 26) rather than ids
                // based on mSectionIndex.
                curView = new MZAddEntityView(mzContext, curField, domUtils).getView(4);
                curView.setTag(curField);
                break;
            case "importentity":
                curView = new MZBottomSheetSpinner(mzContext, curField, domUtils).getView(22);
                curView.setTag(curField);
                break;
            case "rating":
                curView = new MZRatingView(mzContext, curField, domUtils).getView(26);
                curView.setTag(curField);
                break;
            case "repeatabledata":
                curView = new MZRepeatableData(mzContext, curField, domUtils).getView(26);
                curView.setTag(curField);
                break;
            default:

                // Unknown types are rendered as a label with offset +24, so a new type from the
                // metadata still shows something.
                curView = new MZLabel(mzContext, curField, domUtils).getView(mSectionIndex + 24);
                curView.setTag(curField);
        }

        if (curView != null) {

            ViewGroup.LayoutParams fsLparam = sectionContainerLayout.getLayoutParams();
            // An instruction marked isHeader="Y" gets full-size layout parameters with negative
            // margins, so it extends beyond the container's edges. As the first child it is also
            // pulled up by 25 pixels.
            if (curField.getType().equalsIgnoreCase("instruction") && MZDomainUtils.getValueFrmAttrs("isHeader", curField.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("isHeader", curField.getAttrs()).equalsIgnoreCase("Y")) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                if (sectionContainerLayout.getChildCount() == 0)
                    lp.setMargins(-20, -25, -20, -20);
                else
                    lp.setMargins(-20, 0, -10, -20);
                curView.setLayoutParams(lp);
                sectionContainerLayout.addView(curView);
            } else {
                // Other views are added without their own layout parameters; the container's own
                // parameters are set back on it unchanged.
                sectionContainerLayout.setLayoutParams(fsLparam);
                sectionContainerLayout.addView(curView);
            }
        }

    }

    /**
     * Returns the text between the last '[' and the last ']' of the field's mapModalKey. For
     * example, "parts[3]" gives "3" and "a[1].b[2]" gives "2". A missing key, or one without both
     * brackets, gives "0".
     */
    private String getRepeatedIndex(MZMetaField curField) {

        String relatedJSArrKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", curField.getAttrs());
        if (relatedJSArrKey != null) {
            int firstIndexOfSquareBracket = relatedJSArrKey.lastIndexOf('[');
            int lastIndexOfSquareBracket = relatedJSArrKey.lastIndexOf(']');
            if ((firstIndexOfSquareBracket != -1) && (lastIndexOfSquareBracket != -1)) {
                String indexStr = relatedJSArrKey.substring(firstIndexOfSquareBracket + 1, lastIndexOfSquareBracket);
                Log.e("MZSectionFrag", "RepeatedIndex is : " + indexStr);
                return indexStr;
            }
            return "0";
        }
        return "0";
    }

    /**
     * The number of elements in the array stored under the key, or 0 when the key is null or holds
     * no array. addRepeatableItemWithValue uses it as the index of the next item.
     */
    private int getRepeatedIndex(String mapMApKey) {

        if (mapMApKey != null && domUtils.getJSArrayValue(mapMApKey) != null) {
            return domUtils.getJSArrayValue(mapMApKey).length();
        }

        return 0;
    }

    /**
     * Opens the details dialog for a field group and registers it, with the field, on an
     * MZBaseDyActivity host as showingFieldGroupDialog and curFieldGrp. Failures while building or
     * showing the dialog are printed and swallowed.
     */
    public void showDetails(AppCompatActivity contex, MZMetaField currentField, MZMetaField[] curFieldsList, MZDomainUtils domUtils, int idNum, String groupTitle) {
        curFieldGroupDetailsDialog = new MZFieldGroupDetailsDialog(contex, currentField, MZSectionFragment.this);
        if (contex instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) contex).showingFieldGroupDialog = curFieldGroupDetailsDialog;
            ((MZBaseDyActivity) contex).curFieldGrp = currentField;
        }
        try {
            curFieldGroupDetailsDialog.showDetailsDailog(curFieldsList, domUtils, idNum, groupTitle);
            curFieldGroupDetailsDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideSoftKeyboard(AppCompatActivity context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Uses the given view's window token, so the view must be attached to a window for the
            // keyboard to close. Failures are printed and swallowed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e("ERRLOG", "onViewStateRestored");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("ERRLOG", "onViewCreated");
    }

    /**
     * Rebuilds the field views from the host's current JSON. The container is emptied first, then
     * loadDynamicUI runs with the same SECTION_INDEX, so the rebuilt views get the same ids as
     * before.
     */
    @Override
    public void reloadUI() {
        domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        sectionContainerLayout.removeAllViews();
        try {
            if (selectedSection.getFields() != null
                    && selectedSection.getFields().length > 0) {
                loadDynamicUI(selectedSection,
                        SECTION_INDEX);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a display name from an Intl list. It prefers the entry whose locale id is 1; otherwise
     * it takes the first entry with a non-null name. A null or unmatched list gives a single
     * space, never null.
     */
    private String getStringDisplayValue(List<Intl> nameIntlList) {
        String LabelValue = null;
        if (nameIntlList != null) {
            for (Intl curIntl : nameIntlList) {

                if (curIntl.getLocale() != null) {
                    if (curIntl.getLocale().getId() == 1) {
                        LabelValue = curIntl.getName().trim();
                        break;
                    }
                }

            }
            if (LabelValue == null) {
                for (Intl curIntl : nameIntlList) {
                    if (curIntl.getName() != null) {
                        LabelValue = curIntl.getName().trim();

                        break;
                    }
                }
            }
        }

        return LabelValue != null ? LabelValue : " ";
    }

    @Override
    public String getUIElementType() {
        // Fixed identifiers that describe this component through the DyUIComponent interface; the
        // matching setters ignore their argument.
        return "MZMetaSection";
    }

    @Override
    public void setUIElementType(String uiElementType) {

    }

    @Override
    public String getUIComponentType() {
        return MZSectionFragment.class.getName();
    }

    @Override
    public void setUIComponentType(String uiComponentType) {

    }

    @Override
    public int getIdNum() {
        // Fixed at 0; setIdNum ignores its argument.
        return 0;
    }

    @Override
    public void setIdNum(int idNum) {

    }

    /**
     * Asks for confirmation before deleting the item at curInd under domkey. The parameter
     * mzContext shadows the field. On "Yes", it deletes through the current domUtils, re-reads the
     * host JSON and reloads with flag 0. Reload failures are logged, and the dialog is still
     * dismissed.
     */
    public void showDeleteDialog(final String domkey, final AppCompatActivity mzContext, final int curInd) {
        // Add the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Info");
        builder.setMessage("Are you sure to delete ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                domUtils.deleteItem(domkey, mzContext, curInd);
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);

                if (mzContext instanceof MZActivity) {
                    try {
                        ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                    } catch (Exception e) {
                        Log.e("Err", " while refresh after delete");
                    }
                }
                if (mzContext instanceof MZActivity_Edit_SO) {
                    try {
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                    } catch (Exception e) {
                        Log.e("Err", "MZActivity_Edit_SO while refresh after delete");
                        Log.e("Err", "Exception : " + e.getMessage());
                    }
                }
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Request 1777 returns the barcodes from the multi-scan camera opened by the option sheet,
        // in the "barcodeString" list extra.
        if (requestCode == 1777) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ArrayList<String> barcodes = data.getStringArrayListExtra("barcodeString");
                    if (barcodes != null && barcodes.size() > 0) {
                        // The section supplies four attributes: separateValueWithDot, mapModalKey,
                        // modelKeyBeforeDot and modelKeyAfterDot. modelKeyBeforeDot is also the
                        // key used for barcodes without a dot.
                        String separateValueWithDot = MZDomainUtils.getValueFrmAttrs("separateValueWithDot", selectedSection.getAttrs());
                        String mapMoadlKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                        String saveValueInAfterDotKey = MZDomainUtils.getValueFrmAttrs("modelKeyAfterDot", selectedSection.getAttrs());
                        String saveValueInBeforeDotKey = MZDomainUtils.getValueFrmAttrs("modelKeyBeforeDot", selectedSection.getAttrs());
                        for (String barcode : barcodes) {
                            // With separateValueWithDot="Y", a dotted barcode is split on literal
                            // dots. The first part is added under modelKeyBeforeDot and the second
                            // under modelKeyAfterDot, so "AB12.7" gives "AB12" and "7". Parts
                            // after the second are ignored.
                            if (barcode.contains(".") && "Y".equalsIgnoreCase(separateValueWithDot)) {
                                String barcodeStrWithDot[] = barcode.split("\\.");
                                if (barcodeStrWithDot != null && barcodeStrWithDot.length > 1) {
                                    addItemWithValue(saveValueInBeforeDotKey, barcodeStrWithDot[0]);
                                    addItemWithValue(saveValueInAfterDotKey, barcodeStrWithDot[1]);
                                }
                                continue;
                            } else {
                                // A key containing the "repetableIndex" placeholder goes through
                                // addRepeatableItemWithValue, so the value lands in the new array
                                // element; other keys use addItemWithValue.
                                if (saveValueInBeforeDotKey.contains("repetableIndex")) {
                                    addRepeatableItemWithValue(saveValueInBeforeDotKey, barcode);
                                } else {
                                    addItemWithValue(saveValueInBeforeDotKey, barcode);
                                }
                            }
                        }

                        // After all barcodes are added, there is one partial reload, and only on
                        // an MZActivity_Edit_SO host.
                        if (mzContext instanceof MZActivity_Edit_SO) {
                            try {
                                ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                            } catch (Exception e) {
                                Log.e("Err", "MZActivity_Edit_SO while refresh after delete");
                                Log.e("Err", "Exception : " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        }
        else if(requestCode==0){
            if(resultCode==Activity.RESULT_OK){
                // Request code 0 with a successful result passes the returned data to GalleryUtils
                // for upload, targeting the content_frame container.
                GalleryUtils.getInstance().uploadImageDetails(mzContext,data,R.id.content_frame);
            }

        } else if(requestCode== 1099){
            // Request 1099 with an "extra_output" value forwards all returned extras to the
            // gallery screen, with GALLERY_KEY_SCREEN set to GALLERY_DETAILS_SCREEN.
            if(data != null && data.getStringExtra("extra_output")!=null)
            {
                Bundle bundle  = data.getExtras();
                bundle.putString("GALLERY_KEY_SCREEN","GALLERY_DETAILS_SCREEN");
                Intent intent = new Intent(mzContext, GalleryImagesActivty.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        else if(requestCode==1089)
        {

            // Request 1089 with an "extra_output" value first fetches the applicable
            // Feedback/Media form definition in the background. Only after that request completes
            // is the form screen opened.
            if(data!=null && data.getStringExtra("extra_output")!=null){
                AsyncTaskListener curlListener=new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse response) {
                        try{
                            if(response!=null && response.getMeta()!=null) {
                                Gson gson=new Gson();

                                // Non-empty items are needed to pass this check. The first item
                                // is then read.
                                if (response.getItems() != null && response.getItems().size() > 0) {
                                    // Only the first returned form definition is used. It is
                                    // wrapped in a VocForm filled with the session user's id,
                                    // email and name. The user id must parse as a long; otherwise
                                    // the exception is printed and nothing opens.
                                    String formJsonStr=gson.toJson(response.getItems().get(0));
                                    Intent voc_intent = new Intent(mzContext, VOCFormActivity.class);
                                    VocForm vocForm = new VocForm();
                                    FormInstance formInstance = new FormInstance();
                                    formInstance.setFormDefinition(gson.fromJson(formJsonStr,FormDefinition.class));
                                    vocForm.setFormInstance(formInstance);

                                    vocForm.setType("Media");
                                    vocForm.setCategory("Feedback");
                                    vocForm.setEntityType("ContentItem");
                                    vocForm.setEntityType("ContentItem");
                                    UserSessionInfo userSession = CommonUtilities.getInstance().getUserSessionInfo(mzContext);
                                    vocForm.setUserId(Long.parseLong(userSession.getId()));
                                    vocForm.setEmail(userSession.getEmail());
                                    vocForm.setLoginId(userSession.getEmail());
                                    vocForm.setUserName(userSession.getName());
                                    voc_intent.putExtra("VOC_FORM_RESP",gson.toJson(vocForm));
                                    voc_intent.putExtra("ACTION_TITLE","Feedback");
                                    // The captured file path from the original result is passed to
                                    // the form, which is opened with MODE 4 for result code 24489.
                                    voc_intent.putExtra("FILE_PATH",data.getStringExtra("extra_output"));
                                    voc_intent.putExtra("ACTION_TYPE","Media");
                                    voc_intent.putExtra("MODE",4);
                                    startActivityForResult(voc_intent,24489);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int progress) {

                    }
                };
                Bundle bundle=new Bundle();
                bundle.putString("URL", "/form/definition/applicableForm");

                bundle.putString("REQUEST_TYPE","POST");
                try {
                    JSONObject postValue=new JSONObject();
                    postValue.put("formCategory","Feedback");
                    postValue.put("inspectionType","Media");
                    bundle.putString("postString",postValue.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request is run on the shared AsyncTaskManager pool with the host as context.
                // The listener above runs when it finishes.
                GenericAsyncTask gasyncTask = new GenericAsyncTask((AppCompatActivity) getActivity(), bundle, curlListener, false);
                gasyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
            }
        }
    }

    /**
     * Shows one of three lock states. A lock held outside this session shows who holds it. A lock
     * acquired through this edit screen in edit mode shows a blinking "locked by you" row. In
     * every other case both the icon and the info row are hidden.
     */
    public void updateLockStatus() {

        if(((MZBaseDyActivity) mzContext).isOutsideEntityLock) {
            entityLockSectionIconText.setText(mzContext.getResources().getString(R.string.entity_lock_icon));
            entityLockSectionIconText.setTextColor(mzContext.getResources().getColor(R.color.white));
            if (Utils.getInstance().isLockEnabled(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME)) {
                ll_lock_info.setVisibility(View.VISIBLE);
            }
            // Lock holder details are filled in only when the lock info names a user.
            // isRecordLockedByMe separates the current user on another device from a different
            // user.
            if (((MZBaseDyActivity) mzContext).otherUserEntityLockInfo != null && ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo.getLockedByUser() != null) {
                if (CommonUtilities.getInstance().isRecordLockedByMe(mzContext, ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo)) {
                    /// Update title and icon
                    sec_rec_loc_by_user.setText("Record is Locked by You in Other Device");
                    sec_rec_loc_icon.setText(mzContext.getResources().getString(R.string.entity_lock_by_me_icon));
                } else {
                    sec_rec_loc_by_user.setText("Record is Locked by " + ((MZBaseDyActivity) mzContext).otherUserEntityLockInfo.getLockedByUser());
                    sec_rec_loc_icon.setText(mzContext.getResources().getString(R.string.entity_lock_icon));
                }
            }
        }
        else if (((MZBaseDyActivity) mzContext).MODE == MZBaseDyActivity.EDIT_MODE_CONSTATNT && mzContext instanceof MZActivity_Edit_SO && ((MZActivity_Edit_SO) mzContext).getEntityLockInfo() != null && ((MZActivity_Edit_SO) mzContext).getEntityLockInfo().getEntityCode() != null && (!((MZActivity_Edit_SO) mzContext).getEntityLockInfo().getEntityCode().isEmpty())) {
            entityLockSectionIconText.setText(mzContext.getResources().getString(R.string.user_icon_lock_symbol));
            entityLockSectionIconText.setTextColor(mzContext.getResources().getColor(R.color.lock_acquired_icon_color));
            if (Utils.getInstance().isLockEnabled(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME)) {
                ll_lock_info.setVisibility(View.VISIBLE);
            }
            // The alpha animation fades the info row between invisible and opaque over 300 ms,
            // reversing each time and repeating indefinitely, until the view is rebuilt.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            ll_lock_info.startAnimation(anim);
            sec_rec_loc_icon.setText(mzContext.getResources().getString(R.string.entity_lock_by_me_icon));
            sec_rec_loc_by_user.setText("Record is Locked by You");
        } else {
            entityLockSectionIconText.setVisibility(View.GONE);
            ll_lock_info.setVisibility(View.GONE);
        }


    }

    /**
     * When checkForLockRTC is on and no release button is wanted, the host's own dialog is shown
     * with its extra flag set to true. Otherwise the common Utils dialog is used, with the release
     * button wired to performEntityLockOperation on an MZActivity_Edit_SO host.
     */
    public void showRecLocDialog(final AppCompatActivity mzContext, EntityLock curEntityLockInfo, boolean showReleaseBtn, boolean showForceLockBtn) {
        if (Utils.getInstance().checkForLockRTC(mzContext) && !showReleaseBtn) {
            ((MZBaseDyActivity) this.mzContext).showRecLocDialog(mzContext, curEntityLockInfo, showReleaseBtn, showForceLockBtn, true);
        } else {
            // The fifth argument tells the dialog whether the edit host already holds lock info;
            // it is false on other hosts.
            Utils.getInstance().showRecLocDialog(mzContext, curEntityLockInfo, showReleaseBtn, showForceLockBtn, (mzContext instanceof MZActivity_Edit_SO && ((MZActivity_Edit_SO) mzContext).isEntityLockInfoExist()), new LockDialogListener() {
                @Override
                public void OnChat(String s) {
                }

                @Override
                public void OnDialogClosed(String s) {
                }

                @Override
                public void OnLockReleaseClicked(String s) {
                    if (mzContext instanceof MZActivity_Edit_SO)
                        ((MZActivity_Edit_SO) mzContext).performEntityLockOperation(null, mzContext, true, false);
                }
            });
        }
    }


    /**
     * Inner, not static, class: it reads the fragment's typeface and mzContext to draw the icon
     * for each option. It lists the option labels built by showOptionsBottomSheet.
     */
    public class MZBottomSheetAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context context;
        ArrayList<String> optionsList;
        int textViewResourceId;
        TextView textView, item_icon;

        public MZBottomSheetAdapter(Context context, int textViewResourceId,
                                    ArrayList<String> optionsList) {
            this.context = context;
            this.optionsList = optionsList;
            this.textViewResourceId = textViewResourceId;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list reports no rows, so the sheet shows empty rather than failing.
            if (optionsList != null) {
                return optionsList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return optionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their inflated layout; the text, typeface and icon are set again
            // on every call.
            if (convertView == null) {
                convertView = inflater.inflate(textViewResourceId, null);
            }
            textView = (TextView) convertView.findViewById(R.id.text1);
            textView.setText(optionsList.get(position));
            item_icon = (TextView) convertView.findViewById(R.id.item_icon);
            item_icon.setTypeface(typeface);
            if (optionsList.get(position) != null)
                loadItemIcon(item_icon, optionsList.get(position).trim());
            return convertView;
        }

        /**
         * The icon comes from the label text, ignoring case: a label containing "scan" gets the
         * scan glyph, and otherwise one containing "add" gets the file glyph. Other labels get no
         * icon text from here.
         */
        private void loadItemIcon(TextView item_icon, String text) {
            if (text.toLowerCase().contains("scan"))
                item_icon.setText(mzContext.getString(R.string.SCAN_IMAGE_ICON));
            else if (text.toLowerCase().contains("add"))
                item_icon.setText(mzContext.getString(R.string.file_icon));

        }

    }


}
