/*
 * Lists HomeList entries as tree rows, using attribute 1 as the title and showing an arrow when
 * attribute 3 is "Category" or "Brand". When the adapter is built with a ListView, taps on the
 * title of "Category" or "Model" rows are sent to that ListView as item clicks, so its item-click
 * handling receives them. Without a ListView, titles are never clickable. homeLists, inflater,
 * title, checkIcon and the other view state are not declared here and come from TreeListAdapter.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.home.HomeList;

public class ProductTreeListAdapter extends TreeListAdapter {


    /**
     * Null when the three-argument constructor is used, which turns off click forwarding in
     * getView.
     */
    ListView listView;

    public ProductTreeListAdapter(Context context, HomeList[] homeLists, Typeface font) {
        super(context, homeLists, font);
    }

    public ProductTreeListAdapter(Context context, HomeList[] homeLists, Typeface font, ListView listView) {
        super(context, homeLists, font);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        if (homeLists == null) {
            return 0;
        }
        return homeLists.length;
    }
    @Override
    public String getItem(int position) {
        // Returns the same value used as the row title, without the null and length checks that
        // getView makes.
        return homeLists[position].getAttributes()[1].getValue();
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public void setShowSelection(boolean showSelection) {
        // The flag is only stored; nothing in this class reads it.
        this.showSelection = showSelection;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) { convertView = inflater.inflate(R.layout.tree_drawer_layout_item, null);
        }

        title = (TextView) convertView.findViewById(R.id.txtBrand);
        checkIcon = (TextView) convertView.findViewById(R.id.txtCheck);
        // Bold style and black text color are applied again on each bind, so a recycled view is
        // restyled.
        checkIcon.setTypeface(typeface,Typeface.BOLD);
        checkIcon.setTextColor(context.getResources().getColor(R.color.black));
        // setOnClickListener below also makes the title clickable, so both are undone here for
        // rows that get no listener.
        title.setOnClickListener(null);
        title.setClickable(false);


        // Only length > 1 is checked here; index 3 is read below only when rows have at least four
        // attributes.
        if (homeLists[position] != null && homeLists[position].getAttributes()!= null
                && homeLists[position].getAttributes().length > 1) {
            title.setText(homeLists[position].getAttributes()[1].getValue().trim());
            // "Brand" rows get the arrow but no click forwarding, while "Model" rows get
            // forwarding but no arrow. Only "Category" rows get both.
            if(homeLists[position].getAttributes().length > 3 && homeLists[position].getAttributes()[3].getValue() != null &&
                    (homeLists[position].getAttributes()[3].getValue().equalsIgnoreCase("Category") || homeLists[position].getAttributes()[3].getValue().equalsIgnoreCase("Brand"))){
                checkIcon.setText(context.getResources().getString(R.string.right_arrow_icon));
                checkIcon.setVisibility(View.VISIBLE);
            }else{
                checkIcon.setVisibility(View.GONE);
            }
            if(this.listView!=null){
                if(homeLists[position].getAttributes().length > 3 && homeLists[position].getAttributes()[3].getValue() != null &&
                        (homeLists[position].getAttributes()[3].getValue().equalsIgnoreCase("Category") || homeLists[position].getAttributes()[3].getValue().equalsIgnoreCase("Model"))){

                    // A recycled view has its previous listener cleared above before this one is
                    // set.
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is passed along with the view's id as the item id,
                            // not getItemId, which always returns 0.
                            listView.performItemClick(v,
                                    position, v.getId());
                        }
                    });
                }
            }
        } else {
            // A row with fewer than two attributes shows an empty title.
            title.setText("");
        }
        return convertView;
    }

}
