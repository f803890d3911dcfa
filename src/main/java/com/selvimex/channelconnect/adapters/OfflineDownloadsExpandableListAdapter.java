/*
 * Feeds an expandable list from the supplied list of offline folders: one group row per
 * CDBOfflineDataModel and one child row per Couchbase Document in that folder's document list.
 * Group rows show the folder's brand with its document count in brackets. Child rows show the
 * document's title property with HTML markup removed, or the document id when there is no title.
 * Every call reads the list it was given rather than a copy, and positions serve as ids.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.selvimex.channelconnect.R;
import com.selvimex.couchbase.CDBOfflineDataModel;

import org.jsoup.Jsoup;

import java.util.List;

/**
 * The offline folders as groups, each listing the titles of its documents.
 */
public class OfflineDownloadsExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<CDBOfflineDataModel> folders;
    private final Typeface typeface;

    public OfflineDownloadsExpandableListAdapter(Context context, List<CDBOfflineDataModel> folders, Typeface typeface) {
        this.context = context;
        this.folders = folders;
        this.typeface = typeface;
    }

    @Override
    public int getGroupCount() {
        return folders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size is read from the folder's document list on each call, so a folder with an empty
        // list expands to no rows.
        return folders.get(groupPosition).getDocumentList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return folders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return folders.get(groupPosition).getDocumentList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its group; hasStableIds
        // returning false tells the list view not to carry ids across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The list view hands back a recycled row when it has one; the cast needs the root of
        // offline_list_group to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_list_group, parent, false));
        CDBOfflineDataModel folder = folders.get(groupPosition);
        // A folder with brand Acme and three documents reads "Acme (3)".
        view.setText(folder.getBrand() + " (" + folder.getDocumentList().size() + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_list_child, parent, false));
        Document document = folders.get(groupPosition).getDocumentList().get(childPosition);
        Object title = document.getProperty("title");
        // Jsoup's text() drops tags and decodes entities, so "<b>Price</b> list" shows as "Price
        // list"; a document with no title property shows its id instead.
        view.setText(title != null ? Jsoup.parse(title.toString()).text() : document.getId());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
