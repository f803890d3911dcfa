/*
 * Walks the user down a four-level product tree, named master_Level01 to master_Level04 in its
 * search requests, and returns the chosen path to the caller as the sku and skuDesc extras. Each
 * level comes from /generic/searchResults, filtered by the codes picked above it and by the search
 * box text, and is cached per parent code. A row tap stores a pending headerKey/headerValue pair,
 * and updateProductSkuDetail adds that pair to the ordered selectionHeaders breadcrumb once the
 * next level's list is bound. The ListView tag set at each binding tells onItemClick which level a
 * tap belongs to.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.dyadapters.ProductTreeHeaderAdapter;
import com.selvimex.dyadapters.ProductTreeListAdapter;
import com.selvimex.dyadapters.TreeListAdapter;
import com.selvimex.dyadapters.TreeViewAttributeAdapter;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTreeViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public TextView text_cross_Image;
    private ListView listView;
    private Button btnSubmit;
    InputMethodManager imm;
    /**
     * Adapter of whichever brand, category or model list is bound; the product attribute level
     * binds treeViewAttributeAdapter instead, and onItemClick refreshes the matching one.
     */
    private TreeListAdapter adapter;
    LinearLayout ll_search;
    /**
     * Result attribute definitions per level, filled from the offline store by showBrands or from
     * the server by attributesListener.
     */
    ResultAttribute[] brandResultAttr, categoryResultAttr, modelResultAttr, prodAttributeResultAttr;
    /**
     * Request bundle shared by every tree search; each fetch clears it and then refills URL and
     * postString before starting its task.
     */
    Bundle bundle = new Bundle();
    public Context context;
    /**
     * Sent as pageIndex in every search, and nothing here changes it, so each level is read as the
     * first page of up to 1000 rows.
     */
    private int pageIndex = 0;
    /**
     * Tells attributesListener which level's definitions it is receiving and so which show method
     * to rerun; showBrands sets it to brand.
     */
    String resultAttributesToListen = "";
    /**
     * Codes chosen at each level, taken from the tapped row's index 1 attribute (selectedProd
     * comes from the attribute adapter instead). They become the EQ filters of deeper requests and
     * the keys of the cache maps below.
     */
    private String entityName, selectedBrand = "", selectedCategory = "", selectedProdAttrId = "", selectedProd = "";
    private Toolbar toolbar;
    TextView txtheader, textrecordid, tv_search_back, txt_entity_search_clear, txt_entity_search_icon;
    TreeViewAttributeAdapter treeViewAttributeAdapter;
    /**
     * Brand rows; null or empty makes getBrands fetch again, which the search and back actions
     * force by nulling it.
     */
    private HomeList brandHomeList[], categoryHomeList[], modelHomeList[];
    public Typeface typeFace;
    EditText et_search_entity;
    ProductTreeHeaderAdapter treeSelectionAdapter;
    HorizontalListView treeSelectionList;
    /**
     * treeHeaderSelected is true while a breadcrumb tap redisplays a level, so
     * updateProductSkuDetail does not re-add the pending header; isSubProductAttr records whether
     * the last tap was on the product attribute level.
     */
    boolean treeHeaderSelected, isSubProductAttr = false;
    /**
     * Per-level caches keyed by parent code: categories by brand, models by category, and product
     * attributes by model code, so revisiting a parent redraws without a request.
     */
    HashMap<String, HomeList[]> categoryHomeListMap = new HashMap<>();
    HashMap<String, HomeList[]> modelHomeListMap = new HashMap<>();
    HashMap<String, HomeList[]> productAttributesHomeListMap = new HashMap<>();
    /**
     * Breadcrumb of chosen levels in tap order. The key is the row's index 0 attribute (the
     * attribute description at the last level) and the shown value is index 1 (the attribute ID at
     * the last level).
     */
    LinkedHashMap<String, String> selectionHeaders = new LinkedHashMap<>();
    /**
     * Snapshots of selectionHeaders' values and keys, rebuilt after each change. The strip shows
     * displayHeaders, and a header tap turns its position into a key through displayHeaderKeys, so
     * both must be rebuilt whenever the map changes.
     */
    ArrayList<String> displayHeaders = new ArrayList<>();
    ArrayList<String> displayHeaderKeys = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Pending breadcrumb pair from the last row tap, plus the optional code from the launching
     * intent that narrows the brand list to one row.
     */
    private String headerKey = "", headerValue = "", conditionalDisplayTreeValue = "";
    /**
     * Row tapped in the list now bound, or -1. Every list binding resets it, so submit appends a
     * row only if it was tapped after the current level appeared.
     */
    private int selectedPosition = -1;
    /**
     * Records that a filtered search ran, so the back arrow reloads unfiltered brands only when
     * the list was actually filtered.
     */
    boolean isSearchPerformed = false;

    /**
     * Binds the views; wires the header strip, submit, search and back actions; styles the
     * toolbar; and starts the first brand request. setContentView must run first, because every
     * findViewById below depends on the inflated layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_structure_layout);
        context = ProductTreeViewActivity.this;
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // The extra is optional; if it is absent, getString returns null and the brand
                // callback skips narrowing.
                conditionalDisplayTreeValue = getIntent().getExtras().getString("conditionalDisplayTreeValue");
            }
        }
        // Icon font shared by the search icons, the cross button and every list and header adapter
        // created here.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tv_search_back = (TextView) findViewById(R.id.tv_search_back);
        txt_entity_search_clear = (TextView) findViewById(R.id.txt_entity_search_clear);
        txt_entity_search_icon = (TextView) findViewById(R.id.txt_entity_search_icon);
        et_search_entity = (EditText) findViewById(R.id.et_search_entity);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
        tv_search_back.setTypeface(typeFace);
        txt_entity_search_icon.setTypeface(typeFace);
        txt_entity_search_clear.setTypeface(typeFace);
        btnSubmit.setVisibility(View.VISIBLE);
        treeSelectionList = (HorizontalListView) findViewById(R.id.treeSelectionList);
        // selectionHeaders is still empty here, so the strip starts with no entries.
        displayHeaders = new ArrayList<>(selectionHeaders.values());
        displayHeaderKeys = new ArrayList<String>(selectionHeaders.keySet());
        treeSelectionAdapter = new ProductTreeHeaderAdapter(context, displayHeaders, typeFace);
        // Set the adapter
        treeSelectionList.setAdapter(treeSelectionAdapter);
        treeSelectionList.registerListItemClickListener(new HorizontalListView.OnListItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Trims the breadcrumb from the tapped entry onward: with keys [b, c, m] and
                // position 1, it removes c and m and leaves b. The end index comes from the header
                // adapter's count, which must not exceed displayHeaderKeys' size, or subList
                // throws.
                for (String key : displayHeaderKeys.subList(position, treeSelectionAdapter.getCount())) {
                    selectionHeaders.remove(key);
                }
                // Snapshots and a new adapter are rebuilt so the strip and the next header tap see
                // the trimmed map.
                displayHeaders = new ArrayList<>(selectionHeaders.values());
                displayHeaderKeys = new ArrayList<String>(selectionHeaders.keySet());
                treeSelectionAdapter = new ProductTreeHeaderAdapter(context, displayHeaders, typeFace);
                // Set the adapter
                treeSelectionList.setAdapter(treeSelectionAdapter);
                treeSelectionAdapter.notifyDataSetChanged();
                // The flag keeps the level's updateProductSkuDetail call from re-adding the
                // pending header that was just trimmed. Position 0 clears it again because
                // getBrands never calls updateProductSkuDetail; left true, the flag would block
                // the next brand from being added.
                treeHeaderSelected = true;
                // Positions match levels: 0 brands, 1 categories of selectedBrand, 2 models of
                // selectedCategory and 3 attributes of selectedProdAttrId. Each redraws from its
                // cache, because that entry was filled when the level was first shown.
                if (position == 0) {
                    treeHeaderSelected = false;
                    getBrands();
                } else if (position == 1)
                    showCategories();
                else if (position == 2)
                    showModels();
                else if (position == 3)
                    showProductAttributes();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (displayHeaders != null) {
                    // Builds the pipe-separated path from the breadcrumb's List.toString form. For
                    // [Acme Co, TV], sku becomes AcmeCo|TV with every space stripped, while
                    // skuDesc keeps them as Acme Co| TV. An empty breadcrumb gives empty strings.
                    String sku = displayHeaders.toString().replace(" ", "");
                    String skuDesc = displayHeaders.toString();
                    sku = sku.substring(1, sku.length() - 1).replace(",", "|");
                    skuDesc = skuDesc.substring(1, skuDesc.length() - 1).replace(",", "|");
                    // A row tapped after the current list was bound is appended as well; with an
                    // empty breadcrumb this yields |value. The sku part is trimmed, the
                    // description part is not.
                    if (selectedPosition != -1) {
                        // Row text comes from the bound adapter's getItem(...).toString(), used
                        // only when an adapter is bound and the item is non-null.
                        if (listView != null && listView.getAdapter() != null && listView.getAdapter().getItem(selectedPosition) != null) {
                            String skuValue = listView.getAdapter().getItem(selectedPosition).toString().trim();
                            if (skuValue != null) {
                                sku += "|" + skuValue;
                                skuDesc += "|" + listView.getAdapter().getItem(selectedPosition).toString();
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sku", sku.trim());
                    intent.putExtra("skuDesc", skuDesc);
                    // RESULT_OK is set only in this branch; leaving through the cross button keeps
                    // the activity's default RESULT_CANCELED.
                    setResult(RESULT_OK, intent);
                }
                ProductTreeViewActivity.this.finish();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.listView);
        // Row taps go to onItemClick, which dispatches on the tag that each list binding sets.
        listView.setOnItemClickListener(this);
        CXBranding.getInstance().setActionBarColor(ProductTreeViewActivity.this, toolbar);
        CXBranding.getInstance().setOverFlowMenuIcon(ProductTreeViewActivity.this, toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        // First load: brandHomeList is still null, so this sends the brand search with whatever
        // text the search box holds.
        getBrands();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        et_search_entity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tv_search_back.setVisibility(View.VISIBLE);
                et_search_entity.setFocusable(true);
                et_search_entity.setFocusableInTouchMode(true);
                // Returning false lets the EditText still handle the touch, such as placing the
                // cursor. The back arrow appears so the search can be cancelled.
                imm.showSoftInputFromInputMethod(et_search_entity.getWindowToken(), InputMethodManager.SHOW_FORCED);
                return false;
            }
        });
        et_search_entity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the icon's handler through performClick, so
                // both paths run the same reload.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(et_search_entity.getWindowToken(), 0);
                    txt_entity_search_icon.performClick();
                }
                return false;
            }
        });
        txt_entity_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_search_entity.getWindowToken(), 0);
                // The checks only require non-null text, so an empty box also counts as a search
                // and reloads all brands. Nulling brandHomeList forces getBrands to refetch with
                // the new text, and the breadcrumb restarts from the brand level.
                if (et_search_entity != null && et_search_entity.getText() != null && et_search_entity.getText().toString() != null) {
                    isSearchPerformed = true;
                    brandHomeList = null;
                    resetHeaderList();
                    getBrands();
                }
            }
        });
        EditTextClearWatcher.getInstance().clearEditTextWithButton(et_search_entity, txt_entity_search_clear, typeFace);
        tv_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared first so the refetch below sends an empty CONTAINS value.
                et_search_entity.setText("");
                imm.hideSoftInputFromWindow(et_search_entity.getWindowToken(), 0);
                et_search_entity.setFocusable(false);
                tv_search_back.setVisibility(View.GONE);
                // Brands are refetched only after a search ran; otherwise the list on screen is
                // kept.
                if (isSearchPerformed) {
                    isSearchPerformed = false;
                    brandHomeList = null;
                    resetHeaderList();
                    getBrands();
                }
            }
        });
    }

    /**
     * Empties the breadcrumb and rebinds the strip. The per-level caches are left as they are.
     */
    private void resetHeaderList() {
        selectionHeaders = new LinkedHashMap<>();
        displayHeaders = new ArrayList<>(selectionHeaders.values());
        displayHeaderKeys = new ArrayList<String>(selectionHeaders.keySet());
        treeSelectionAdapter = new ProductTreeHeaderAdapter(context, displayHeaders, typeFace);
        // Set the adapter
        treeSelectionList.setAdapter(treeSelectionAdapter);
        treeSelectionAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the offline store for ProductTree result attributes. If any are found, it loads
     * brands directly; otherwise it requests the definitions, and attributesListener, told to
     * expect brand, saves them and calls getBrands.
     */
    private void showBrands() {
        entityName = "ProductTree";
        OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
        String res = offlineDataHelper.getEntityFromDB(ProductTreeViewActivity.this, entityName);
        Gson gson = new Gson();
        brandResultAttr = gson.fromJson(res, new TypeToken<ResultAttribute[]>() {
        }.getType());
        if (brandResultAttr != null && brandResultAttr.length > 0) {
            getBrands();
        } else {
            resultAttributesToListen = "brand";
            Attributes attributes = new Attributes(attributesListener);
            Bundle bundle = new Bundle();
            bundle.putString("entityName", entityName);
            attributes.getAttributes(ProductTreeViewActivity.this, bundle);
        }
    }

    /**
     * Shows the brand level from brandHomeList when it holds rows, or otherwise by posting a
     * level-01 search. Unlike the deeper levels it never calls updateProductSkuDetail, because no
     * choice comes before brands.
     */
    private void getBrands() {
        entityName = "ProductTree";
        // A non-empty cached list is rebound without a request; an empty array is treated like
        // null and fetched again.
        if (brandHomeList != null && (brandHomeList == null || brandHomeList.length > 0)) {
            selectedPosition = -1;
            listView.setTag("brandListView");
            adapter = new ProductTreeListAdapter(context, brandHomeList, typeFace, listView);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        } else {
            // Clearing the shared bundle drops the previous request's keys before URL and
            // postString are set below.
            bundle.clear();
            try {
                JSONObject postData = new JSONObject();
                JSONArray attributeArray = new JSONArray();
                JSONObject attr = new JSONObject();
                // The first filter carries the search box text as a CONTAINS match with no
                // attribute name. The second requires master_Level01Code with condition HV.
                attr.put("value", et_search_entity.getText().toString());
                attr.put("condition", "CONTAINS");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level01Code");
                attr.put("condition", "HV");
                attributeArray.put(attr);
                // Result columns are the level's Id, Code, Name and Field. Rows are grouped by the
                // level code with groupLimit 1 and sorted by name ascending, in one page of up to
                // 1000.
                JSONObject resultDefn = new JSONObject();
                JSONArray resultAttrArray = new JSONArray();
                JSONObject result_attr = new JSONObject();
                result_attr.put("name", "master_Level01Id");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level01Code");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level01Name");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level01Field");
                resultAttrArray.put(result_attr);
                resultDefn.put("attributes", resultAttrArray);
                postData.put("entityName", entityName);
                postData.put("pageIndex", pageIndex);
                postData.put("pageSize", 1000);
                postData.put("attributes", attributeArray);
                postData.put("resultDefn", resultDefn);
                attributeArray = new JSONArray();
                attr = new JSONObject();
                attr.put("name", "master_Level01Code");
                attributeArray.put(attr);
                JSONArray sortArray = new JSONArray();
                JSONObject sortItem = new JSONObject();
                sortItem.put("name", "master_Level01Name");
                sortItem.put("order", "asc");
                sortArray.put(sortItem);
                postData.put("groupByAttributes", attributeArray);
                postData.put("sortAttributes", sortArray);
                postData.put("checkMaxRecords", "N");
                postData.put("skipPageSize", "Y");
                postData.put("skipRecordCountQuery", "Y");
                postData.put("groupLimit", 1);
                String res = postData.toString();
                bundle.putString("URL", "/generic/searchResults");
                bundle.putString("postString", res);
                // The callback runs when the post finishes; it converts the items, applies the
                // optional narrowing and binds the brand list.
                GenericPostDataAsyncTaskPost genericPostDataAsyncTaskPost = new GenericPostDataAsyncTaskPost(ProductTreeViewActivity.this, bundle, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse result) {
                        try {
                            // A null result or meta ends the callback quietly and leaves the
                            // previous list on screen.
                            if (result == null || result.getMeta() == null)
                                return;
                            Gson gson = new Gson();
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (result.getItems() != null) {
                                    selectedPosition = -1;
                                    // Items are round-tripped through JSON to turn the generic
                                    // list into HomeList rows.
                                    String res = gson.toJson(result.getItems());
                                    brandHomeList = gson.fromJson(res, HomeList[].class);
                                    // When the launching intent named a code, the list is cut to
                                    // the first row with an attribute named code (any case) whose
                                    // value equals it, ignoring case. For the value x1, a row
                                    // whose Code is X1 is kept alone; with no match, the full list
                                    // stays.
                                    if (conditionalDisplayTreeValue != null && !conditionalDisplayTreeValue.trim().isEmpty()) {
                                        if (brandHomeList.length > 0) {
                                            boolean isFound = false;
                                            for (int i = 0; i < brandHomeList.length; i++) {
                                                if (brandHomeList[i] != null && brandHomeList[i].getAttributes() != null) {
                                                    for (int j = 0; j < brandHomeList[i].getAttributes().length; j++) {
                                                        if (brandHomeList[i].getAttributes()[j] != null && brandHomeList[i].getAttributes()[j].getName() != null &&
                                                                brandHomeList[i].getAttributes()[j].getValue() != null && !brandHomeList[i].getAttributes()[j].getValue().trim().isEmpty() &&
                                                                brandHomeList[i].getAttributes()[j].getName().equalsIgnoreCase("code") && brandHomeList[i].getAttributes()[j].getValue().equalsIgnoreCase(conditionalDisplayTreeValue)) {
                                                            HomeList[] arr = new HomeList[1];
                                                            arr[0] = brandHomeList[i];
                                                            brandHomeList = arr;
                                                            isFound = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // After brandHomeList is replaced by the one-row
                                                // array, isFound ends the outer loop so it does not
                                                // keep indexing the replaced array.
                                                if (isFound) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The tag must match the onItemClick case. selectedPosition
                                    // was reset above, so submit ignores taps made on the previous
                                    // list.
                                    listView.setTag("brandListView");
                                    adapter = new ProductTreeListAdapter(context, brandHomeList, typeFace, listView);
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                // A failed status shows the server's app messages in a dialog; the
                                // list already shown stays.
                                handleFailureData(gson.toJson(result.getMeta()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {

                    }
                });
                genericPostDataAsyncTaskPost.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the default title and home button with a custom view holding the heading, the
     * record label and a cross button that closes without setting a result.
     */
    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_so_edit_layout, null);
        textrecordid = (TextView) view.findViewById(R.id.txtrecordid);
        txtheader = (TextView) view.findViewById(R.id.txtheading);
        text_cross_Image = (TextView) view.findViewById(R.id.text_cross_Image);
        text_cross_Image.setTypeface(typeFace);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // Branding colors are applied to each part of the custom view as well as to the toolbar
        // styled in onCreate.
        CXBranding.getInstance().setActionBarTitleColor(context, txtheader);
        CXBranding.getInstance().setActionBarBackArrowColor(context, text_cross_Image);
        CXBranding.getInstance().setActionBarTitleColor(context, textrecordid);
        CXBranding.getInstance().setActionBarColor(context, view);
        textrecordid.setText("Product Tree");
        // Weight 0 keeps the label from taking a share of the row's spare width.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                textrecordid.getLayoutParams();
        lp.weight = 0;
        textrecordid.setLayoutParams(lp);
        text_cross_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds the pending headerKey/headerValue pair unless a breadcrumb tap caused this redisplay,
     * then clears the flag and rebuilds the snapshots and strip. It is called only after a
     * category, model or attribute list is bound, so a choice appears once the next level is on
     * screen. A repeated key keeps its first place in the LinkedHashMap and only takes the new
     * value.
     */
    private void updateProductSkuDetail() {
        if (!treeHeaderSelected) {
            selectionHeaders.put(headerKey, headerValue);
        }
        treeHeaderSelected = false;
        displayHeaders = new ArrayList<>(selectionHeaders.values());
        displayHeaderKeys = new ArrayList<String>(selectionHeaders.keySet());
        treeSelectionAdapter = new ProductTreeHeaderAdapter(context, displayHeaders, typeFace);
        // Set the adapter
        treeSelectionList.setAdapter(treeSelectionAdapter);
        treeSelectionAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a row tap by the list's tag. It records the row as the pending header and the
     * current code, then drills to the next level, or, when the row's index 3 attribute is Model
     * or Category, opens product details or category info instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String tag = (String) listView.getTag();
        // Saved before dispatch so submit can append this row if no newer list replaces it.
        selectedPosition = position;
        switch (tag) {
            case "brandListView":
                // Brand rows need at least two attributes: index 1 becomes both the category
                // filter and the shown header, and index 0 becomes the header key.
                if (brandHomeList != null && brandHomeList.length > 0 &&
                        brandHomeList[position].getAttributes() != null && brandHomeList[position].getAttributes().length > 1) {
                    selectedBrand = brandHomeList[position].getAttributes()[1].getValue();
                    headerKey = brandHomeList[position].getAttributes()[0].getValue();
                    headerValue = brandHomeList[position].getAttributes()[1].getValue();
                    adapter.notifyDataSetChanged();
                    getCategories();
                }
                break;
            case "categoryListView":
                // The bound category list is the cache entry for selectedBrand, so position
                // indexes that array directly.
                if (categoryHomeListMap.get(selectedBrand) != null && categoryHomeListMap.get(selectedBrand).length > 0 &&
                        categoryHomeListMap.get(selectedBrand)[position].getAttributes() != null && categoryHomeListMap.get(selectedBrand)[position].getAttributes().length > 1) {
                    selectedCategory = categoryHomeListMap.get(selectedBrand)[position].getAttributes()[1].getValue();
                    headerKey = categoryHomeListMap.get(selectedBrand)[position].getAttributes()[0].getValue();
                    headerValue = categoryHomeListMap.get(selectedBrand)[position].getAttributes()[1].getValue();
                    adapter.notifyDataSetChanged();
                    // This applies only when the clicked row view is a TextView. A Model or
                    // Category marker opens another screen, and because no new list is bound, the
                    // pending header is not added.
                    if (view instanceof TextView &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[0].getValue() != null &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[3].getValue() != null &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[3].getValue().equalsIgnoreCase("Model")) {
                        retrieveProductDetails(categoryHomeListMap.get(selectedBrand)[position].getAttributes()[0].getValue());
                    } else if (view instanceof TextView &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[0].getValue() != null &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[3].getValue() != null &&
                            categoryHomeListMap.get(selectedBrand)[position].getAttributes()[3].getValue().equalsIgnoreCase("Category")) {
                        launchCategoryInfo(categoryHomeListMap.get(selectedBrand)[position].getAttributes()[0].getValue());
                    } else {
                        // A plain row loads the models of the chosen category and brand.
                        getModels();
                    }
                }
                break;
            case "modelListView":
                // Model rows need more than two attributes. Index 1 becomes selectedProdAttrId,
                // the level-03 filter and the cache key of the attribute level.
                if (modelHomeListMap.get(selectedCategory) != null && modelHomeListMap.get(selectedCategory).length > 0 &&
                        modelHomeListMap.get(selectedCategory)[position].getAttributes() != null && modelHomeListMap.get(selectedCategory)[position].getAttributes().length > 2) {
                    selectedProdAttrId = modelHomeListMap.get(selectedCategory)[position].getAttributes()[1].getValue();
                    isSubProductAttr = false;
                    headerKey = modelHomeListMap.get(selectedCategory)[position].getAttributes()[0].getValue();
                    headerValue = modelHomeListMap.get(selectedCategory)[position].getAttributes()[1].getValue();
                    adapter.notifyDataSetChanged();
                    if (view instanceof TextView &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[0].getValue() != null &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[3].getValue() != null &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[3].getValue().equalsIgnoreCase("Model")) {
                        retrieveProductDetails(modelHomeListMap.get(selectedCategory)[position].getAttributes()[0].getValue());
                    } else if (view instanceof TextView &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[0].getValue() != null &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[3].getValue() != null &&
                            modelHomeListMap.get(selectedCategory)[position].getAttributes()[3].getValue().equalsIgnoreCase("Category")) {
                        launchCategoryInfo(modelHomeListMap.get(selectedCategory)[position].getAttributes()[0].getValue());
                    } else {
                        getProdAttributes();
                    }
                }
                break;
            case "prodAttrListView":
                // At the last level, the attribute adapter supplies the pair: the description as
                // header key and the ID as shown value. There is no deeper level, so a plain row
                // only stays selected for submit.
                if (productAttributesHomeListMap.get(selectedProdAttrId) != null && productAttributesHomeListMap.get(selectedProdAttrId).length > 0 &&
                        productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes() != null) {
                    selectedProd = treeViewAttributeAdapter.getAttributeID(position);
                    headerKey = treeViewAttributeAdapter.getAttributeDesc(position);
                    headerValue = treeViewAttributeAdapter.getAttributeID(position);
                    isSubProductAttr = true;
                    treeViewAttributeAdapter.notifyDataSetChanged();
                    if (view instanceof TextView && productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[0].getValue() != null &&
                            productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[3].getValue() != null && productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[3].getValue().equalsIgnoreCase("Model")) {
                        retrieveProductDetails(productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[0].getValue());
                    } else if (view instanceof TextView && productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[0].getValue() != null &&
                            productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[3].getValue() != null && productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[3].getValue().equalsIgnoreCase("Category")) {
                        launchCategoryInfo(productAttributesHomeListMap.get(selectedProdAttrId)[position].getAttributes()[0].getValue());
                    }
                }
                break;
        }
    }

    /**
     * Sets the entity name and shows the attribute level; getModels and getCategories follow the
     * same pattern.
     */
    private void getProdAttributes() {
        entityName = "ProductTree";
        showProductAttributes();
    }

    /**
     * Shows the fourth level for selectedProdAttrId from its cache entry when that entry is
     * non-empty. Otherwise it posts a level-04 search filtered by the three codes above it; either
     * way the pending header is added once the list is bound.
     */
    private void showProductAttributes() {
        if (productAttributesHomeListMap.get(selectedProdAttrId) != null && (productAttributesHomeListMap.get(selectedProdAttrId) == null ||
                productAttributesHomeListMap.get(selectedProdAttrId).length > 0)) {
            selectedPosition = -1;
            listView.setTag("prodAttrListView");
            treeViewAttributeAdapter = new TreeViewAttributeAdapter(context, productAttributesHomeListMap.get(selectedProdAttrId), typeFace, listView);
            listView.setAdapter(treeViewAttributeAdapter);
            treeViewAttributeAdapter.notifyDataSetChanged();
            updateProductSkuDetail();
        } else {
            bundle.clear();
            try {
                JSONObject postData = new JSONObject();
                JSONArray attributeArray = new JSONArray();
                JSONObject attr = new JSONObject();
                // Filters are the search text as CONTAINS, master_Level04Code with HV, and EQ on
                // the level 03, 02 and 01 codes from the current selections.
                attr.put("value", et_search_entity.getText().toString());
                attr.put("condition", "CONTAINS");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level04Code");
                attr.put("condition", "HV");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level03Code");
                attr.put("condition", "EQ");
                attr.put("value", "" + selectedProdAttrId);
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level02Code");
                attr.put("condition", "EQ");
                attr.put("value", "" + selectedCategory);
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level01Code");
                attr.put("condition", "EQ");
                attr.put("value", "" + selectedBrand);
                attributeArray.put(attr);
                JSONObject resultDefn = new JSONObject();
                JSONArray resultAttrArray = new JSONArray();
                entityName = "ProductTree";
                JSONObject result_attr = new JSONObject();
                result_attr.put("name", "master_Level04Id");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level04Code");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level04Name");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level04Field");
                resultAttrArray.put(result_attr);
                resultDefn.put("attributes", resultAttrArray);
                postData.put("entityName", entityName);
                postData.put("pageIndex", pageIndex);
                postData.put("pageSize", 1000);
                postData.put("attributes", attributeArray);
                postData.put("resultDefn", resultDefn);
                attributeArray = new JSONArray();
                attr = new JSONObject();
                attr.put("name", "master_Level04Code");
                attributeArray.put(attr);
                JSONArray sortArray = new JSONArray();
                JSONObject sortItem = new JSONObject();
                sortItem.put("name", "master_Level04Name");
                sortItem.put("order", "asc");
                sortArray.put(sortItem);
                postData.put("groupByAttributes", attributeArray);
                postData.put("sortAttributes", sortArray);
                postData.put("checkMaxRecords", "N");
                postData.put("skipPageSize", "Y");
                postData.put("skipRecordCountQuery", "Y");
                postData.put("groupLimit", 1);
                String res = postData.toString();
                bundle.putString("URL", "/generic/searchResults");
                bundle.putString("postString", res);
                GenericPostDataAsyncTaskPost genericPostDataAsyncTaskPost = new GenericPostDataAsyncTaskPost(ProductTreeViewActivity.this, bundle, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse result) {
                        try {
                            if (result == null || result.getMeta() == null)
                                return;
                            Gson gson = new Gson();
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // Unlike the other levels, the response must also pass
                                // checkForNulls. If no row carries a non-null attribute_CodeName
                                // or attribute_Value, nothing is cached, bound or added to the
                                // breadcrumb.
                                if (result.getItems() != null && checkForNulls(result.getItems())) {
                                    selectedPosition = -1;
                                    String res = gson.toJson(result.getItems());
                                    HomeList[] homeList = gson.fromJson(res, HomeList[].class);
                                    // Cached under the model code so a breadcrumb tap at position
                                    // 3 can redraw without a request.
                                    productAttributesHomeListMap.put(selectedProdAttrId, homeList);
                                    listView.setTag("prodAttrListView");
                                    treeViewAttributeAdapter = new TreeViewAttributeAdapter(context, productAttributesHomeListMap.get(selectedProdAttrId), typeFace, listView);
                                    listView.setAdapter(treeViewAttributeAdapter);
                                    treeViewAttributeAdapter.notifyDataSetChanged();
                                    updateProductSkuDetail();
                                }
                            } else {
                                handleFailureData(gson.toJson(result.getMeta()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {

                    }
                });
                genericPostDataAsyncTaskPost.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as any row has an attribute named attribute_CodeName or
     * attribute_Value, in any case, with a non-null value; a null or empty list returns false. For
     * rows [{attribute_Value: null}, {attribute_CodeName: A}], it returns true at the second row.
     */
    private boolean checkForNulls(List items) {

        HomeList[] homeList = gson.fromJson(gson.toJson(items), HomeList[].class);
        if (homeList != null && homeList.length > 0) {
            for (int i = 0; i < homeList.length; i++) {
                for (com.selvimex.domain.home.Attributes attributes : homeList[i].getAttributes()) {
                    if (attributes.getName() != null && (attributes.getName().equalsIgnoreCase("attribute_CodeName") || attributes.getName().equalsIgnoreCase("attribute_Value"))) {
                        if (attributes.getValue() != null) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;

    }

    private void getModels() {
        entityName = "ProductTree";
        showModels();
    }

    /**
     * Shows the third level for selectedCategory from its cache entry, or posts a level-03 search
     * filtered by the chosen category and brand codes, then caches the rows under selectedCategory
     * and binds them.
     */
    private void showModels() {
        if (modelHomeListMap.get(selectedCategory) != null && (modelHomeListMap.get(selectedCategory) == null || modelHomeListMap.get(selectedCategory).length > 0)) {
            selectedPosition = -1;
            listView.setTag("modelListView");
            adapter = new ProductTreeListAdapter(context, modelHomeListMap.get(selectedCategory), typeFace, listView);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            updateProductSkuDetail();
        } else {
            bundle.clear();
            try {
                JSONObject postData = new JSONObject();
                JSONArray attributeArray = new JSONArray();
                JSONObject attr = new JSONObject();
                attr.put("value", et_search_entity.getText().toString());
                attr.put("condition", "CONTAINS");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level03Code");
                attr.put("condition", "HV");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level02Code");
                // Category and brand codes are matched exactly with EQ, so models belong only to
                // the chosen branch.
                attr.put("value", selectedCategory);
                attr.put("condition", "EQ");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level01Code");
                attr.put("value", selectedBrand);
                attr.put("condition", "EQ");
                attributeArray.put(attr);
                JSONObject resultDefn = new JSONObject();
                JSONArray resultAttrArray = new JSONArray();
                entityName = "ProductTree";
                JSONObject result_attr = new JSONObject();
                result_attr.put("name", "master_Level03Id");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level03Code");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level03Name");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level03Field");
                resultAttrArray.put(result_attr);
                resultDefn.put("attributes", resultAttrArray);
                postData.put("entityName", entityName);
                postData.put("pageIndex", pageIndex);
                postData.put("pageSize", 1000);
                postData.put("attributes", attributeArray);
                postData.put("resultDefn", resultDefn);
                attributeArray = new JSONArray();
                attr = new JSONObject();
                attr.put("name", "master_Level03Code");
                attributeArray.put(attr);
                JSONArray sortArray = new JSONArray();
                JSONObject sortItem = new JSONObject();
                sortItem.put("name", "master_Level03Name");
                sortItem.put("order", "asc");
                sortArray.put(sortItem);
                postData.put("groupByAttributes", attributeArray);
                postData.put("sortAttributes", sortArray);
                postData.put("checkMaxRecords", "N");
                postData.put("skipPageSize", "Y");
                postData.put("skipRecordCountQuery", "Y");
                postData.put("groupLimit", 1);
                String res = postData.toString();
                bundle.putString("URL", "/generic/searchResults");
                bundle.putString("postString", res);
                GenericPostDataAsyncTaskPost genericPostDataAsyncTaskPost = new GenericPostDataAsyncTaskPost(ProductTreeViewActivity.this, bundle, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse result) {
                        try {
                            if (result == null || result.getMeta() == null)
                                return;
                            Gson gson = new Gson();
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (result.getItems() != null) {
                                    selectedPosition = -1;
                                    String res = gson.toJson(result.getItems());
                                    modelHomeList = gson.fromJson(res, HomeList[].class);
                                    // Kept both in modelHomeList and in the cache; onItemClick
                                    // reads only the cache entry.
                                    modelHomeListMap.put(selectedCategory, modelHomeList);
                                    listView.setTag("modelListView");
                                    adapter = new ProductTreeListAdapter(context, modelHomeListMap.get(selectedCategory), typeFace, listView);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    updateProductSkuDetail();
                                }
                            } else {
                                handleFailureData(gson.toJson(result.getMeta()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {

                    }
                });
                genericPostDataAsyncTaskPost.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void getCategories() {
        entityName = "ProductTree";
        showCategories();
    }

    /**
     * Shows the second level for selectedBrand from its cache entry, or posts a level-02 search
     * filtered by the brand code and the search text, then caches and binds the result.
     */
    private void showCategories() {
        if (categoryHomeListMap.get(selectedBrand) != null && (categoryHomeListMap.get(selectedBrand) == null || categoryHomeListMap.get(selectedBrand).length > 0)) {
            selectedPosition = -1;
            listView.setTag("categoryListView");
            adapter = new ProductTreeListAdapter(context, categoryHomeListMap.get(selectedBrand), typeFace, listView);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            updateProductSkuDetail();
        } else {
            bundle.clear();
            try {
                JSONObject postData = new JSONObject();
                JSONArray attributeArray = new JSONArray();
                JSONObject attr = new JSONObject();
                attr.put("value", et_search_entity.getText().toString());
                attr.put("condition", "CONTAINS");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level02Code");
                attr.put("condition", "HV");
                attributeArray.put(attr);
                attr = new JSONObject();
                attr.put("name", "master_Level01Code");
                // Only the brand code and the search text filter categories.
                attr.put("value", selectedBrand);
                attr.put("condition", "EQ");
                attributeArray.put(attr);
                JSONObject resultDefn = new JSONObject();
                JSONArray resultAttrArray = new JSONArray();
                entityName = "ProductTree";
                JSONObject result_attr = new JSONObject();
                result_attr.put("name", "master_Level02Id");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level02Code");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level02Name");
                resultAttrArray.put(result_attr);
                result_attr = new JSONObject();
                result_attr.put("name", "master_Level02Field");
                resultAttrArray.put(result_attr);
                resultDefn.put("attributes", resultAttrArray);
                JSONArray keyValueArray = new JSONArray();
                JSONObject keyValueArrayKeyValue = new JSONObject();
                keyValueArrayKeyValue.put("key", "FILTERBRAND");
                keyValueArrayKeyValue.put("value", selectedBrand);
                keyValueArray.put(keyValueArrayKeyValue);
                postData.put("entityName", entityName);
                postData.put("pageIndex", pageIndex);
                postData.put("pageSize", 1000);
                postData.put("attributes", attributeArray);
                postData.put("resultDefn", resultDefn);
                attributeArray = new JSONArray();
                attr = new JSONObject();
                attr.put("name", "master_Level02Code");
                attributeArray.put(attr);
                JSONArray sortArray = new JSONArray();
                JSONObject sortItem = new JSONObject();
                sortItem.put("name", "master_Level02Name");
                sortItem.put("order", "asc");
                sortArray.put(sortItem);
                postData.put("groupByAttributes", attributeArray);
                postData.put("sortAttributes", sortArray);
                postData.put("checkMaxRecords", "N");
                postData.put("skipPageSize", "Y");
                postData.put("skipRecordCountQuery", "Y");
                postData.put("groupLimit", 1);
                String res = postData.toString();
                bundle.putString("URL", "/generic/searchResults");
                bundle.putString("postString", res);
                GenericPostDataAsyncTaskPost genericPostDataAsyncTaskPost = new GenericPostDataAsyncTaskPost(ProductTreeViewActivity.this, bundle, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse result) {
                        try {
                            if (result == null || result.getMeta() == null)
                                return;
                            Gson gson = new Gson();
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (result.getItems() != null) {
                                    selectedPosition = -1;
                                    String res = gson.toJson(result.getItems());
                                    categoryHomeList = gson.fromJson(res, HomeList[].class);
                                    // Cached under the brand code so the header tap at position 1
                                    // can redraw without a request.
                                    categoryHomeListMap.put(selectedBrand, categoryHomeList);
                                    listView.setTag("categoryListView");
                                    adapter = new ProductTreeListAdapter(context, categoryHomeListMap.get(selectedBrand), typeFace, listView);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    updateProductSkuDetail();
                                }
                            } else {
                                handleFailureData(gson.toJson(result.getMeta()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {

                    }
                });
                genericPostDataAsyncTaskPost.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the server meta and shows each app message's short description, one per line, in a
     * single info dialog; for messages A and B, the text is A\nB\n. Malformed JSON is only logged,
     * and other exceptions reach the caller's catch.
     */
    private void handleFailureData(String meta) {
        try {
            Gson gson = new Gson();
            Meta metaJson = gson.fromJson(meta, Meta.class);
            String appMessages = "";
            for (int i = 0; i < metaJson.getAppMessages().size(); i++) {
                appMessages += ((AppMessage) metaJson.getAppMessages().get(i)).getShortDesc() + "\n";
            }
            if (metaJson != null && metaJson.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog(ProductTreeViewActivity.this, null, getString(R.string.MSG_INFO), appMessages, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the result attribute definitions requested by showBrands. On success, it saves them
     * to the offline store under entityName and reruns the level named by
     * resultAttributesToListen.
     */
    AttributesListener attributesListener = new AttributesListener() {
        @Override
        public void onAttributesTaskStarted() {

        }

        @Override
        public void onAttributesTaskCompleted(MizeResponse result) {
            if (result == null || result.getItems() == null)
                return;
            // The generic items are re-read as SavedSearchDetailItem rows through a JSON round
            // trip.
            String json = new Gson().toJson(result.getItems());
            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                Gson gson = new Gson();
                SavedSearchDetailItem[] savedsearchdetailsitems = gson.fromJson(json, SavedSearchDetailItem[].class);
                // Only the first item is used: its search entity definition's result attributes
                // are preferred, and the item's own result attributes are the fallback.
                SearchEntityDefn searchEntityDefn = savedsearchdetailsitems[0].getSearchEntityDefn();
                if (searchEntityDefn != null && searchEntityDefn.getResultAttributes() != null) {
                    if (searchEntityDefn.getResultAttributes() != null) {
                        OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                        offlineDataHelper.saveOrUpdateEntityToDB(context, entityName, new Gson().toJson(searchEntityDefn.getResultAttributes()));
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("brand")) {
                        brandResultAttr = searchEntityDefn.getResultAttributes();
                        getBrands();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("category")) {
                        categoryResultAttr = searchEntityDefn.getResultAttributes();
                        showCategories();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("model")) {
                        modelResultAttr = searchEntityDefn.getResultAttributes();
                        showModels();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("prodAttributes")) {
                        prodAttributeResultAttr = searchEntityDefn.getResultAttributes();
                        showProductAttributes();
                    }
                } else if (savedsearchdetailsitems[0] != null &&
                        savedsearchdetailsitems[0].getResultAttributes() != null &&
                        savedsearchdetailsitems[0].getResultAttributes().length > 0) {
                    if (savedsearchdetailsitems[0].getResultAttributes() != null) {
                        OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                        offlineDataHelper.saveOrUpdateEntityToDB(context, entityName, new Gson().toJson(savedsearchdetailsitems[0].getResultAttributes()));
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("brand")) {
                        brandResultAttr = savedsearchdetailsitems[0].getResultAttributes();
                        getBrands();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("category")) {
                        categoryResultAttr = savedsearchdetailsitems[0].getResultAttributes();
                        showCategories();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("model")) {
                        modelResultAttr = savedsearchdetailsitems[0].getResultAttributes();
                        showModels();
                    }
                    if (resultAttributesToListen.equalsIgnoreCase("prodAttributes")) {
                        prodAttributeResultAttr = savedsearchdetailsitems[0].getResultAttributes();
                        showProductAttributes();
                    }
                }

            } else {
                // On a failed status, the brand or category definitions are cleared and nothing is
                // redisplayed.
                if (resultAttributesToListen.equalsIgnoreCase("brand")) {
                    brandResultAttr = null;
                }
                if (resultAttributesToListen.equalsIgnoreCase("category")) {
                    categoryResultAttr = null;
                }
            }
        }
    };

    /**
     * Sends a GET to /product with the row's index 0 value as id. It then opens the screen named
     * by the ACTIVITY_PRODUCT_DETAILS intent property, with the first returned item as JSON_STRING
     * and isFromSO true.
     */
    private void retrieveProductDetails(String prodId) {

        AsyncTaskListener asynTaskListener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    try {
                        String str = new Gson().toJson(response.getItems());
                        if (str != null) {
                            // Items are serialized and reparsed as a JSONArray so the first object
                            // can be passed on as a string; an empty array opens nothing.
                            JSONArray jsonArray = new JSONArray(str);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                if (jsonObject != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("JSON_STRING", jsonObject.toString());
                                    bundle.putBoolean("isFromSO", true);
                                    String intentName = Utils.getInstance().getIntentProperty(ProductTreeViewActivity.this, "ACTIVITY_PRODUCT_DETAILS");
                                    Intent intent = new Intent(intentName);
                                    // setPackage keeps the intent, whose action is read from
                                    // properties, inside this app.
                                    intent.setPackage(ProductTreeViewActivity.this.getPackageName());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Map<String, String> multiparts = new HashMap<String, String>();
        multiparts.put("id", prodId);

        Bundle bundle = new Bundle();
        bundle.putString("URL", "/product");
        bundle.putString("REQUEST_TYPE", "GET");
        GenericAsyncTask asynTask = new GenericAsyncTask(ProductTreeViewActivity.this, bundle, multiparts, asynTaskListener, false);
        // Runs on AsyncTaskManager.THREAD_POOL, whereas launchCategoryInfo uses plain execute().
        asynTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

    }

    /**
     * Requests category info from the productCategoryInfo URL in
     * channelconnect_services.properties and opens the screen named by
     * ACTIVITY_PRODUCTCATEGORYINFO, passing the first item as responseString.
     */
    private void launchCategoryInfo(String prodId) {

        AsyncTaskListener asynTaskListener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("responseString", new Gson().toJson(response.getItems().get(0)));
                        bundle.putBoolean("isNotFromCategoryInformation", true);
                        String intentName = Utils.getInstance().getIntentProperty(ProductTreeViewActivity.this, "ACTIVITY_PRODUCTCATEGORYINFO");
                        Intent intent = new Intent(intentName);
                        intent.setPackage(ProductTreeViewActivity.this.getPackageName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When there are no items but the server sent messages, a generic no-results
                    // dialog is shown instead of those messages; with no messages, nothing
                    // appears.
                    if (response != null && response.getMeta() != null && response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0)
                        CommonUtilities.getInstance().showDialog(ProductTreeViewActivity.this, null, getString(R.string.REGISTRATION_INFO), getString(R.string.STRING_NO_RESULTS_FOUND), getString(R.string.REGISTRATION_OK));

                }

            }
        };
        Bundle bundle = new Bundle();
        try {
            String url = CommonUtilities.getInstance().getServiceProperties(ProductTreeViewActivity.this, "channelconnect_services.properties").getProperty("productCategoryInfo");
            bundle.putString("URL", url);
            bundle.putString("REQUEST_TYPE", "GET");
            Map<String, String> multiparts = new HashMap<String, String>();

            // A blank id is left out of the request rather than sent empty.
            if (prodId != null && !prodId.trim().isEmpty())
                multiparts.put("id", prodId.trim());
            GenericAsyncTask asynTask = new GenericAsyncTask(ProductTreeViewActivity.this, bundle, multiparts, asynTaskListener, false);
            asynTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
