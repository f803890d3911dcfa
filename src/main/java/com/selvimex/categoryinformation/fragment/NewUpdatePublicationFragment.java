/*
 * Shows a category's recently updated knowledge publications in a list and lets the user subscribe
 * to or unsubscribe from that category's newsletter. onCreateView resolves the section header and
 * the category code, then starts two searches. Each search goes through getSearchData, which finds
 * the result attribute layout in the local database or fetches it, and then getData, which posts
 * the search and handles the reply. The RELATED_RECENTKC reply fills the RecyclerView. The
 * ACTIVE_NEWSLETTER reply yields masterId and starts a third search, NOTIFICATION_SUBSCRIPTION,
 * whose outcome sets the subscribe button text, which the button's click handler reads back as the
 * current state.
 */
package com.selvimex.categoryinformation.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.attributes.CountAttributes;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupDataBaseHelper;
import com.selvimex.categoryinformation.R;
import com.selvimex.categoryinformation.common.CategoryInformationUtils;
import com.selvimex.categoryinformation.common.CategoryPanelCardItem;
import com.selvimex.categoryinformation.common.CategorySection;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.notification.BulkRequest;
import com.selvimex.domain.notification.NotificationSubscription;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.voc.ContextDefinition;
import com.selvimex.domain.voc.ContextField;

import java.util.ArrayList;
import java.util.List;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUpdatePublicationFragment extends Fragment {

    private Gson gson;
    public LookupDataBaseHelper mydbhelper = null;
    /**
     * Rows of the most recent successful search reply, whichever of the three entities it was for.
     */
    public HomeList[] homeList=null;
    /**
     * Result columns for the search that getData is about to post. All three entity searches share
     * this field and each overwrites it, so getData must run right after it is set.
     */
    private ResultAttribute[] resultAttr;
    TextView ctgry_pageno,ctgry_prev,ctgry_header_title,ctgry_next,txt_subscribe;
    LinearLayout ll_ctgry_header,ll_subscribe;
    Typeface typeFace = null;
    public static final String RELATED_RECENTKC = "Related_RecentKC";
    /**
     * Stays null when the screenCode argument is missing or unknown; sectionHeaderUtils then
     * leaves the header untouched.
     */
    CategorySection currentSection = null;
    public static final String ACTIVE_NEWSLETTER = "ActiveNewsletter";
    /**
     * BulkRequest id of the active newsletter, taken from the first ACTIVE_NEWSLETTER row with a
     * non-null master_Id. It stays null until that reply arrives, and both the subscription lookup
     * and the subscribe post read it.
     */
    String masterId = null;
    /**
     * Category that the publication list and the subscription are filtered by. It comes from the
     * categoryCode argument, otherwise from the panel card items.
     */
    String categoryCode=null;
    public static final String NOTIFICATION_SUBSCRIPTION = "NotificationSubscription";
    private RecyclerView rv_NewUpdatedpublicationList;


    /**
     * Builds a new Gson on every call and also stores it in the gson field.
     */
    public Gson getGson() {
        gson = new Gson();
        return gson;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_update_publication,container,false);
        rv_NewUpdatedpublicationList = (RecyclerView)view.findViewById(R.id.el_newUpdatedPublicatios);
        rv_NewUpdatedpublicationList.setHasFixedSize(true);
        rv_NewUpdatedpublicationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Loaded before initializeViews runs, because that method applies this font to the
        // previous and next arrows.
        typeFace=Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");

        if(getArguments() != null && getArguments().containsKey("screenCode") && getArguments().getString("screenCode") != null) {
            String screenCode = getArguments().getString("screenCode");
            if(CategoryInformationUtils.getInstance().getCurrentCategorySection(screenCode) != null) {
                currentSection = CategoryInformationUtils.getInstance().getCurrentCategorySection(screenCode);
            }
        }

        if(getArguments() != null && getArguments().getString("categoryCode") != null ){
              categoryCode = getArguments().getString("categoryCode");
        } else {
            // The key match ignores case and surrounding spaces, and the loop has no break, so if
            // several panel items carry categoryCode the last one wins.
            if(CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList() != null) {
                for(CategoryPanelCardItem item : CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList()) {
                    if(item != null && item.getMapModelKey() != null && !item.getMapModelKey().trim().isEmpty() && item.getMapModelKey().trim().equalsIgnoreCase("categoryCode")) {
                        categoryCode = item.getValue();
                    }
                }
            }
        }

        // Views must be bound before sectionHeaderUtils and the visibility checks below touch
        // them.
        initializeViews(view);
        sectionHeaderUtils();

        // Only when opened from category information is the subscribe row made visible. Otherwise
        // the section header is hidden and the subscribe row keeps the visibility set in the
        // layout.
        if(getArguments() != null && getArguments().containsKey("isFrom") && getArguments().getString("isFrom").equalsIgnoreCase("CategoryInformation")) {
            ll_subscribe.setVisibility(View.VISIBLE);
        } else {
            ll_ctgry_header.setVisibility(View.GONE);
        }

        // These two searches run independently; the subscription lookup is not started here but
        // chained from the ACTIVE_NEWSLETTER reply once masterId is known.
        getSearchData(RELATED_RECENTKC);
        getSearchData(ACTIVE_NEWSLETTER);

        txt_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text stands for the subscription state: "Subscribe" in any case sends
                // "Y", and any other text, such as "Unsubscribe", sends "N".
                if(txt_subscribe.getText().toString().equalsIgnoreCase("Subscribe")) {
                    performSubAndUnsubscribe("Y");
                } else {
                    performSubAndUnsubscribe("N");
                }
            }
        });

        return view;
    }

    /**
     * On a cache hit the stored result attributes are used and the search runs at once. On a miss,
     * CountAttributes fetches the entity definition first and the search runs from its callback.
     * The mydbhelper field is replaced on every call.
     */
    private void getSearchData(final String entityName){
        mydbhelper = new LookupDataBaseHelper((AppCompatActivity) getActivity());

        if (mydbhelper.isEntityDefAttributesSaved(entityName)) {
            resultAttr = mydbhelper.getResultDefAttributes(entityName);
            getData(entityName);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("entityName",entityName);
            new CountAttributes(getActivity(), bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // Only the first returned item is read; an empty items array is ignored.
                    if (result != null && result.getItems() != null) {
                        String itemObj = getGson().toJson(result.getItems());
                        // Any status other than SUCCESS clears resultAttr, and no search is posted
                        // for this entity.
                        if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            SavedSearchDetailItem[] clusterObjList = getGson().fromJson(itemObj, SavedSearchDetailItem[].class);
                            if (clusterObjList.length == 0) {
                                return;
                            }
                            SearchEntityDefn searchEntityDefn = clusterObjList[0].getSearchEntityDefn();
                            if (searchEntityDefn != null) {
                                // In this branch and the getResultDefn branch, the attributes come
                                // from the parsed resultDefn JSON. They are not cached, but getData
                                // still runs the search for this entity.
                                if (searchEntityDefn.getResultAttributes() == null) {
                                    Log.d("INB Adapter", " got attrs null ");
                                    ResultDefinition resultDefinition = getGson().fromJson(searchEntityDefn.getResultDefn(), ResultDefinition.class);
                                    resultAttr = resultDefinition.getAttributes();
                                    getData(entityName);

                                } else {
                                    resultAttr = searchEntityDefn.getResultAttributes();
                                    if(resultAttr != null) {
                                        mydbhelper.saveEntityDefAttributes(entityName, resultAttr);
                                    }
                                    getData(entityName);
                                }
                            } else {
                                // Without a searchEntityDefn the attributes are read from the item
                                // itself. The ready attribute array is preferred and cached; the
                                // resultDefn JSON is used otherwise and is not cached. If both are
                                // null, nothing is searched.
                                if (clusterObjList[0].getResultAttributes() != null) {
                                    resultAttr = clusterObjList[0].getResultAttributes();
                                    if(resultAttr != null) {
                                        mydbhelper.saveEntityDefAttributes(entityName,resultAttr);
                                    }
                                    getData(entityName);
                                } else if(clusterObjList[0].getResultDefn() != null) {
                                    ResultDefinition resultDefinition = getGson().fromJson(clusterObjList[0].getResultDefn(), ResultDefinition.class);

                                    resultAttr = resultDefinition.getAttributes();
                                    getData(entityName);
                                }
                            }

                        } else {
                            resultAttr = null;
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {

                }

            }, false).execute();
        }
    }

    /**
     * Posts a subscribe ("Y") or unsubscribe ("N") request for categoryCode against the newsletter
     * identified by masterId. The button text and a confirmation dialog change only on a SUCCESS
     * reply.
     */
    private void performSubAndUnsubscribe(final String isSubscribed) {
        AsyncTaskListener callback = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // A null or non-success reply leaves the button text as it was, so the next click
                // repeats the same action.
                if(result != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(isSubscribed.equalsIgnoreCase("Y")) {
                        txt_subscribe.setText("Unsubscribe");
                        CommonUtilities.getInstance().showDialog(getActivity(), "Subscribed successfully ", "Info", "Subscribed successfully", "ok");
                    } else {
                        txt_subscribe.setText("Subscribe");
                        CommonUtilities.getInstance().showDialog(getActivity(), "Unsubscribed successfully ", "Info", "Unsubscribed successfully", "ok");
                    }
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };
        try {
            NotificationSubscription notificationSubscription = new NotificationSubscription();
            notificationSubscription.setIsSubscribed(isSubscribed);

            ContextDefinition contextDefinition = new ContextDefinition();
            List<ContextField> contextFields = new ArrayList<>();
            ContextField contextField = new ContextField();
            // The subscription is scoped by a single context field named categoryCodes that holds
            // the current category code.
            contextField.setName("categoryCodes");
            contextField.setValue(categoryCode);
            contextFields.add(contextField);
            contextDefinition.setContextFields(contextFields);

            notificationSubscription.setContextDefinition(contextDefinition);

            BulkRequest bulkRequest = new BulkRequest();
            // masterId arrives as a string from the ACTIVE_NEWSLETTER reply. If it is still null
            // or not numeric, parseLong throws, the catch below prints the trace and no request is
            // sent.
            bulkRequest.setId(Long.parseLong(masterId));

            notificationSubscription.setBulkRequest(bulkRequest);

            String postData = getGson().toJson(notificationSubscription);

            Bundle bundle = new Bundle();
            bundle.putString("URL", "/subscription/newsletter");
            bundle.putString("postString", postData);

            new GenericPostDataAsyncTaskPost(getActivity(), bundle, callback,false).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from currentSection with the localized title and the page number. The
     * previous and next taps navigate only when the target screen code is non-blank after
     * trimming.
     */
    private void sectionHeaderUtils() {
        if(currentSection != null) {
            ctgry_header_title.setText(LocalizationHelper.getInstance().getLocaleString(currentSection.getLocaleCode(), currentSection.getName()));
            ctgry_pageno.setText(currentSection.getPageNo());
            ctgry_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentSection.getPrevScreen() != null && !currentSection.getPrevScreen().trim().isEmpty()) {
                        CategoryInformationUtils.getInstance().navigateToScreen(currentSection.getPrevScreen().trim(), (AppCompatActivity) getActivity());
                    }
                }
            });

            ctgry_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentSection.getNextScreen() != null && !currentSection.getNextScreen().trim().isEmpty()) {
                        CategoryInformationUtils.getInstance().navigateToScreen(currentSection.getNextScreen().trim(), (AppCompatActivity) getActivity());
                    }
                }
            });
        }
    }


    /**
     * Applies the icon font loaded in onCreateView to the two arrow views.
     */
    private void initializeViews(View view) {
        ll_ctgry_header = view.findViewById(R.id.ll_ctgry_header);
        ll_subscribe = view.findViewById(R.id.ll_subscribe);

        ctgry_prev = view.findViewById(R.id.ctgry_prev);
        ctgry_next = view.findViewById(R.id.ctgry_next);
        ctgry_header_title = view.findViewById(R.id.ctgry_header_title);
        ctgry_pageno = view.findViewById(R.id.ctgry_pageno);
        txt_subscribe = view.findViewById(R.id.txt_subscribe);
        ctgry_prev.setTypeface(typeFace);
        ctgry_next.setTypeface(typeFace);
    }

    /**
     * Builds the search packet for entityName and posts it to /generic/searchResults. The reply
     * handler below is where the list, masterId and subscribe text are updated from search
     * results.
     */
    private void getData(final String entityName) {
        AsyncTaskListener callbackforGetDataToserver=new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // A null reply is ignored, leaving the list and the button unchanged.
                if (result != null) {
                        try {
                            if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // A NOTIFICATION_SUBSCRIPTION search that finds a row is an
                                // existing subscription, so the button offers to unsubscribe.
                                if(entityName.equalsIgnoreCase(NOTIFICATION_SUBSCRIPTION) && result.getItems() != null && result.getItems().size() > 0) {
                                    txt_subscribe.setText("Unsubscribe");
                                }
                                if (result.getItems() != null) {
                                    // Items are round-tripped through JSON to turn the generic
                                    // reply into HomeList rows, each carrying one Attributes
                                    // array.
                                    String homeListObj = getGson().toJson(result.getItems());
                                     homeList=getGson().fromJson(homeListObj,HomeList[].class);
                                     // Rows are collected for every entity, but only the
                                     // RELATED_RECENTKC reply hands them to an adapter.
                                     List<Attributes[]> searchList = new ArrayList<>();
                                    boolean masterIdFound = false;
                                    for (int i = 0; i < homeList.length; i++) {
                                        searchList.add(homeList[i].getAttributes());
                                        // The first row carrying a non-null master_Id sets masterId
                                        // and triggers the single subscription lookup.
                                        if(entityName.equalsIgnoreCase(ACTIVE_NEWSLETTER) && !masterIdFound) {
                                            for(int j = 0; j < homeList[i].getAttributes().length;++j) {
                                            // If a master_Id attribute holds null, masterId is set
                                            // to null and the scan moves on to later attributes
                                            // and rows.
                                            if(homeList[i].getAttributes()[j].getName().equalsIgnoreCase("master_Id")) {
                                                masterId = homeList[i].getAttributes()[j].getValue();
                                                if(masterId != null) {
                                                    masterIdFound = true;
                                                    getSearchData(NOTIFICATION_SUBSCRIPTION);
                                                    // Leaves only the attribute loop. The outer loop
                                                    // keeps collecting rows, while masterIdFound blocks
                                                    // further lookups.
                                                    break;
                                                }
                                                }
                                            }
                                        }
                                    }
                                    if(entityName.equalsIgnoreCase(RELATED_RECENTKC)) {
                                        // A new adapter replaces any previous one each time this
                                        // reply arrives.
                                        NewUpdatePublicationListAdapter searchListAdapter = new NewUpdatePublicationListAdapter((AppCompatActivity)getActivity(), searchList);
                                        rv_NewUpdatedpublicationList.setAdapter(searchListAdapter);
                                    }
                                }
                            } else {
                                // A non-success reply to the subscription lookup resets the button
                                // to "Subscribe", which is what the click handler reads to decide
                                // between "Y" and "N".
                                if(entityName.equalsIgnoreCase(NOTIFICATION_SUBSCRIPTION)) {
                                    txt_subscribe.setText("Subscribe");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };
        // Read up front so that the NOTIFICATION_SUBSCRIPTION filter can carry the signed-in
        // user's id.
        UserSessionInfo userSessionInfo= CommonUtilities.getInstance().getUserSessionInfo(getActivity());
        Bundle bundle=new Bundle();
        String modulePostData=null;
        try {
            JSONObject packet=new JSONObject();
            // The filter criteria differ per entity; any other entityName sends an empty criteria
            // array.
            JSONArray attrObjArray=new JSONArray();

            if(entityName.equalsIgnoreCase(RELATED_RECENTKC)) {
                JSONObject attrObj = new JSONObject();
                attrObj.put("name","search_text");
                attrObj.put("value", "");
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","categoryCodes");
                // Without a category code, this criterion is sent with no value key.
                if(categoryCode != null) {
                    attrObj.put("value", categoryCode);
                }
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

            } else if(entityName.equalsIgnoreCase(ACTIVE_NEWSLETTER)) {
                // The first criterion has no name and an empty CONTAINS value. The remaining four
                // fix request source, category, type and sub-category to constant values.
                JSONObject attrObj = new JSONObject();
                attrObj.put("value", "");
                attrObj.put("condition","CONTAINS");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_RequestSource");
                attrObj.put("value", "Newsletter");
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_Category");
                attrObj.put("value", "Knowledge");
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_Type");
                attrObj.put("value", "Related_RecentKC");
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_RequestSubCategory");
                attrObj.put("value", "ProductCategory");
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

            } else if(entityName.equalsIgnoreCase(NOTIFICATION_SUBSCRIPTION)) {
                // Matches a subscription row for this newsletter (masterId), this category and the
                // current user. The user id value is left out when the session has none.
                JSONObject attrObj = new JSONObject();
                attrObj.put("value", "");
                attrObj.put("condition","CONTAINS");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_BulkRequest_Id");
                attrObj.put("value", masterId);
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","contextDefinition_ContextField_Value");
                attrObj.put("value", categoryCode);
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("name","master_UserId");
                if(userSessionInfo != null && userSessionInfo.getId() != null) {
                    attrObj.put("value", userSessionInfo.getId());
                }
                attrObj.put("condition","EQ");
                attrObjArray.put(attrObj);
            }

            // The result definition lists the columns to return, built from resultAttr. When
            // resultAttr is null the attributes array goes out empty.
            JSONArray resultDefinationArray = new JSONArray();
            JSONObject resultDefObj = new JSONObject();
            if(resultAttr != null) {
                for(int i=0;i < resultAttr.length;++i) {
                    JSONObject resultAttrObj = new JSONObject();
                    resultAttrObj.put("name" ,resultAttr[i].getName());
                    resultAttrObj.put("type" ,resultAttr[i].getType());
                    resultAttrObj.put("label" ,resultAttr[i].getLabel());
                    resultAttrObj.put("hidden" ,resultAttr[i].getHidden());
                    resultAttrObj.put("labelCode" ,resultAttr[i].getLabelCode());
                    resultAttrObj.put("displayType" ,resultAttr[i].getDisplayType());

                    resultDefinationArray.put(resultAttrObj);
                }
            }

            resultDefObj.put("attributes",resultDefinationArray);

            // The same endpoint serves all three searches; entityName selects which entity is
            // searched.
            packet.put("entityName",entityName);
            packet.put("attributes",attrObjArray);

            // One page of up to 1000 rows starting at index 0. pageIndex is sent as a string and
            // pageSize as a number.
            packet.put("pageIndex","0");
            packet.put("pageSize",1000);
            packet.put("resultDefn",resultDefObj);
            modulePostData=packet.toString();

        }catch (Exception e){
            e.printStackTrace();
        }
        bundle.putString("URL","/generic/searchResults");
        bundle.putString("postString",modulePostData);
        new GenericPostDataAsyncTaskPost(getActivity(),bundle,callbackforGetDataToserver).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
