/*
 * Binds each knowledge item's title and type name to a row. A tap builds an explicit intent for
 * the web-view class by name and passes the item's access URL and title as extras. When the item
 * has an id, it is added as extras too.
 */
package com.selvimex.entityactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityActivityKnowledge;

import java.util.List;

/**
 * The knowledge items linked to an activity, title and type per row. Tapping a row opens the item
 * in the web view with the extras the knowledge web view reads.
 */
public class EntityActivityKnowledgeItemsAdapter extends RecyclerView.Adapter<EntityActivityKnowledgeItemsAdapter.ViewHolder> {

    /** The web view that shows knowledge items. */
    static final String WEB_VIEW_ACTIVITY = "com.selvimex.androidutils.webview.WebViewActivity";

    /**
     * Used to start the web view, so it must be able to start activities.
     */
    private Context context;
    private List<EntityActivityKnowledge> knowledges;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_ea_knowledge_title);
            type = itemView.findViewById(R.id.txt_ea_knowledge_type);
        }
    }

    public EntityActivityKnowledgeItemsAdapter(Context context, List<EntityActivityKnowledge> knowledges) {
        this.context = context;
        this.knowledges = knowledges;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ea_knowledge_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EntityActivityKnowledge knowledge = knowledges.get(position);
        holder.title.setText(knowledge.getTitle());
        holder.type.setText(knowledge.getTypeName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target is named as a string, so this module needs no compile-time reference
                // to the web-view class.
                intent.setClassName(context, WEB_VIEW_ACTIVITY);
                intent.putExtra("KC_SB_TYPE", "KO");
                intent.putExtra("ACCESS_URL", knowledge.getAccessUrl());
                intent.putExtra("KC_RECORD_TITLE", knowledge.getTitle());
                intent.putExtra("WEBVIEW_TITLE", knowledge.getTitle());
                // Without an id, the record extras are left out; the id is passed as its string
                // form.
                if (knowledge.getId() != null) {
                    intent.putExtra("SELECTED_RECORD_ID", knowledge.getId().toString());
                    intent.putExtra("master_EntityId", knowledge.getId().toString());
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return knowledges == null ? 0 : knowledges.size();
    }
}
