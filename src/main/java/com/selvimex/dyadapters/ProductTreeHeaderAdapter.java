/*
 * Supplies one list row per header string, showing the trimmed text and a divider view drawn with
 * the given typeface. The divider is hidden on the first row and shown on every other row. title
 * and checkIcon hold the views of the row bound last, because each getView call overwrites them.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvimex.androidutils.R;

import java.util.ArrayList;

public class ProductTreeHeaderAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it refers to the divider of the most recently bound
     * row.
     */
    public TextView checkIcon;
    TextView title;
     Context context;
    ArrayList<String> headerList;
    boolean showSelection;
    Typeface typeface;

    public final LayoutInflater inflater;

    public ProductTreeHeaderAdapter(Context context, ArrayList<String> list, Typeface typeface) {
        super();
        this.context = context;
        headerList = list;
        this.typeface = typeface;
        // The inflater is fetched once from the context and reused for each new row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getView is never asked for a position in that case.
        if (headerList == null) {
            return 0;
        }
        return headerList.size();
    }
    @Override
    public String getItem(int position) {
        return headerList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view passed back for reuse is kept, and a new one is inflated only when none is given.
        if (convertView == null) { convertView = inflater.inflate(R.layout.product_tree_header_layout, null);
        }


        title = (TextView) convertView.findViewById(R.id.text_product_tree_header);
        checkIcon = (TextView) convertView.findViewById(R.id.text_product_tree_header_divider);
        checkIcon.setTypeface(typeface);

        // Text is set only when the list has entries. A recycled view otherwise keeps its previous
        // text.
        if (headerList != null  && headerList.size()>0) {
            title.setText(headerList.get(position).trim());
        }

        // A recycled view may have had its divider hidden, so its visibility is set for every
        // row.
        if(position==0)
            checkIcon.setVisibility(View.GONE);
        else
            checkIcon.setVisibility(View.VISIBLE);

        return convertView;
    }




}
