/*
 * Shows an array of HomeList entries as rows of one drawer item layout, each titled by the trimmed
 * value of its second attribute. getView fills a recycled or newly inflated row on each call and
 * also stores that row's title and check views in instance fields, so those fields point at
 * whichever row was bound last.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.home.HomeList;

public class TreeListAdapter extends BaseAdapter {

    Context context;
    HomeList[] homeLists;
    CheckBox checkBox;
    public TextView checkIcon;
    TextView title;
    public final LayoutInflater inflater;
    Typeface typeface;

    boolean showSelection;

    public TreeListAdapter(Context context, HomeList[] homeLists, Typeface typeface) {
        super();
        this.context = context;
        this.homeLists = homeLists;
        this.typeface = typeface;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return homeLists != null ? homeLists.length : 0;
    }

    @Override
    public String getItem(int i) {
        // Returns the same second-attribute value the row shows, but untrimmed and without the
        // null and length checks getView makes.
        return homeLists[i].getAttributes()[1].getValue();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated with a null parent, so layout parameters from the list are not applied to the
        // root view.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.tree_drawer_layout_item,
                    null);

        title = (TextView) convertView.findViewById(R.id.txtBrand);

        checkIcon = (TextView) convertView.findViewById(R.id.txtCheck);
        checkIcon.setTypeface(typeface);

        // The title is set only when the entry and its attributes exist and there are at least two
        // attributes, since index 1 is read.
        if (homeLists[position] != null
                && homeLists[position].getAttributes() != null &&
                homeLists[position].getAttributes().length > 1) {
            title.setText(homeLists[position].getAttributes()[1].getValue()
                    .trim());

        }
        return convertView;
    }

}
