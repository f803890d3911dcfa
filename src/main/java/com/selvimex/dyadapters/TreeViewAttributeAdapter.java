/*
 * Shows an array of HomeList entries as drawer rows titled by their second attribute, and looks up
 * a row's attributes by name. When built with a ListView, rows whose fourth attribute reads
 * Category or Model, ignoring case, forward a click on their title to that list as an item click;
 * the shorter constructor leaves listView null, so no listener is added. getItem returns the
 * joined text from getAttributeDesc rather than the shown title.
 */
package com.selvimex.dyadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

public class TreeViewAttributeAdapter extends BaseAdapter {
	Context context;
	HomeList[] attrHomeLists;
	TextView title;
	boolean showSelection;
	private TextView checkIcon;
	Typeface typeface;

	private final LayoutInflater inflater;
	/**
	 * Null unless the four-argument constructor is used.
	 */
	ListView listView;

	public TreeViewAttributeAdapter(Context context, HomeList[] attrHomeList,
			Typeface typeface) {
		super();
		this.context = context;
		this.attrHomeLists = attrHomeList;
		this.typeface = typeface;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public TreeViewAttributeAdapter(Context context, HomeList[] attrHomeList,
			Typeface typeface, ListView listView) {
		super();
		this.context = context;
		this.attrHomeLists = attrHomeList;
		this.listView = listView;
		this.typeface = typeface;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return attrHomeLists != null ? attrHomeLists.length : 0;
	}

	@Override
	public String getItem(int pos) {
		return getAttributeDesc(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public void setShowSelection(boolean showSelection) {
		this.showSelection = showSelection;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = inflater.inflate(R.layout.tree_drawer_layout_item,
					null);

		title = (TextView) convertView.findViewById(R.id.txtBrand);
		// A recycled row may still carry the listener set for a category or model row, so each
		// bind clears it and the clickable state first; setting a listener later makes the title
		// clickable again.
		title.setOnClickListener(null);
		title.setClickable(false);

		checkIcon = (TextView) convertView.findViewById(R.id.txtCheck);
		checkIcon.setTypeface(typeface, Typeface.BOLD);

		if (attrHomeLists[position] != null
				&& attrHomeLists[position].getAttributes() != null &&
				attrHomeLists[position].getAttributes().length > 1) {
			title.setText(attrHomeLists[position].getAttributes()[1]
					.getValue().trim());
			// Reads the fourth attribute only when the row has at least four attributes.
			if (listView != null &&
                    attrHomeLists[position].getAttributes().length > 3 &&
                    attrHomeLists[position].getAttributes()[3].getValue() != null
					&& (attrHomeLists[position].getAttributes()[3].getValue()
					.equalsIgnoreCase("Category") ||
                    attrHomeLists[position].getAttributes()[3].getValue()
                    .equalsIgnoreCase("Model"))
                    ) {
				// Clicking the title of a category or model row acts as a click on the list item
				title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Passes the title view's own id as the item id, not getItemId.
						listView.performItemClick(view, position,
								view.getId());
					}
				});
			}
		} else {
			// Clearing the text keeps a recycled row from showing a previous entry's title.
			title.setText("");
		}
		return convertView;
	}

	/**
	 * Joins, in array order, the values of attributes named attribute_CodeName or attribute_Value,
	 * ignoring case: code name A1 then value Red gives "A1 : Red". The separator is added only
	 * once the built text is non-blank, and no match yields an empty string.
	 */
	public String getAttributeDesc(int pos) {
		StringBuilder sbr = new StringBuilder();
		if (attrHomeLists != null && attrHomeLists.length > 0) {
			Attributes[] attributes = attrHomeLists[pos].getAttributes();
			for (Attributes attribute : attributes) {
				if (attribute.getName() != null
						&& (attribute.getName().equalsIgnoreCase(
								"attribute_CodeName") || attribute.getName()
								.equalsIgnoreCase("attribute_Value"))) {

					String attrCodeName = attribute.getValue();
					sbr.append(sbr.toString().trim().isEmpty() ? attrCodeName
							: " : " + attrCodeName);

				}

			}

		}

		return sbr.toString();

	}

	/**
	 * Scans every attribute, so among several named attribute_Value the last one wins; none leaves
	 * the empty string.
	 */
	public String getAttributeValue(int pos) {
		String attrDesc = "";
		if (attrHomeLists != null && attrHomeLists.length > 0) {
			Attributes[] attributes = attrHomeLists[pos].getAttributes();
			for (Attributes attribute : attributes) {
				if (attribute.getName() != null
						&& attribute.getName().equalsIgnoreCase(
								"attribute_Value")) {
					attrDesc = attribute.getValue();
				}

			}

		}
		return attrDesc;
	}

	/**
	 * Same scan for attribute_Id, returning the last match or an empty string.
	 */
	public String getAttributeID(int pos) {
		String attrID = "";
		if (attrHomeLists != null && attrHomeLists.length > 0) {
			Attributes[] attributes = attrHomeLists[pos].getAttributes();
			for (Attributes attribute : attributes) {
				if (attribute.getName() != null
						&& attribute.getName()
								.equalsIgnoreCase("attribute_Id")) {
					attrID = attribute.getValue();
				}
			}
		}
		return attrID;
	}
}
