/*
 * Binds each brand code to a row whose label comes from the user's brand mappings and whose check
 * state is read from, and written back into, the context-field list given to the constructor,
 * which the adapter edits in place. When that list is null, the first tick creates a new one. It
 * then attaches that list to the first subscription held by MyNotificationActivity's subscription
 * helper, creating that subscription when the helper has none, so the new field lands in a
 * subscription the helper holds.
 */
package com.selvimex.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.notification.NotificationSubscription;
import com.selvimex.domain.user.UserBrandMapping;
import com.selvimex.domain.voc.ContextDefinition;
import com.selvimex.domain.voc.ContextField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The brands a user can get "New & Updated Publications" for, one check box each. A brand is
 * ticked when the subscription's context fields hold its code; ticking or unticking adds or
 * removes its "categoryCodes" field in that shared list.
 */
public class NewsLettersAdapter extends RecyclerView.Adapter<NewsLettersAdapter.ViewHolder> {

    private AppCompatActivity activity;
    /**
     * Row order and count; a null list gives zero rows.
     */
    private List<String> brandCodes;
    /**
     * Edited in place; it is replaced only in select, and only when it is null.
     */
    private List<ContextField> contextFields;
    private List<UserBrandMapping> userBrandMappingList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.newsletter_checkbox);
            name = itemView.findViewById(R.id.newsletter_name);
        }
    }

    public NewsLettersAdapter(AppCompatActivity activity, List<String> brandCodes, List<ContextField> contextFields,
                              List<UserBrandMapping> userBrandMappingList) {
        this.activity = activity;
        this.brandCodes = brandCodes;
        this.contextFields = contextFields;
        this.userBrandMappingList = userBrandMappingList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsletter_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String code = brandCodes.get(position);
        holder.name.setText(brandName(code));
        // A recycled holder still carries the previous row's listener, and setChecked would fire
        // it, adding or removing that other row's code; clearing it first keeps binding from
        // changing the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isSelected(code));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    select(code);
                } else {
                    unselect(code);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return brandCodes == null ? 0 : brandCodes.size();
    }

    /** The brand's localized name from the user's mappings, else its code. */
    private String brandName(String code) {
        // The first mapping whose category code matches and whose first intl entry is non-null
        // gives the label; for code "AB" with no such mapping the row shows "AB".
        if (userBrandMappingList != null) {
            for (UserBrandMapping mapping : userBrandMappingList) {
                if (mapping.getCategory() != null && code.equals(mapping.getCategory().getCategoryCode())
                        && mapping.getCategory().getIntls() != null && !mapping.getCategory().getIntls().isEmpty()
                        && mapping.getCategory().getIntls().get(0) != null) {
                    return mapping.getCategory().getIntls().get(0).getName();
                }
            }
        }
        return code;
    }

    private boolean isSelected(String code) {
        if (contextFields != null) {
            for (ContextField field : contextFields) {
                // Only the value is compared, so any field holding the code counts as a tick,
                // whatever its name.
                if (code.equals(field.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void select(String code) {
        // Keeps one field per code: ticking a brand that is already selected adds no second field.
        if (isSelected(code)) {
            return;
        }
        if (contextFields == null) {
            // "Unselect all" left no list: start one and hang it on the first subscription.
            contextFields = new ArrayList<>();
            List<NotificationSubscription> subscriptions = MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions();
            // With no subscriptions in the helper, a single new one with an empty context
            // definition is created and stored there.
            if (subscriptions == null || subscriptions.isEmpty()) {
                NotificationSubscription subscription = new NotificationSubscription();
                subscription.setContextDefinition(new ContextDefinition());
                subscriptions = new ArrayList<>();
                subscriptions.add(subscription);
                MyNotificationActivity.getInstance().subscriptionHelper.setSubscriptions(subscriptions);
            }
            // An existing first subscription must already have a non-null context definition for
            // this call.
            subscriptions.get(0).getContextDefinition().setContextFields(contextFields);
        }
        ContextField field = new ContextField();
        field.setName("categoryCodes");
        field.setValue(code);
        contextFields.add(field);
    }

    private void unselect(String code) {
        if (contextFields == null) {
            return;
        }
        // Removing through the iterator drops every field with that value, duplicates included,
        // without a concurrent modification error.
        Iterator<ContextField> iterator = contextFields.iterator();
        while (iterator.hasNext()) {
            if (code.equals(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }
}
