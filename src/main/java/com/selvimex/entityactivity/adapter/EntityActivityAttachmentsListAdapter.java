package com.selvimex.entityactivity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityAttachment;

import java.util.List;

/**
 * The attachments of an e-mail, one row each with a file glyph and the file name; each row is
 * tagged (R.id.iv_attachment_thumbnail) with its attachment's address.
 */
public class EntityActivityAttachmentsListAdapter extends BaseAdapter {

    private AppCompatActivity context;
    private List<EntityAttachment> attachmentList;
    /** Whether the rows may be removed; the e-mail view passes false and nothing here removes rows. */
    private boolean editable;

    public EntityActivityAttachmentsListAdapter(AppCompatActivity context, List<EntityAttachment> attachmentList, boolean editable) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.editable = editable;
    }

    public List<EntityAttachment> getAttachmentList() {
        return attachmentList;
    }

    @Override
    public int getCount() {
        return attachmentList == null ? 0 : attachmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return attachmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ea_attachment_list_item, parent, false);
        }
        EntityAttachment attachment = attachmentList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_attachment_name)).setText(attachment.getName());
        convertView.setTag(R.id.iv_attachment_thumbnail, attachment.getUrl());
        return convertView;
    }
}
