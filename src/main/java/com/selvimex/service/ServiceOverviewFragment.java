/*
 * Routes action taps from a service overview screen to the matching service screens: new or inbox
 * for service orders and quotes, global search, a web view, and, for the technician-management
 * block, clock in/out, report time and indirect time. The three time-entry launchers share one
 * flow. Each reads a bundled meta JSON asset and parses the first search hit. It stores the hit's
 * meta, catalog, lookup and multi-lookup definitions through OfflineDataHelper, puts section
 * groups and a blank domain object into the MZDataController singleton, then starts a dynamic-form
 * activity for a result. The user's role group comes from getGroupName, where later role checks
 * override earlier ones.
 */
package com.selvimex.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.SBOverviewFragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.attachments.WebviewActivity;
import com.selvimex.common.ActionItem;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.resource.ResourceTimeOff;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOIndirectTimeActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.common.SOTimeReportInboxFragment;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.service.servicequote.common.ServiceQuoteSpecs;
import com.selvimex.uimodel.MZMetaSummary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOverviewFragment extends SBOverviewFragment {

    /**
     * Role group ("customer", "dealer", "technician" or "company"), resolved when the view is
     * created.
     */
    private String userTypeCode;

    /**
     * Matches action names ignoring case, in two separate chains. The generic actions (New, Inbox,
     * Search, webView) apply to any block. The tech-management chain below is a second if rather
     * than an else, so it is checked after the first chain whatever matched there. A service order
     * is recognised by either its display name or its system name. Any other block name goes down
     * the service quote path, so "Service Quote" or an unexpected name both open quote screens.
     */
    @Override
    public void onActionItemClicked(String sb_name, String actionName) {
        if (actionName.equalsIgnoreCase("New")){
            if(sb_name.equalsIgnoreCase("Service Order") || sb_name.equalsIgnoreCase("SB_SERVICE_ORDER")){
                // The order specs singleton is given ServiceSpecs' host activity before LaunchNew,
                // so the new order opens from the same activity that hosts this fragment.
                ServiceOrderSpecs.getInstance().activityInstance = ServiceSpecs.getInstance().activityInstance;
                ServiceOrderSpecs.getInstance().LaunchNew(sb_name);
            }
            else{
                // Example: sb_name "Service Quote" fails both order checks and lands here,
                // borrowing the same host activity for the quote specs.
                ServiceQuoteSpecs.getInstance().activityInstance = ServiceSpecs.getInstance().activityInstance;
                ServiceQuoteSpecs.getInstance().LaunchNew(sb_name);

            }
        }else if (actionName.equalsIgnoreCase("Inbox")){
            // Hands the inbox setup the shared host activity and ServiceSpecs' container id, for
            // orders or for quotes.
            if(sb_name.equalsIgnoreCase("Service Order") || sb_name.equalsIgnoreCase("SB_SERVICE_ORDER"))
                ServiceOrderSpecs.getInstance().initNewServiceOrderSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID(), null);
            else
                ServiceQuoteSpecs.getInstance().initNewServiceQuoteSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID(), null);
        }
        else if (actionName.equalsIgnoreCase("Search")){
            // The block name is passed as given; launchGlobalSearch upper-cases it.
            launchGlobalSearch(sb_name);
        } else if (actionName.equalsIgnoreCase("webView")){
            launchWebView();
        }

        // Checked even when a generic action matched above; none of the generic names equals a
        // name tested here, so at most one chain acts on a given tap.
        if (sb_name.equalsIgnoreCase("sb_tech_management")){
            if (actionName.equalsIgnoreCase("Clock In/Clock Out")){
                launchClkInOutScreen();
            }else if (actionName.equalsIgnoreCase("Report Time")){
                launchNewTimeReportScreen();
            }
            else if (actionName.equalsIgnoreCase("Report Time Search")){
                // The argument doubles as the search block name, upper-cased to "REPORTTIME"
                // inside launchTimeReportGlobalSearch.
                launchTimeReportGlobalSearch("ReportTime");
            }
            else if (actionName.equalsIgnoreCase("Indirect Time Search")){
                launchTimeReportGlobalSearch("IndirectTime");
            }
            else if (actionName.equalsIgnoreCase("Indirect Time")){
                launchNewIndirectTimeScreen();
            }


        }

    }

    /**
     * Set by the base class through setActionItem. launchWebView reads its web URL, so a webView
     * tap before any item has been set does nothing.
     */
    ActionItem actionItem;

    @Override
    protected void setActionItem(ActionItem actionItem) {
        this.actionItem = actionItem;
    }

    /**
     * Opens WebviewActivity only when the action item exists and has a URL that is not blank after
     * trimming. A null item, a null URL or a whitespace-only URL returns silently. The page title
     * extra is always an empty string.
     */
    private void launchWebView() {
        if (this.actionItem != null  && this.actionItem.getWebUrl() != null && !this.actionItem.getWebUrl().trim().isEmpty()){
            Intent attachmentsActivity = new Intent(getActivity(), WebviewActivity.class);
            attachmentsActivity.putExtra("url", this.actionItem.getWebUrl());
            attachmentsActivity.putExtra("title", "");
            getContext().startActivity(attachmentsActivity);
        }
    }

    /**
     * Sets up the common order specs with the shared host activity and container id first, then
     * asks them to download the PMS tickets inbox JSON for the current activity.
     */
    private void loadPMSTickets() {
        ServiceOrderSpecs.getInstance().initCommonSOSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID());
        ServiceOrderSpecs.getInstance().downloadPMSTicketsInboxJson((AppCompatActivity) getActivity());
    }




    /**
     * This method is responsible for launching Global Search from SB
     */
    private void launchGlobalSearch(String sb_systemName) {
        // Feature-gated: if ENABLE_GLOBAL_SEARCH_IN_SB is not included for this user, the tap is
        // ignored. The upper-cased block name goes both into the bundle and into the static
        // smartBlockToSearch field on the search activity, so both carry the same value.
        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent globalSearchActivity = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle GlobalSearchBundle = new Bundle();
            GlobalSearchBundle.putString("selectedSmartBlock", sb_systemName.toUpperCase());
            GlobalSearchBundle.putString("type_of_search", "global_search");
            globalSearchActivity.putExtras(GlobalSearchBundle);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = sb_systemName.toUpperCase();
            startActivity(globalSearchActivity);
        }
    }

    /**
     * Same launch as launchGlobalSearch, with extra flags. IS_SB_SELECTION_DISABLED pins the
     * block. For "IndirectTime" it also sets an empty search_text and IS_QUICK_SEARCH. Example:
     * "ReportTime" sends block "REPORTTIME" with no quick-search flag.
     */
    private void launchTimeReportGlobalSearch(String sb_systemName) {
        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent globalSearchActivity = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle GlobalSearchBundle = new Bundle();
            GlobalSearchBundle.putString("selectedSmartBlock", sb_systemName.toUpperCase());
            GlobalSearchBundle.putString("type_of_search", "global_search");
            GlobalSearchBundle.putBoolean("IS_SB_SELECTION_DISABLED", true);
            if (sb_systemName.equalsIgnoreCase("IndirectTime")){
                GlobalSearchBundle.putString("search_text", "");
                GlobalSearchBundle.putBoolean("IS_QUICK_SEARCH", true);
            }
            globalSearchActivity.putExtras(GlobalSearchBundle);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = sb_systemName.toUpperCase();
            startActivity(globalSearchActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must not be null here, so the fragment has to be created with arguments
        // carrying selected_smartBlox_src. Both fields are set before delegating to
        // super.onCreateView.
        selectedSB = getArguments().getString("selected_smartBlox_src");
        userTypeCode = getGroupName();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Checks four roles in a fixed order, and each match overwrites the last, so priority is
     * company over technician over dealer over customer. Without any of these roles the result
     * stays "customer". Example: a user holding ServiceOrder_User_Save and
     * ServiceCalendarUser_Retrieve gets "technician".
     */
    private String getGroupName(){
        String groupName = "customer";
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Customer_Save", getActivity())){
            groupName = "customer";
        } if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_User_Save", getActivity())){
            groupName = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve", getActivity())){
            groupName = "technician";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Save", getActivity())){
            groupName = "company";
        }

        return groupName;
    }

    /**
     * Returns the entity address of the first address whose preferred flag equals "Y" ignoring
     * case. If none is flagged, it falls back to the first address in the list. A null entity or a
     * null or empty address list gives null. Each visited address must have a non-null preferred
     * flag.
     */
    private EntityAddress getPreferredAddr(BusinessEntity be){
        if (be != null && be.getAddresses() != null && be.getAddresses().size()>0){
            for (BusinessEntityAddress businessEntityAddress : be.getAddresses()){
                if (businessEntityAddress.getIsPreferred().equalsIgnoreCase("Y")){
                    return  businessEntityAddress.getEntityAddress();
                }
            }
            return be.getAddresses().get(0).getEntityAddress();
        }
        return null;
    }

    /**
     * Returns the first reason whose type is "Special-Instructions" ignoring case, or null if
     * there is none or no reason list. Each visited reason must have a non-null type.
     */
    private Reason getReasons(BusinessEntity be){
        if (be != null && be.getReasons() != null && be.getReasons().size()>0){
            for (Reason reason : be.getReasons()){
                if (reason.getReasonType().equalsIgnoreCase("Special-Instructions")){
                    return reason;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Opens a new time report form. Only the technician group gets report_time_meta.json;
     * customer, dealer and company all get report_time_meta_delaer.json.
     */
    private void launchNewTimeReportScreen(){

        // Blank activity tagged with entity type ServiceOrder; it is serialised into the
        // controller below as the form's starting object.
        ResourceActivity rt = new ResourceActivity();
        rt.setEntityType("ServiceOrder");

        String groupName = getGroupName();
        String metaJson;
        if (groupName.equalsIgnoreCase("technician")) {
            metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "report_time_meta.json");
        } else {
            metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "report_time_meta_delaer.json");
        }

        Log.v("From JSON-SERVER", metaJson);

        MZMetaSummary metaSummary = null;
        try {
            // Expects a search-response shape: hits.total, then hits.hits[0]._source. Only the
            // first hit is read. A missing total becomes -1 through optInt, so nothing is parsed
            // or stored.
            JSONObject jsonObject = new JSONObject(metaJson);
            JSONObject json = jsonObject.getJSONObject("hits");
            int hits_total = json.optInt("total", -1);
            if (hits_total > 0) {
                JSONArray hits = json.getJSONArray("hits");
                JSONObject hitsObject = hits.getJSONObject(0);
                JSONObject source = hitsObject.getJSONObject("_source");
                if (source.has("meta-json")) {
                    JSONObject metaJsonObj = source.getJSONObject("meta-json");
                    metaSummary = new Gson().fromJson(metaJsonObj.toString(), MZMetaSummary.class);
                    // Each section present in the source is stored under the meta storage name for
                    // "ReportTime" plus its own suffix: _META_JSON, _CATALOG_DEFN, _LOOKUP_DEFN or
                    // _MULTI_LOOKUP_DEFN. Missing sections are skipped.
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "ReportTime") + "_META_JSON", source.getJSONObject("meta-json").toString());
                }

                if (source.has("catalog-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "ReportTime") + "_CATALOG_DEFN", source.getJSONObject("catalog-defn").toString());
                }
                if (source.has("lookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "ReportTime") + "_LOOKUP_DEFN", source.getJSONObject("lookup-defn").toString());
                }
                if (source.has("multilookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "ReportTime") + "_MULTI_LOOKUP_DEFN", source.getJSONObject("multilookup-defn").toString());
                }


            }

            // Filled before startActivityForResult, so the shared controller holds this form's
            // section groups and blank object when the activity starts. If no meta-json was found,
            // metaSummary is still null, this call throws, and the catch means no screen opens.
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(rt));

            Intent intent = new Intent(getActivity(), SOReportTimeActivity.class);
            intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "new_shipment_branding.json"));
            intent.putExtra("TEMPLATE_JSON_OBJ",CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "report_time_new.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("sb_name", "ReportTime");
            intent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
            // Request code 11133 is used by all three time-entry launchers, so a result handler
            // cannot tell them apart by code alone.
            startActivityForResult(intent, 11133);

        } catch (Exception e) {
            // Any parse, storage or launch failure is only printed to the stack trace; the user
            // gets no message.
            e.printStackTrace();

        }
    }
    /**
     * Same flow as launchNewTimeReportScreen, keyed "IndirectTime". It starts from a blank
     * ResourceTimeOff, loads indirect_time_meta.json for every role group, and opens
     * SOIndirectTimeActivity with indirect_time_new.json as the template.
     */
    private void launchNewIndirectTimeScreen(){

        ResourceTimeOff rt = new ResourceTimeOff();

        String groupName = getGroupName();
        String metaJson;
        if (groupName.equalsIgnoreCase("technician")) {
            metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "indirect_time_meta.json");
        } else {
            metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "indirect_time_meta.json");
        }

        Log.v("From JSON-SERVER", metaJson);

        MZMetaSummary metaSummary = null;
        try {
            JSONObject jsonObject = new JSONObject(metaJson);
            JSONObject json = jsonObject.getJSONObject("hits");
            int hits_total = json.optInt("total", -1);
            if (hits_total > 0) {
                JSONArray hits = json.getJSONArray("hits");
                JSONObject hitsObject = hits.getJSONObject(0);
                JSONObject source = hitsObject.getJSONObject("_source");
                if (source.has("meta-json")) {
                    JSONObject metaJsonObj = source.getJSONObject("meta-json");
                    metaSummary = new Gson().fromJson(metaJsonObj.toString(), MZMetaSummary.class);
                    // Stores sections under the "IndirectTime" storage prefix with the same
                    // suffixes as the report time flow.
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "IndirectTime") + "_META_JSON", source.getJSONObject("meta-json").toString());
                }

                if (source.has("catalog-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "IndirectTime") + "_CATALOG_DEFN", source.getJSONObject("catalog-defn").toString());
                }
                if (source.has("lookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "IndirectTime") + "_LOOKUP_DEFN", source.getJSONObject("lookup-defn").toString());
                }
                if (source.has("multilookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "IndirectTime") + "_MULTI_LOOKUP_DEFN", source.getJSONObject("multilookup-defn").toString());
                }


            }

            // The controller is filled before the launch. A null metaSummary here also throws into
            // the catch, and no screen opens.
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(rt));

            Intent intent = new Intent(getActivity(), SOIndirectTimeActivity.class);
            intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "new_shipment_branding.json"));
            intent.putExtra("TEMPLATE_JSON_OBJ",CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "indirect_time_new.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("sb_name", "IndirectTime");
            intent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
            startActivityForResult(intent, 11133);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Clock in/out flow. Every role reads so_clk_meta.json, definitions are stored under the
     * "SB_SO_CLK" prefix, and SOClokActivity opens with so_clk_template.json. Failures here are
     * swallowed without being printed.
     */
    private void launchClkInOutScreen(){

        // Same blank ServiceOrder-typed activity as the report time flow, serialised as the form's
        // starting object.
        ResourceActivity rt = new ResourceActivity();
        rt.setEntityType("ServiceOrder");

        String metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "so_clk_meta.json");

        Log.v("From JSON-SERVER", metaJson);

        MZMetaSummary metaSummary = null;
        try {
            JSONObject jsonObject = new JSONObject(metaJson);
            JSONObject json = jsonObject.getJSONObject("hits");
            int hits_total = json.optInt("total", -1);
            if (hits_total > 0) {
                JSONArray hits = json.getJSONArray("hits");
                JSONObject hitsObject = hits.getJSONObject(0);
                JSONObject source = hitsObject.getJSONObject("_source");
                if (source.has("meta-json")) {
                    JSONObject metaJsonObj = source.getJSONObject("meta-json");
                    metaSummary = new Gson().fromJson(metaJsonObj.toString(), MZMetaSummary.class);
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "SB_SO_CLK") + "_META_JSON", source.getJSONObject("meta-json").toString());
                }

                if (source.has("catalog-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "SB_SO_CLK") + "_CATALOG_DEFN", source.getJSONObject("catalog-defn").toString());
                }
                if (source.has("lookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "SB_SO_CLK") + "_LOOKUP_DEFN", source.getJSONObject("lookup-defn").toString());
                }
                if (source.has("multilookup-defn")) {
                    new OfflineDataHelper().saveOrUpdateEntityToDB(getActivity(), Utils.getInstance().getMetaStorageName(getActivity(), "SB_SO_CLK") + "_MULTI_LOOKUP_DEFN", source.getJSONObject("multilookup-defn").toString());
                }


            }

            // The controller is filled before the activity starts. A missing meta-json leaves
            // metaSummary null, and the exception is caught silently below.
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(rt));

            Intent intent = new Intent(getActivity(), SOClokActivity.class);
            intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "new_shipment_branding.json"));
            intent.putExtra("TEMPLATE_JSON_OBJ",CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "so_clk_template.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("sb_name", "SB_SO_CLK");
            intent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
            startActivityForResult(intent, 11133);

        } catch (Exception e) {
        }
    }

    /**
     * Loads the properties asset, then replaces content_frame with a SOTimeReportInboxFragment.
     * Its arguments name entity ResourceActivity, block SOTimeReport and an inbox search URL
     * filtered to that block.
     */
    private void launchTimeReportScreen(){
        initElasticURLS((AppCompatActivity) getActivity());
        NavigationHandler navigationHandler = NavigationHandler.getInstance();
            Bundle args = new Bundle();
            args.putString("entityName", "ResourceActivity");
            args.putString("sb_name", "SOTimeReport");
            args.putString("URL", "https://search-cluster.example:9243/meta-form-inbox/inbox/_search?q=installationCode:uicctest1%20AND%20tenantId:1%20AND%20sbName:SOTimeReport");
            navigationHandler.navigateToFragment(R.id.content_frame, getFragmentManager(), getFragmentManager().beginTransaction(), new SOTimeReportInboxFragment(), args);
    }

    /**
     * Loads elastic_meta_urls.properties from the activity's assets and reads four keys. An
     * IOException, such as a missing asset, is caught and the method returns normally.
     */
    private void initElasticURLS(AppCompatActivity activity) {
        Properties props = new Properties();
        try {
            InputStream inputStream = activity.getAssets().open("elastic_meta_urls.properties");
            props.load(inputStream);
            String ELASTIC_BASE_URL = props.getProperty("ELASTIC_BASE_URL");
            String ELASTIC_INBOX_SERVICE_URL = props.getProperty("ELASTIC_INBOX_SERVICE_URL");
            String ELASTIC_META_SERVICE_URL = props.getProperty("ELASTIC_META_SERVICE_URL");
            String ELASTIC_BRANDING_URL = props.getProperty("ELASTIC_BRANDING_URL");
            inputStream.close();
        } catch (IOException excp) {
            String ELASTIC_BRANDING_URL = props.getProperty("ELASTIC_BRANDING_URL");
        }
    }

}
