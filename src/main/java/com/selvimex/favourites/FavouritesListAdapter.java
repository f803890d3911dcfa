/*
 * A RecyclerView adapter for favourite rows. Each bind scans the row's attributes for the master
 * entity name, category, id and entity id, builds a label with the name in bold, alternates the
 * background colour, and attaches two click handlers. Tapping the row opens a knowledge item
 * through SBNavUtils, but only when the category is "Knowledge". Tapping either star image calls
 * FavouritesHelper, either to unfavourite by master id or to favourite with all of the row's
 * attributes. The response toggles which star image is visible and updates the isUnFavourite flag
 * shared by the adapter.
 */
package com.selvimex.favourites;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.androidutils.FavouritesHelper;
import com.selvimex.androidutils.R;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.util.ArrayList;
import java.util.List;

public class FavouritesListAdapter extends RecyclerView.Adapter<FavouritesListAdapter.ViewHolder> {
    /**
     * This is typed as AppCompatActivity because it is handed to FavouritesHelper and SBNavUtils.
     */
    private AppCompatActivity context;
    private HomeList[] homeLists;
    /**
     * One flag for the whole adapter: the last favourite response for any row sets it.
     */
    private boolean isUnFavourite = true;
    /**
     * One Bundle is reused for every row tap. Each tap overwrites "masterEntityId" before
     * navigating.
     */
    private Bundle bundle;
    private List<String> masterEntityIds;
    /**
     * Gains one entry per "master_Id" attribute met while binding.
     */
    List<String> masterIds = null;

    public FavouritesListAdapter(AppCompatActivity context, HomeList[] result) {
        this.context = context;
        homeLists = result;
        bundle = new Bundle();
        masterIds = new ArrayList<>();
    }

    @NonNull
    @Override
    public FavouritesListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_list_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesListAdapter.ViewHolder holder, int position) {
        // Stays "" when the row has no master_Id attribute, and that empty id is what the
        // unfavourite call would then send.
        String master_Id = "";
        if (homeLists != null) {
            String entityName = "";
            String entityCategeroyName = "";
            String master_EntityId = "";
            // Attribute names are matched without regard to case. If a name appears twice, the
            // later value wins for each local.
            Attributes[] attributes = homeLists[position].getAttributes();
            // The label is cleared first because holders are recycled. Without this, a row lacking
            // a name or category would show the label of a row bound earlier.
            holder.favItemName.setText("");
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i].getName().equalsIgnoreCase("master_EntityName")) {
                    entityName = attributes[i].getValue();
                }
                if (attributes[i].getName().equalsIgnoreCase("master_EntityCategoryName")) {
                    entityCategeroyName = attributes[i].getValue();
                }
                if (attributes[i].getName().equalsIgnoreCase("master_Id")) {
                    // A null value becomes "", and masterIds below gets "" in its place.
                    master_Id = attributes[i].getValue() != null ? attributes[i].getValue() : "";
                    if(attributes[i].getValue() != null) {
                        masterIds.add(attributes[i].getValue());
                    }
                    else{
                        masterIds.add("");
                    }
                }
                if (attributes[i].getName().equalsIgnoreCase("master_EntityId")) {
                    if (attributes[i].getValue() != null) {
                        master_EntityId=attributes[i].getValue();
                    }
                    else{
                        master_EntityId="";
                    }
                }
                // Set inside the loop as soon as both name and category are known. For example,
                // "Pump" and "Parts" give "Pump in Parts" with characters 0 to 4 in bold. A row
                // lacking either shows an empty label.
                if (entityName != null && !entityName.equalsIgnoreCase("") && entityCategeroyName != null && !entityCategeroyName.equalsIgnoreCase("")) {
                    SpannableString spannableString = new SpannableString(entityName + " in " + entityCategeroyName);
                    StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(boldSpan1, 0, entityName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.favItemName.setText(spannableString);
                }
            }

            // Odd positions get heading_color and even positions get white. For example, position
            // 3 is tinted and position 4 is white.
            if (position % 2 == 1) {
                holder.favItemLayout.setBackgroundColor(context.getResources().getColor(R.color.heading_color));
            } else {
                holder.favItemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // These are copied into effectively final locals so the anonymous click listener can
            // capture them.
            String finalentityCategeroyName = entityCategeroyName;
            String finalMaster_entityId = master_EntityId;
            holder.favItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match ignores case, so "knowledge" also navigates. Rows in other
                    // categories ignore the tap.
                    if (finalentityCategeroyName.equalsIgnoreCase("Knowledge")) {
                        bundle.putString("masterEntityId", finalMaster_entityId);
                        new SBNavUtils().retriveKnowledgeItem(context, bundle);

                    }
                }
            });

        }
        // A new listener is built on each bind and captures this holder, so a response toggles the
        // star images of the view this holder is showing.
        FavouriteListner favouriteListner = new FavouriteListner() {
            @Override
            public void onFavourateListSuccess(HomeList[] result, boolean isUnFavourite, String searchText) {
                // When the response flags an unfavourite, the unselected image is shown and the
                // adapter flag becomes false. Otherwise the selected image is shown and the flag
                // becomes true.
                if (isUnFavourite) {
                    FavouritesListAdapter.this.isUnFavourite = false;
                    holder.favUnSelectedImg.setVisibility(View.VISIBLE);
                    holder.favSelectedImg.setVisibility(View.GONE);
                } else {
                    FavouritesListAdapter.this.isUnFavourite = true;
                    holder.favSelectedImg.setVisibility(View.VISIBLE);
                    holder.favUnSelectedImg.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(List<AppMessage> appMessages) {
            }
        };
        // Taken from this row's own master_Id attribute.
        String finalMaster_id = master_Id;
        View.OnClickListener starListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Both star images share this listener, which tells them apart by view identity.
                // The selected image unfavourites by "id", and the other image favourites.
                if (view == holder.favSelectedImg) {
                    args.putString("id", finalMaster_id);
                    FavouritesHelper.getInstance().doUnfavourite(context, args, favouriteListner);
                } else {
                    // Every attribute name becomes a bundle key holding its value, so a duplicate
                    // name keeps the later value.
                    for (Attributes attribute : homeLists[position].getAttributes()) {
                        args.putString(attribute.getName(), attribute.getValue());
                    }
                    FavouritesHelper.getInstance().doFavourite(context, args, favouriteListner);
                }
            }
        };
        holder.favSelectedImg.setOnClickListener(starListener);
        holder.favUnSelectedImg.setOnClickListener(starListener);
    }

    @Override
    public int getItemCount() {
        // The row count is the length of the array passed to the constructor.
        return homeLists.length;
    }

    /**
     * Holds the two star images, the label and the clickable row layout from favourite_list_items.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView favSelectedImg, favUnSelectedImg;
        TextView favItemName;
        LinearLayout favItemLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            favSelectedImg = itemView.findViewById(R.id.img_fav_selection);
            favUnSelectedImg = itemView.findViewById(R.id.img_fav_unselection);
            favItemName = itemView.findViewById(R.id.tv_fav_item_name);
            favItemLayout = itemView.findViewById(R.id.ll_fav_item);
        }
    }
}
