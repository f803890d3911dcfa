/*
 * Supplies a DynamicGridView with one tile per offline folder, showing the folder's brand and its
 * document count with the noun made plural. The grid calls reorderItems while a tile is dragged
 * over others. The move is made in the list passed to the constructor, so its owner sees the new
 * order.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.common.DynamicGridView;
import com.selvimex.couchbase.CDBOfflineDataModel;

import java.util.List;

/**
 * The offline folders as grid tiles: name and number of documents; tiles can be rearranged.
 */
public class OfflineDownloadsGridAdapter extends BaseAdapter implements DynamicGridView.ReorderableAdapter {
    private final Context context;
    private final List<CDBOfflineDataModel> folders;
    private final Typeface typeface;

    public OfflineDownloadsGridAdapter(Context context, List<CDBOfflineDataModel> folders, Typeface typeface) {
        this.context = context;
        this.folders = folders;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a reorder an id follows the place, not the folder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_folder_grid_item, parent, false);
        CDBOfflineDataModel folder = folders.get(position);
        ((TextView) view.findViewById(R.id.tv_offline_folder_name)).setText(folder.getBrand());
        int count = folder.getDocumentList().size();
        ((TextView) view.findViewById(R.id.tv_offline_folder_count)).setText(count + (count == 1 ? " document" : " documents"));
        return view;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Remove-then-insert moves one folder and shifts the ones between: with [A, B, C],
        // reorderItems(0, 2) removes A to get [B, C], then adds it at 2 to get [B, C, A]; an index
        // out of range throws IndexOutOfBoundsException.
        folders.add(newPosition, folders.remove(originalPosition));
        // The grid rebinds its tiles to the new order right away, while the drag continues.
        notifyDataSetChanged();
    }
}
