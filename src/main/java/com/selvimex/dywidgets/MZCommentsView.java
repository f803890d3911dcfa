/*
 * Reads the JSON array at the field's key, turns each element into an EntityComment with Gson, and
 * lays the rows DYCommentsAdapter produces into a vertical LinearLayout inside the labelled frame.
 * A data-set observer on the adapter rebuilds all rows whenever the adapter reports a change, so
 * the list follows changes made through the adapter.
 */
package com.selvimex.dywidgets;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.dyadapters.DYCommentsAdapter;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments field: the comments the record holds at the field's key, listed by DYCommentsAdapter
 * (mine and others'; delete outside view mode).
 */
public class MZCommentsView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    MZDynamicViewContainer parentViewContainer;
    int mode;

    public MZCommentsView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer, int mode) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentViewContainer = parentViewContainer;
        this.mode = mode;
    }

    @Override
    public View getView(int idNum) throws UIException {
        List<EntityComment> comments = new ArrayList<>();
        String key = MZFieldViewHelper.key(fieldObj);
        // A missing key, record or array yields an empty list rather than an error.
        JSONArray stored = key != null && domUtils != null ? domUtils.getJSArrayValue(key) : null;
        for (int i = 0; stored != null && i < stored.length(); i++) {
            // optString gives each element's JSON text, which Gson then maps onto EntityComment.
            comments.add(new Gson().fromJson(stored.optString(i), EntityComment.class));
        }
        final LinearLayout list = new LinearLayout(mzContext);
        list.setOrientation(LinearLayout.VERTICAL);
        // The last argument is true only in view mode.
        final DYCommentsAdapter adapter = new DYCommentsAdapter(mzContext, comments, new EntityActivity(),
                mode == MZBaseDyActivity.VIEW_MODE_CONSTATNT);
        // It is registered before the first showRows, so every later change notification redraws
        // the rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showRows(list, adapter);
            }
        });
        showRows(list, adapter);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, list);
    }

    /**
     * Clears the layout first so a redraw does not append a second copy. Passing null as
     * convertView makes the adapter build each row fresh, and all rows are created at once.
     */
    private static void showRows(LinearLayout list, DYCommentsAdapter adapter) {
        list.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, null, list));
        }
    }
}
