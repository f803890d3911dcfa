/*
 * Shows each name in the given folder list as one offline_dialog_item row; the row's root must be
 * a TextView because getView casts it.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvimex.channelconnect.R;

import java.util.List;

/**
 * The folder names offered as destinations when copying or moving an offline document.
 */
public class OfflineDialogAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> folders;

    public OfflineDialogAdapter(Context context, List<String> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the folders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.offline_dialog_item, parent, false));
        view.setText(folders.get(position));
        return view;
    }
}
