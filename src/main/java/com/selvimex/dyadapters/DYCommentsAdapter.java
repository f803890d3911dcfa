/*
 * Binds a list of EntityComment objects to recycled list rows, showing author, date and body, and
 * marking the signed-in user's own comments. It can also highlight the comment selected in an
 * EANewCommentsFragment and offer a delete control. The constructor decides which extras are
 * active: only an adapter given an EntityActivity can show the delete control or take author and
 * date from that activity's extension. Deleting runs showDeleteDialog, then deleteActivity, then a
 * server call whose success callback removes the comment from the shared list and redraws the
 * rows.
 */
package com.selvimex.dyadapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.fragments.EANewCommentsFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.ArrayList;
import java.util.List;

public class DYCommentsAdapter extends BaseAdapter {

    AppCompatActivity context;
    LayoutInflater inflater;
    /**
     * Stored by reference from the constructor, so a successful delete also removes the comment
     * from the caller's list; getView reads it directly by position.
     */
    List<EntityComment> globalCommentsList;
    /**
     * Set only by the first constructor; while null the delete control never appears and the
     * extension author/date override is skipped.
     */
    EntityActivity entityActivity;
    /**
     * Set only by the third constructor; it supplies the selected comment id used to highlight a
     * row.
     */
    EANewCommentsFragment eaNewCommentsFragment;
    /**
     * Left false by the second constructor; when true, getView hides the delete control after
     * every other check.
     */
    boolean isViewModeOnly;

    public DYCommentsAdapter(AppCompatActivity context,
                             List<EntityComment> globalCommentsList,
                             EntityActivity entityActivity,
                             boolean isViewModeOnly) {
        this.context = context;
        this.globalCommentsList = globalCommentsList;
        this.isViewModeOnly = isViewModeOnly;
        this.entityActivity = entityActivity;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Sets neither entityActivity nor eaNewCommentsFragment, so rows get no delete control, no
     * highlight and no extension override.
     */
    public DYCommentsAdapter(AppCompatActivity context,
                             List<EntityComment> globalCommentsList) {
        this.context = context;
        this.globalCommentsList = globalCommentsList;
        inflater = LayoutInflater.from(this.context);
    }

    public DYCommentsAdapter(AppCompatActivity context,
                           List<EntityComment> globalCommentsList,
                           EANewCommentsFragment eaNewCommentsFragment,
                           boolean isViewModeOnly) {
        this.context = context;
        this.globalCommentsList = globalCommentsList;
        this.isViewModeOnly = isViewModeOnly;
        this.eaNewCommentsFragment = eaNewCommentsFragment;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView and getItem for no position
        // at all.
        if (globalCommentsList != null) {
            return globalCommentsList.size();
        }
        return 0;
    }

    @Override
    public EntityComment getItem(int i) {
        return globalCommentsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift once a comment is removed.
        return i;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {

        ViewHolder holder = null;

        // Only new rows are inflated and looked up; recycled rows reuse the holder kept in their
        // tag, so anything set below for one comment stays on the view unless this call sets it
        // again.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.mzcomments_view_item, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        boolean extensionTimeShown = false;
        // With this feature enabled, author and time may come from the activity's extension record
        // instead of the comment itself.
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
            Long commentId = null;
            if (globalCommentsList.get(position).getId() != null) {
                // Comment ids are strings. A non-numeric id such as "abc" throws, is logged and
                // leaves commentId null, which rules out the extension branch. An id "42" parses
                // to 42L and can match an extension whose id is 42.
                try {
                    commentId = Long.parseLong(globalCommentsList.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Applies only when the extension id equals this comment's id and extn01Code is one of
            // two values compared ignoring case. Then extn03Value is shown as author and
            // extn01DateTime as time, and the flag keeps the later date step from overwriting that
            // time.
            if (entityActivity != null && entityActivity.getExtension() != null &&
                    commentId != null &&
                    entityActivity.getExtension().getId() != null &&
                    entityActivity.getExtension().getId().equals(commentId) &&
                    entityActivity.getExtension().getExtn01Code() != null &&
                    (entityActivity.getExtension().getExtn01Code().equalsIgnoreCase("SalesForce") || entityActivity.getExtension().getExtn01Code().equalsIgnoreCase("Remedy"))) {
                holder.txt_comment_user.setText("- " + entityActivity.getExtension().getExtn03Value());
                holder.txt_comments_date_time.setText(entityActivity.getExtension().getExtn01DateTime());
                extensionTimeShown = true;
            } else {
                if (globalCommentsList.get(position).getCreatedByUser() != null) {
                    holder.txt_comment_user.setText("- " + globalCommentsList.get(position).getCreatedByUser());
                } else {
                    holder.txt_comment_user.setText("");
                }
                if (globalCommentsList.get(position).getCreatedDate() != null) {
                    holder.txt_comments_date_time.setText(globalCommentsList.get(position).getCreatedDate());
                } else {
                    holder.txt_comments_date_time.setText("");
                }
            }
        } else {
            if (globalCommentsList.get(position).getCreatedByUser() != null) {
                holder.txt_comment_user.setText("- " + globalCommentsList.get(position).getCreatedByUser());
            } else {
                holder.txt_comment_user.setText("");
            }
            if (globalCommentsList.get(position).getCreatedDate() != null) {
                holder.txt_comments_date_time.setText(globalCommentsList.get(position).getCreatedDate());
            } else {
                holder.txt_comments_date_time.setText("");
            }
        }

        // Colors are reset first because a recycled row may still carry the highlight colors of a
        // previously selected comment.
        holder.ll_comment_body.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.txt_comment_body.setTextColor(context.getResources().getColor(R.color.comments_desc_color));
        holder.txt_comment_user.setTextColor(context.getResources().getColor(R.color.comments_desc_color));

        if(globalCommentsList != null && globalCommentsList.size() >0 && globalCommentsList.get(position) != null && globalCommentsList.get(position).getId() != null) {
            // Highlights the row whose id equals, ignoring case, the comment id currently selected
            // in the fragment.
            if (eaNewCommentsFragment != null && eaNewCommentsFragment.getSelectedCommentId() != null
                    && eaNewCommentsFragment.getSelectedCommentId().equalsIgnoreCase(globalCommentsList.get(position).getId())) {
                holder.ll_comment_body.setBackgroundColor(context.getResources().getColor(R.color.activity_bottom_optins_header));
                holder.txt_comment_body.setTextColor(context.getResources().getColor(R.color.white));
                holder.txt_comment_user.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (globalCommentsList.get(position).getComments() != null) {
            holder.txt_comment_body.setText(globalCommentsList.get(position).getComments());
        } else {
            holder.txt_comment_body.setText("");
        }

        // This runs after the branch above. A non-null createdDate is applied unless the
        // extension date/time was set there.
        if (!extensionTimeShown && globalCommentsList.get(position).getCreatedDate() != null) {
            holder.txt_comments_date_time.setText(globalCommentsList.get(position).getCreatedDate());
        }

        // The listener captures this call's position, so a click deletes whichever comment sat at
        // that position when the row was last bound.
        if (entityActivity != null && EntityActivityHandler.getInstance().isEACommentDeleteFnAvailable(context)) {
            holder.txt_comment_delete.setVisibility(View.VISIBLE);
            holder.txt_comment_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(entityActivity, globalCommentsList.get(position));
                }
            });
        }

        // Compares the author with the session user's name, ignoring case. A match shows the
        // own-comment icon, right-aligned time and the user background; any other author gets the
        // other-user icon, left alignment and white.
        if (globalCommentsList != null && globalCommentsList.get(position) != null && globalCommentsList.get(position).getCreatedByUser() != null && globalCommentsList.get(position).getCreatedByUser().equalsIgnoreCase(CommonUtilities.getInstance().getUserSessionInfo(context).getName())) {
            holder.txt_user_me_img.setVisibility(View.VISIBLE);
            holder.txt_user_other_img.setVisibility(View.GONE);
            holder.txt_comments_date_time.setGravity(Gravity.RIGHT);
            holder.card_view_comments.setCardBackgroundColor(context.getResources().getColor(R.color.global_comments_user_background_color));
        } else {
            holder.txt_user_other_img.setVisibility(View.VISIBLE);
            holder.txt_user_me_img.setVisibility(View.GONE);
            holder.txt_comments_date_time.setGravity(Gravity.LEFT);
            holder.card_view_comments.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Checked last so that view-only mode overrides the visibility set by the delete check
        // above.
        if (isViewModeOnly) {
            holder.txt_comment_delete.setVisibility(View.GONE);
        }

        return itemView;
    }


    /**
     * The dialog cannot be dismissed by back or an outside touch. Only Delete goes on to
     * deleteActivity, and Cancel just closes it.
     */
    public void showDeleteDialog(final EntityActivity entityActivity, final EntityComment entityComment) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to delete this comment ?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        deleteActivity(entityActivity, entityComment);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog showDialog = alertDialog.create();
        showDialog.setTitle("Info");
        showDialog.show();
    }

    public void deleteActivity(final EntityActivity entityActivity, final EntityComment entityComment) {
        if (entityActivity != null) {

            // The request sends the whole activity as JSON under postString, with its comments
            // replaced by a one-element list holding only the comment to delete. This changes the
            // passed activity object itself, which from a row's delete control is the adapter's
            // own entityActivity.
            Bundle bundle = new Bundle();
            ArrayList<EntityComment> entityCommentsList = new ArrayList<>();
            entityCommentsList.add(entityComment);

            entityActivity.setComments(null);
            entityActivity.setComments(entityCommentsList);

            bundle.putString("postString", new Gson().toJson(entityActivity, EntityActivity.class));
            bundle.putString("ACTIVITY_TYPE", "COMMENT");

            EntityActivityHandler.getInstance().deleteEntityActivity(context, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // Success means a meta status equal to SUCCESS, ignoring case. Only then is
                    // the comment removed from the shared list by equals and the rows rebound; any
                    // other result leaves the list untouched and shows a failure toast.
                    if (result != null && result.getMeta() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        Toast.makeText(context, "Comment Deleted Successfully", Toast.LENGTH_SHORT).show();
                        globalCommentsList.remove(entityComment);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Comment Deletion failed, please try again..", Toast.LENGTH_SHORT).show();
                    }
                }
            }, false);
        } else {
            Toast.makeText(context, "Something went wrong please try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Not static, so it can use the adapter's context to load the icon font.
     */
    public class ViewHolder {
        LinearLayout ll_comment;
        public TextView txt_comment_user;
        public TextView txt_comment_body;
        TextView txt_user_other_img;
        TextView txt_user_me_img;
        TextView txt_comments_date_time;
        CardView card_view_comments;
        public LinearLayout ll_comment_body;
        TextView txt_comment_delete;

        public ViewHolder(View view) {
            txt_comments_date_time = (TextView) view.findViewById(R.id.txt_comments_date_time);
            card_view_comments = (CardView) view.findViewById(R.id.card_view_comments);
            txt_comment_body = (TextView) view.findViewById(R.id.txt_comment_body);
            txt_comment_user = (TextView) view.findViewById(R.id.txt_comment_user);
            txt_user_other_img = (TextView) view.findViewById(R.id.txt_user_other_img);
            txt_user_me_img = (TextView) view.findViewById(R.id.txt_user_me_img);
            ll_comment_body = (LinearLayout) view.findViewById(R.id.ll_comment_body);
            txt_comment_delete = (TextView) view.findViewById(R.id.txt_comment_delete);
            ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

            // The font is loaded from assets each time a holder is built, which is once per
            // inflated row. It is applied to both avatar icons and the delete control.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");

            txt_user_me_img.setTypeface(typeface);
            txt_comment_delete.setTypeface(typeface);
            txt_user_other_img.setTypeface(typeface);
        }
    }

}
