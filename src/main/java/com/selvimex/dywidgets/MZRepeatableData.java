/*
 * Shows one repeatable list from the domain model as a column of summary rows, plus an "add" row.
 * The constructor only stores its inputs and prepares the font, inflater and attribute map.
 * getView() builds the "add" row, reads the configuration keys from the attributes and then calls
 * showItems(). showItems() turns each element of the JSON array under repeatMapModalKey into a row
 * with a number, a title, a summary and an error badge. Add, edit and summary clicks go to the
 * hosting activity's performButtonClick as tagged views. Delete writes the shortened array back
 * into the activity's domain JSON, reloads domUtils and rebuilds the rows.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a summary row for each item of a repeatable list in the domain model, with
 * add, edit and delete actions.
 *
 * The summary text of a row is built from the comma separated "summaryValues" model keys;
 * the word "index" in a key is replaced with the row's index.
 */
public class MZRepeatableData extends MZDynamicView {
    /**
     * Container for the item rows; showItems() clears it and refills it each time it runs.
     */
    private LinearLayout itemsLayout;
    MZMetaField fieldObj;
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    private LayoutInflater mzInfalter;
    /**
     * Icon font loaded once from assets in the constructor and applied to the add, edit and delete
     * icon views.
     */
    private final Typeface typeface;

    private final ArrayList<MZMetaAttrs> attrArr;
    /**
     * Lookup map built from attrArr; getView() reads the four configuration keys from it.
     */
    private final Map<String, MZMetaAttrs> currFieldAttrMap;
    private String displayModalKey;
    private String repeatMapModalKey;
    private String summaryLables,summaryValues;
    private int indexId;
    private TextView addItem;
    private TextView addItemIcon;
    private LinearLayout addItemsLayout;
    /**
     * Array read by the latest showItems() run; delete handlers remove from this same instance
     * before writing it back.
     */
    private JSONArray itemsArray;

    /**
     * Needs an activity that is also an MZBaseDyActivity and an MZActivity_Edit_SO, since later
     * code casts mzContext to both.
     */
    public MZRepeatableData(AppCompatActivity dyContext, MZMetaField field, MZDomainUtils utility) {
        mzContext = dyContext;
        fieldObj = field;
        domUtils = utility;
        this.typeface = Typeface.createFromAsset(mzContext.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        mzInfalter = (LayoutInflater) dyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currFieldAttrMap = MZDomainUtils.getAttrMapFromList(attrArr);

    }

    @Override
    public View getView(int id) throws UIException {
        indexId = id; // offset added to the id of every item view
        View view = mzInfalter.inflate(R.layout.mzrepeatable_data_layout, null);
        itemsLayout = view.findViewById(R.id.repeatableItemsLayout);
        addItem = view.findViewById(R.id.addItem);
        addItemIcon = view.findViewById(R.id.addItemIcon);
        addItemsLayout = view.findViewById(R.id.addItemsLayout);
        addItemIcon.setTypeface(this.typeface);
        // The optional "color" attribute tints both the add text and its icon; Color.parseColor
        // throws IllegalArgumentException on a value it cannot parse.
        if (MZDomainUtils.getValueFrmAttrs("color", fieldObj.getAttrs()) != null) {
            String color = MZDomainUtils.getValueFrmAttrs("color", fieldObj.getAttrs());
            addItem.setTextColor(Color.parseColor(color));
            addItemIcon.setTextColor(Color.parseColor(color));
        }

        // Label choice: code and intl give the localized string for code, with intl's first
        // display value as fallback; intl alone gives that display value; code alone falls back to
        // the code itself; with neither, the layout's own text stays.
        if (fieldObj.getLabel().getIntl() != null && fieldObj.getLabel().getCode() != null) {
            addItem.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0)));

        } else if (fieldObj.getLabel().getIntl() != null) {
            if(fieldObj.getLabel().getCode() == null){
                addItem.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0));
            }

        } else if (fieldObj.getLabel().getCode() != null) {
            addItem.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),fieldObj.getLabel().getCode()));
        }
        repeatMapModalKey = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "repeatMapModalKey");
        displayModalKey = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "displayModalKey");
        summaryLables = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "summaryLabels");
        summaryValues = MZDomainUtils.getValueFromAttrMap(currFieldAttrMap, "summaryValues");

        showItems();
        // In view mode the whole add row is hidden, so no item can be added.
        if(((MZBaseDyActivity)mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT){
            addItemsLayout.setVisibility(View.GONE);
        }

        // The add click tags the view with the action key under R.id.mzbtn and with the field as
        // its plain tag; unlike row clicks, it sets no item index.
        addItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String actionKey = MZDomainUtils.getValueFrmAttrs("actionModalKey",fieldObj.getAttrs());
                        v.setTag( R.id.mzbtn,actionKey);
                        v.setTag( fieldObj);
                        ((MZActivity_Edit_SO)mzContext).performButtonClick(v);
                    }
                }
        );
        // The icon only forwards to addItem, so both share one handler.
        addItemIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addItem.performClick();
                    }
                }
        );

        return view;
    }

    /**
     * Rebuilds every row from the current model; an exception anywhere ends the loop, keeping the
     * rows added so far.
     */
    private void showItems(){
        try{
            itemsLayout.removeAllViews();
            itemsArray = domUtils.getJSArrayValue(repeatMapModalKey);
            if(itemsArray != null && itemsArray.length() > 0){

                LinearLayout layout_item ;
                for(int i = 0 ; i < itemsArray.length(); i++){
                    // The result is discarded, but an element that is not a JSON object throws
                    // here and stops the rebuild.
                    itemsArray.getJSONObject(i);
                    layout_item = (LinearLayout) mzInfalter.inflate(R.layout.mzrepeatable_layout_item,null);
                    // Every row gets its layout id plus the offset passed to getView().
                    layout_item.setId(layout_item.getId() + indexId);
                    TextView item_title = layout_item.findViewById(R.id.item_title);
                    TextView item_number = layout_item.findViewById(R.id.itemNum);
                    TextView item_value_text = layout_item.findViewById(R.id.item_value_text);
                    TextView noOfErrorsTextView = layout_item.findViewById(R.id.noOfErrors);
                    TextView itemDelete = layout_item.findViewById(R.id.deleteBtn);
                    TextView editIcon = layout_item.findViewById(R.id.editBtn);
                    if(((MZBaseDyActivity)mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT){
                        itemDelete.setVisibility(View.GONE);
                    }
                    itemDelete.setTypeface(this.typeface);
                    editIcon.setTypeface(this.typeface);
                    // Numbering is one-based: index 0 shows "1".
                    item_number.setText( "" +(i+1) );
                    item_title.setText(MZDomainUtils.getValueFrmAttrs("title", attrArr ));
                    String [] summaryLablesArr = new String[0] ;
                    String [] summaryValuesArr = new String[0] ;
                    if(summaryLables != null && !summaryLables.isEmpty()){
                        summaryLablesArr =  summaryLables.split(",");
                    }
                    // Example: "list_index_name,list_index_qty" for i = 2 becomes the keys
                    // "list_2_name" and "list_2_qty".
                    if(summaryValues != null && !summaryValues.isEmpty()){
                        summaryValuesArr = summaryValues.split(",");
                    }
                    // The array is never null; when it is empty, the summary view keeps its layout
                    // text.
                    if(summaryValuesArr != null && summaryValuesArr.length > 0 ){
                        StringBuilder summaryStr = new StringBuilder("");
                        for(String modalKey: summaryValuesArr){
                            modalKey = modalKey.replace("index",i+"");
                            String modalKeyVal = domUtils.getValue(modalKey);
                            // Empty or missing values are skipped: values "A", "" and "B" give "A
                            // | B"; if none remain, "No Data" is shown.
                            if(modalKeyVal != null && !modalKeyVal.isEmpty()){
                                if(!summaryStr.toString().trim().isEmpty())
                                    summaryStr.append(" | ");
                                summaryStr.append(modalKeyVal);
                            }
                        }
                        if(summaryStr.toString().trim().isEmpty())
                            summaryStr.append("No Data");

                        item_value_text.setText(summaryStr.toString());
                    }
                    // The delete view's id carries the row index; its click handler reads it back
                    // to pick the element to remove.
                    itemDelete.setId(i);
                    final int finalI = i;

                    // Edit and summary clicks set the same tags as the add row, plus the row index
                    // under R.id.item_icon.
                    editIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String actionKey = MZDomainUtils.getValueFrmAttrs("actionModalKey",attrArr);
                            view.setTag(R.id.mzbtn,actionKey);
                            view.setTag(fieldObj);
                            view.setTag(R.id.item_icon,finalI);
                            ((MZActivity_Edit_SO)mzContext).performButtonClick(view);
                        }
                    });
                    item_value_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String actionKey = MZDomainUtils.getValueFrmAttrs("actionModalKey",attrArr);
                            view.setTag(R.id.mzbtn,actionKey);
                            view.setTag(fieldObj);
                            view.setTag(R.id.item_icon,finalI);
                            ((MZActivity_Edit_SO)mzContext).performButtonClick(view);
                        }
                    });

                    itemDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // removes the item from the model and rebuilds the list
                                itemsArray.remove(itemDelete.getId());
                                ((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(repeatMapModalKey, itemsArray.toString(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject ).toString();
                                // domUtils must be recreated from the new string before
                                // showItems(), or the rebuild would read the old array; the
                                // rebuild also renumbers the row indices.
                                domUtils =  MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
                                showItems();
                            }catch (JSONException je){
                                je.printStackTrace();
                            }
                        }
                    });
                    // number of error messages for the current index
                    int errorcount = getErrorCount(i);
                    // The badge appears only when at least one error key matches; otherwise the
                    // view keeps its layout visibility.
                    if(errorcount > 0){
                        noOfErrorsTextView.setVisibility(View.VISIBLE);
                        noOfErrorsTextView.setText(String.valueOf(errorcount));
                    }
                    Log.i("MZRepeatable", "errKey: " + errorcount);

                    itemsLayout.addView(layout_item);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: key "parts" and index 1 count "parts_1_qty" but not "parts_10_qty"; a null message
     * map gives 0.
     */
    private int getErrorCount(int index){

        int count = 0;
        Map<String, AppMessage> errorMsgs = ((MZBaseDyActivity) mzContext).getErrorMsgMap();
        if(errorMsgs != null){
            for(String key: ((MZBaseDyActivity) mzContext).getErrorMsgMap().keySet()){

                // Counts error keys that start with "<repeatMapModalKey>_<index>_", so index 1
                // does not also count "list_12_…".
                if(key.startsWith(repeatMapModalKey+"_"+index+"_")){
                    count++;
                }
            }
        }
        return count;
    }
}
