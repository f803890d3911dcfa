/*
 * Shows the related entities of a record as rows in a dynamic form. The constructor reads the JSON
 * array at the field's mapModalKey from the domain data once and parses it into Relation objects.
 * getView then inflates one row per relation, each with a catalog label and the entity id. A tap
 * on the id opens that entity through SBNavUtils, with the target chosen by its entity type.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MZRelatedEntityLineItemView extends MZDynamicView {
    AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    MZMetaField fieldObj;
    Typeface typeface;
    ArrayList<MZMetaAttrs> attrArr;
    MZDomainUtils domUtils;
    /**
     * Stays null when the domain has no array at mapModalKey, in which case getView returns the
     * container with no rows.
     */
    List<Relation> entityRelationList = null;
    /**
     * Reassigned for each row in getView, so after it runs these refer to the last row's views.
     */
    TextView re_lable_txt;
    TextView re_entity_num_txt;

    public MZRelatedEntityLineItemView(AppCompatActivity appCompatActivity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        mzContext = appCompatActivity;
        mzInfalter = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        this.typeface = Typeface.createFromAsset(appCompatActivity.getAssets(), "fonts/ccmize.ttf");
        this.attrArr = fieldObj.getAttrs();
        this.domUtils = domUtils;
        attrArr = fieldObj.getAttrs();

        // The path to the relation array is the field's mapModalKey attr. Parsing into
        // List<Relation> needs a TypeToken because the element type is otherwise erased at
        // runtime.
        JSONArray entityRelJsArr = domUtils.getJSArrayValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr));
        if (entityRelJsArr != null) {
            entityRelationList = (new Gson().fromJson(entityRelJsArr.toString(), new TypeToken<List<Relation>>() {
            }.getType()));
        }
    }


    /**
     * Builds a fresh layout on every call and adds one inflated row per relation to the container,
     * in list order.
     */
    @Override
    public View getView(int position) throws UIException {

        View lineItemLayout = mzInfalter.inflate(R.layout.related_entity_line_item_view, null);


        LinearLayout mzrelentity_line_view_layout = (LinearLayout) lineItemLayout.findViewById(R.id.mzrelentity_line_view_layout);


        if (entityRelationList != null) {

            for (final Relation curRel : entityRelationList) {

                View reItemLayout = mzInfalter.inflate(R.layout.related_line_item_layout, null);


                re_lable_txt = (TextView) reItemLayout.findViewById(R.id.re_lable_txt);
                re_entity_num_txt = (TextView) reItemLayout.findViewById(R.id.re_entity_num_txt);
                // The label is the catalog name for the trimmed entity type, or the raw type when
                // the catalog has none, followed by " # ". For example, an uncatalogued
                // "ServiceOrder" shows "ServiceOrder # ". A null type leaves the label as
                // inflated.
                if (curRel.getEntityType() != null) {
                    String ttl = CatalogUtils.getInstance().getNameFromCatalog(mzContext, "EntityType", curRel.getEntityType().trim());
                    if (ttl == null || ttl.isEmpty()) {
                        re_lable_txt.setText(curRel.getEntityType() + " # ");
                    } else {
                        re_lable_txt.setText(ttl + " # ");
                    }
                }
                // String concatenation turns a null id into the text "null", and the click passes
                // on that same text.
                re_entity_num_txt.setText(curRel.getEntityId() + "");
                re_entity_num_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSelectedEntity(curRel.getEntityId() + "", curRel.getEntityType());
                    }
                });


                mzrelentity_line_view_layout.addView(reItemLayout);
            }
        }
        return lineItemLayout;
    }

    /**
     * Maps the relation's entity type to an SB name and opens the record. The match is exact and
     * case-sensitive, and unlisted types or a null argument do nothing.
     */
    private void showSelectedEntity(String entityId, String domObjName) {
        if (domObjName != null && entityId != null)
            switch (domObjName) {
                case "Order":
                    new SBNavUtils().openItemFromSB(mzContext, "PURCHASE_ORDER", entityId, 3, null);
                    break;
                case "ServiceQuote":
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_QUOTE", entityId, 3, null);
                    break;
                case "ServiceOrder":
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", entityId, 3, null);
                    break;
                case "InspectionForm":
                    // An InspectionForm opens as SB_INSPECTION only when the
                    // ACTIVITY_TO_OPEN_IF_IN_FOREGROUND intent property is non-null.
                    if (Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND") != null) {
                        new SBNavUtils().openItemFromSB(mzContext, "SB_INSPECTION", entityId, 3, "");
                    } else {
                        // falls back to opening it as a service order
                        new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", entityId, 3, null);
                    }
                    break;
                case "Return":
                    new SBNavUtils().openItemFromSB(mzContext, "SB_RETURNS", entityId, 3, null);
                    break;
                case "ProductRegistration":
                    // Registrations and support requests pass "Draft" as the last argument, where
                    // most other types pass null.
                    new SBNavUtils().openItemFromSB(mzContext, "SB_REGISTRATION", entityId, 3, "Draft");
                    break;
                case "SupportRequest":
                    new SBNavUtils().openItemFromSB(mzContext, "SB_SUPPORT", entityId, 3, "Draft");
                    break;
            }


    }

}
