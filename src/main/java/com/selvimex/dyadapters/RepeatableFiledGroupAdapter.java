/*
 * Binds a list of repeatable field models to list rows in one of two layouts, chosen once by the
 * isTech flag given to the constructor. getView inflates or recycles a row, keeps its view holder
 * in the row's tag and fills title and summary, and only the non-technician layout also shows a
 * selection checkbox. Selection is a position-to-true map changed through toggleSelection,
 * selectView and removeSelection, each ending in notifyDataSetChanged so visible rows are rebound
 * from that map and from the removeCheckBox flag.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZRepeatableFieldModel;

import java.util.List;

public class RepeatableFiledGroupAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MZRepeatableFieldModel> mMzRepeatableList;
    private final LayoutInflater inflater;
    private final boolean isTech;
    /**
     * Holds only selected positions mapped to true; deselected positions are deleted rather than
     * stored as false. Not final because removeSelection swaps in a fresh instance.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Loaded once per adapter from the app assets and shared by every technician row's icon views.
     */
    private final Typeface typeFace;

    /**
     * When true, non-technician rows hide their checkbox; set by removeSelection and cleared by
     * toggleSelection.
     */
    private boolean removeCheckBox;

    public RepeatableFiledGroupAdapter(AppCompatActivity mContext,
                                       List<MZRepeatableFieldModel> mMzRepeatableList,
                                       boolean isTech) {
        super();
        this.mContext = mContext;
        this.mMzRepeatableList = mMzRepeatableList;
        inflater = mContext.getLayoutInflater();
        mSelectedItemsIds = new SparseBooleanArray();
        this.isTech = isTech;
        typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ccmize.ttf");
    }

    @Override
    public int getCount() {
        return mMzRepeatableList != null ? mMzRepeatableList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this does not guard a null list, and the index must lie in range.
        return mMzRepeatableList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order rather than item identity.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RepeatableFieldGroupTechViewHolder repeatableFiledTechVH = null;
        RepeatableFieldGroupViewHolder repeatableFiledVH = null;
        // A new row gets the holder matching isTech in its tag, and a recycled row reuses that
        // tag, which holds the same holder type because every row here comes from the one layout
        // getLayout picks.
        if (view == null) {
            view = inflater.inflate(getLayout(), viewGroup, false);
            if (isTech) {
                repeatableFiledTechVH = new RepeatableFieldGroupTechViewHolder(view);
                view.setTag(repeatableFiledTechVH);
            } else {
                repeatableFiledVH = new RepeatableFieldGroupViewHolder(view);
                view.setTag(repeatableFiledVH);
            }
        } else {
            if (isTech) {
                repeatableFiledTechVH = (RepeatableFieldGroupTechViewHolder) view.getTag();
            } else {
                repeatableFiledVH = (RepeatableFieldGroupViewHolder) view.getTag();
            }
        }

        if (isTech && repeatableFiledTechVH != null) {
            repeatableFiledTechVH.title.setText(mMzRepeatableList.get(position).getTitle());
            repeatableFiledTechVH.summary.setText(mMzRepeatableList.get(position).getSummary());
        } else {
            repeatableFiledVH.title.setText(mMzRepeatableList.get(position).getTitle());
            repeatableFiledVH.summary.setText(mMzRepeatableList.get(position).getSummary());
            // Visibility is always reset from removeCheckBox, so a recycled checkbox shows again
            // after toggleSelection sets removeCheckBox back to false.
            if (removeCheckBox) {
                repeatableFiledVH.cb_select.setVisibility(View.GONE);
            } else {
                repeatableFiledVH.cb_select.setVisibility(View.VISIBLE);
            }
            // SparseBooleanArray.get returns false for absent keys, so an unselected position
            // renders unchecked; setting both states keeps a recycled checkbox from showing
            // another row's check.
            if (getSelectedIds().get(position)) {
                repeatableFiledVH.cb_select.setChecked(true);
            } else {
                repeatableFiledVH.cb_select.setChecked(false);
            }
        }
        return view;
    }

    public class RepeatableFieldGroupViewHolder {
        TextView title, summary;
        AppCompatCheckBox cb_select;

        public RepeatableFieldGroupViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.txt_rpt_fg_title);
            summary = (TextView) v.findViewById(R.id.txt_rpt_fg_summary);
            cb_select = (AppCompatCheckBox) v.findViewById(R.id.cb_rpt_fg);
        }
    }

    /**
     * getView fills only title and summary; the four icon views get the asset typeface here once
     * per inflated row, and techName and status keep what the layout sets.
     */
    private class RepeatableFieldGroupTechViewHolder {
        TextView iconAudit, iconOptions, iconCalender, iconTimeReport,
                title, summary, techName, status;

        public RepeatableFieldGroupTechViewHolder(View v) {

            iconAudit = (TextView) v.findViewById(R.id.icon_new_fg_tech_audit);
            iconCalender = (TextView) v.findViewById(R.id.icon_new_fg_tech_calender);
            iconTimeReport = (TextView) v.findViewById(R.id.icon_new_fg_tech_time_report);
            iconOptions = (TextView) v.findViewById(R.id.icon_new_fg_tech_options);

            iconAudit.setTypeface(typeFace);
            iconOptions.setTypeface(typeFace);
            iconCalender.setTypeface(typeFace);
            iconTimeReport.setTypeface(typeFace);

            title = (TextView) v.findViewById(R.id.new_fg_tech_title);
            summary = (TextView) v.findViewById(R.id.new_fg_tech_summary);
            techName = (TextView) v.findViewById(R.id.new_fg_tech_name);
            status = (TextView) v.findViewById(R.id.new_fg_tech_status);
        }
    }

    private int getLayout() {
        if (isTech)
            return R.layout.new_repeatable_fieldgroup_technician_item;

        return R.layout.new_repeatable_fieldgroup_item;
    }

    public void toggleSelection(int _position) {
        removeCheckBox = false;
        // Flips the stored state: position 3 absent from the map reads false, so selectView(3,
        // true) adds it; a second call reads true and deletes it.
        selectView(_position, !mSelectedItemsIds.get(_position));
    }

    public void removeSelection() {
        // A new array replaces the old one rather than clearing it, so an array obtained earlier
        // from getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        removeCheckBox = true;
        notifyDataSetChanged();
    }

    /**
     * Keys are list positions, so a selection stays with the index, not the model, if entries
     * move.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map rather than a copy.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
