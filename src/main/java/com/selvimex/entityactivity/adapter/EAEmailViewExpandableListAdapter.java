/*
 * Shows a list of email notifications as an expandable list in which every notification is one
 * group with exactly one child. The group row is a summary card: a name and initial, an attachment
 * marker, a short plain-text body and a Sent/Received label. The child row shows the full body,
 * with tappable record links and a list of attachments. Both row builders reuse convertView and
 * first point the adapter's shared view fields at the current row through initGroupViews or
 * initChildViews, so those fields always refer to the row being bound. Bodies arrive hex-encoded
 * and are decoded as UTF-8 HTML, and AccessControlManager feature and privilege checks decide
 * which fields are visible.
 */
package com.selvimex.entityactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.CustomTextHyperlinkSpannable;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.notification.Notification;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.ImageDownloadListener;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.MZVerticalListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class EAEmailViewExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Must be an activity, not just any Context: it inflates rows, starts
     * AttachmentFullScreenActivity and is finished after a warranty link is opened.
     */
    AppCompatActivity context;
    LayoutInflater inflater;
    List<Notification> notificationsList;
    Bundle bundle;
    /**
     * Holds the adapter of the most recently bound child row, and openAttachment reads it, so its
     * value depends on which child was bound last.
     */
    public EntityActivityAttachmentsListAdapter attachmentsListAdapter;
    /**
     * Recreated empty by every initChildViews call, then filled with the current group's
     * attachments only.
     */
    List<EntityAttachment> attachmentsList;
    private LinearLayout ll_simple_email_layout;
    private TextView txt_ea_from_emaild, txt_ea_to_emaild;
    /**
     * Loaded once from the app's assets, then applied to the attachment icon view on every group
     * bind.
     */
    Typeface typeface_images;

    public EAEmailViewExpandableListAdapter(AppCompatActivity context, List<Notification> notificationsList, Bundle bundle) {
        this.context = context;
        this.notificationsList = notificationsList;
        this.bundle = bundle;
        this.inflater = LayoutInflater.from(this.context);
        typeface_images = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");
    }


    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list view never asks getGroup or getGroupView for
        // a position.
        return notificationsList != null ? notificationsList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1; //Because we know we only have one child
    }

    @Override
    public Object getGroup(int groupPosition) {
        return notificationsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child has no data of its own; it returns the group's notification, and childPosition
        // is ignored.
        return notificationsList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not track rows
        // across data changes.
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

    /**
     * Rebound on each group bind by initGroupViews; it is hidden when the simple email layout is
     * used instead.
     */
    RelativeLayout relative_layout_email_card;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Inflating against parent without attaching lets the parent's layout params apply to the
        // row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ea_email_view_list_group_item, parent, false);
        }
        // Order matters: initGroupViews must run before the visibility checks and the setText
        // calls, because both act on the fields it assigns.
        initGroupViews(convertView);
        displayGroupFieldsBasedOnFeaturesAndConditions();
        if (notificationsList != null && notificationsList.get(groupPosition) != null) {
            // Check Trimble client - if yes -> show "user name_sender to receiver"
            if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
                // The initial is the first character of the uppercased sender, so "bob" shows "B";
                // an empty sender clears both fields.
                if (notificationsList.get(groupPosition).getNotificationFrom() != null && !notificationsList.get(groupPosition).getNotificationFrom().isEmpty()) {
                    txt_email_user_name.setText(notificationsList.get(groupPosition).getNotificationFrom());
                    txt_user_name_short.setText("" + notificationsList.get(groupPosition).getNotificationFrom().toUpperCase().charAt(0));
                } else {
                    txt_email_user_name.setText("");
                    txt_user_name_short.setText("");
                }
            } else {
                // Outside that feature the card is titled by the recipient. When recipient is
                // empty, the name fields are cleared.
                if (notificationsList.get(groupPosition).getNotificationTo() != null && !notificationsList.get(groupPosition).getNotificationTo().isEmpty()) {
                    txt_email_user_name.setText(notificationsList.get(groupPosition).getNotificationTo());
                    txt_ea_to_emaild.setText(notificationsList.get(groupPosition).getNotificationTo());
                    // The from and to detail views are only filled in this branch; under the
                    // feature they keep whatever the layout or a reused row held.
                    txt_ea_from_emaild.setText(notificationsList.get(groupPosition).getNotificationFrom());
                    txt_user_name_short.setText("" + notificationsList.get(groupPosition).getNotificationTo().toUpperCase().charAt(0));
                } else {
                    txt_email_user_name.setText("");
                    txt_ea_to_emaild.setText("");
                    txt_ea_from_emaild.setText(notificationsList.get(groupPosition).getNotificationFrom());
                    txt_user_name_short.setText("");
                }
            }

            // The marker is shown only for a non-empty attachment list; a null list and an empty
            // list both hide it.
            if (notificationsList.get(groupPosition).getAttachments() != null && notificationsList.get(groupPosition).getAttachments().size() > 0) {
                txt_email_attachment_icon.setVisibility(View.VISIBLE);
            } else {
                txt_email_attachment_icon.setVisibility(View.GONE);
            }

            // Only the first definition's body is shown; it is hex-encoded UTF-8 HTML. An empty
            // defns list is skipped.
            if (notificationsList.get(groupPosition).getDefns() != null && !notificationsList.get(groupPosition).getDefns().isEmpty() && notificationsList.get(groupPosition).getDefns().get(0) != null && notificationsList.get(groupPosition).getDefns().get(0).getBody() != null) {
                try {
                    byte[] body = Hex.decodeHex((notificationsList.get(groupPosition).getDefns().get(0).getBody().toCharArray()));
                    String test1 = new String(body, "UTF-8");
                    // Strips HTML comments before rendering; (?s) lets the pattern span newlines,
                    // so "<!-- a\nb -->\n<p>Hi</p>" renders as "Hi".
                    String data = test1.replaceAll("(?s)<!--.*?-->", "");
                    txt_email_desc.setText(Html.fromHtml(data).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Compares the sender with the logged-in user's email, ignoring case; a null sender or
            // a null session email gives "Received".
            if (notificationsList.get(groupPosition).getNotificationFrom() != null && CommonUtilities.getInstance().getUserSessionInfo(context).getEmail() != null && CommonUtilities.getInstance().getUserSessionInfo(context).getEmail().equalsIgnoreCase(notificationsList.get(groupPosition).getNotificationFrom())) {
                txt_email_sent_received.setText("Sent");
            } else {
                txt_email_sent_received.setText("Received");
            }

            if (isExpanded) {
                if (notificationsList != null && notificationsList.get(groupPosition) != null && notificationsList.get(groupPosition).getAttachments() != null) {
                    int attachmentListSize = notificationsList.get(groupPosition).getAttachments().size();

                }

            }
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);

        // The expandGroup call just above runs on every header bind, so each displayed group opens
        // its child whatever isExpanded says.
        return convertView;
    }

    /**
     * Applies only when the client feature is enabled: the Sent/Received label is hidden while
     * keeping its space, and without ACTIVITY_SAVE access the name keeps its space but the initial
     * is removed. With the feature off, visibility stays as the layout sets it.
     */
    private void displayGroupFieldsBasedOnFeaturesAndConditions() {
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
            txt_email_sent_received.setVisibility(View.INVISIBLE);
            // Hide -> user name if user does not have ACTIVITY_SAVE access
            if (AccessControlManager.getInstance().isAccessAllowed(context, "ACTIVITY_SAVE", null, null)) {
                txt_email_user_name.setVisibility(View.VISIBLE);
                txt_user_name_short.setVisibility(View.VISIBLE);
            } else {
                txt_email_user_name.setVisibility(View.INVISIBLE);
                txt_user_name_short.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the list to EntityActivityHandler with a listener that only logs the start; progress
     * and finish callbacks do nothing.
     */
    private void downloadAttachments(List<EntityAttachment> entityitemAttachments) {
        EntityActivityHandler.getInstance().downloadAttachments(context, entityitemAttachments, new ImageDownloadListener() {
            @Override
            public void onDownloadStarted() {
                System.out.println("sam attachments images download started");
            }

            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public void onDownloadFinished() {

            }
        }, false);
    }

    /**
     * Shared across rows: each points at a view of whichever group row initGroupViews bound last.
     */
    TextView txt_email_month,
            txt_email_attachment_icon, txt_email_date, txt_email_sent_received, txt_email_user_name,
            txt_user_name_short,
            txt_email_desc,
            txt_email_desc_dots;

    /**
     * Looks up every group view in the given row and stores it in the shared fields, applies the
     * asset font to the attachment icon and picks the card or simple layout.
     */
    private void initGroupViews(View view) {
        txt_user_name_short = view.findViewById(R.id.txt_user_name_short);
        txt_email_user_name = view.findViewById(R.id.txt_email_user_name);
        txt_email_month = view.findViewById(R.id.txt_email_month);
        txt_email_attachment_icon = view.findViewById(R.id.txt_email_attachment_icon);

        txt_email_date = view.findViewById(R.id.txt_email_date);

        txt_email_desc = view.findViewById(R.id.txt_email_desc);
        txt_email_desc_dots = view.findViewById(R.id.txt_email_desc_dots);

        txt_email_sent_received = view.findViewById(R.id.txt_email_sent_received);
        relative_layout_email_card = view.findViewById(R.id.relative_layout_email_card);

        txt_email_attachment_icon.setTypeface(typeface_images);

        txt_ea_from_emaild = view.findViewById(R.id.txt_ea_from_emaild);
        txt_ea_to_emaild = view.findViewById(R.id.txt_ea_to_emaild);
        ll_simple_email_layout = view.findViewById(R.id.ll_simple_email_layout);
        // For the client Utils checks for, the simple from/to layout replaces the card; otherwise
        // visibility is left as the layout sets it.
        if (Utils.getInstance().isAClient("bluestar")) {
            ll_simple_email_layout.setVisibility(View.VISIBLE);
            relative_layout_email_card.setVisibility(View.GONE);
        }

    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params from XML are not applied
            // against the list.
            convertView = infalInflater.inflate(R.layout.ea_email_view_list_child_item, null);
        }
        try {
            // Binding and feature checks must come first, because every later step writes to the
            // fields they set.
            initChildViews(convertView);
            displayChildFieldsBasedOnFeaturesAndConditions();
            // Clears state a reused child view may carry from another group before this group's
            // content is filled in.
            txt_email_expand_desc.setText("");
            listview_email_attachments.setVisibility(View.GONE);
            if (notificationsList != null && notificationsList.get(groupPosition) != null) {
                // Unlike the group row, this check does not test defns for emptiness; an empty
                // list throws and is caught below.
                if (notificationsList.get(groupPosition).getDefns() != null && notificationsList.get(groupPosition).getDefns().get(0) != null && notificationsList.get(groupPosition).getDefns().get(0).getBody() != null) {

                    byte[] body = Hex.decodeHex((notificationsList.get(groupPosition).getDefns().get(0).getBody().toCharArray()));
                    String test = new String(body, "UTF-8");
                    // Bodies containing links go through span building; all others are shown as
                    // plain text with HTML comments removed.
                    if (test.contains("href=")) {
                        String valueString = Html.fromHtml(test).toString();
                        // Splits the raw HTML at each anchor start; piece 0 is the text before the
                        // first anchor, and pieces without both href= and sblox= are skipped.
                        String[] items = test.split("<a");
                        SpannableStringBuilder spanTxt = new SpannableStringBuilder(valueString);
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].contains("href=") && items[i].contains("sblox=")) {
                                // Takes the text after "sblox=" and its opening quote up to one
                                // character before the first ">", so the closing quote is dropped:
                                // sblox="warranty"> yields warranty. It only works when the
                                // attribute sits right before ">".
                                String smartBloxName = items[i].substring(items[i].indexOf("sblox=") + 7, items[i].indexOf(">") - 1);
                                // The entity id is the anchor text, from the first ">" to "</a",
                                // so ` href="x" sblox="warranty">W12</a> ok` yields W12.
                                String entityId = items[i].substring(items[i].indexOf(">") + 1, items[i].indexOf("</a"));
                                // Finds the first place the id occurs in the rendered plain text;
                                // if the same text appears earlier, the span lands there, and a
                                // missing id skips the link.
                                int entityIdStart = valueString.indexOf(entityId);
                                if (entityIdStart < 0) {
                                    continue;
                                }

                                spanTxt.setSpan(new CustomTextHyperlinkSpannable(context, "", R.color.hyperlinkColor) {
                                    @Override
                                    public void onClick(View widget) {
                                        System.out.println("#Sam : hyperlink claims clicked smartBloxName :" + smartBloxName + entityId);
                                        if (smartBloxName != null && !smartBloxName.isEmpty()) {
                                            openSelectedHyperLinkRecord(smartBloxName, entityId);
                                        }
                                    }

                                }, entityIdStart, entityIdStart + entityId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        // LinkMovementMethod is what routes taps to the clickable spans; without
                        // it the links render but never fire.
                        txt_email_expand_desc.setText(spanTxt, TextView.BufferType.SPANNABLE);
                        txt_email_expand_desc.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        String data = test.replaceAll("(?s)<!--.*?-->", "");
                        txt_email_expand_desc.setText(Html.fromHtml(data).toString());
                    }


                }

                // The subtype comes from the constructor bundle, so every child shows the same
                // value; when it is absent the view keeps its previous text.
                if (bundle != null && bundle.getString("ACTIVITY_SUB_TYPE") != null) {
                    txt_email_expand_type_value.setText(bundle.getString("ACTIVITY_SUB_TYPE"));
                }

                if (notificationsList.get(groupPosition).getAttachments() != null && notificationsList.get(groupPosition).getAttachments().size() > 0) {

                    // Ids are rewritten from positions, so three attachments get ids 0, 100 and
                    // 200.
                    attachmentsList.addAll(notificationsList.get(groupPosition).getAttachments());
                    for (int i = 0; i < attachmentsList.size(); i++) {
                        attachmentsList.get(i).setId((long) (i * 100));
                    }
                    // The adapter field is replaced on every child bind; the click listener
                    // restores this child's adapter before openAttachment reads it.
                    attachmentsListAdapter = new EntityActivityAttachmentsListAdapter(context, attachmentsList, false);
                    final EntityActivityAttachmentsListAdapter boundAdapter = attachmentsListAdapter;


                    listview_email_attachments.setVisibility(View.VISIBLE);
                    listview_email_attachments.setAdapter(attachmentsListAdapter);
                    listview_email_attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            attachmentsListAdapter = boundAdapter;
                            openAttachment(position, view.getTag(R.id.iv_attachment_thumbnail));
                        }
                    });


                } else {
                    listview_email_attachments.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while binding, such as bad hex or a malformed anchor, is printed, and
            // the partly filled view is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only "warranty" is handled: it opens the SB_WARRANTY record for the entity id and finishes
     * the host activity; any other name does nothing.
     */
    private void openSelectedHyperLinkRecord(String smartBloxName, String entityId) {
        switch (smartBloxName) {
            case "warranty":
                SBNavUtils sbNavUtils = new SBNavUtils();
                sbNavUtils.openItemFromSB(context, "SB_WARRANTY", entityId, 3, null);

                context.finish();
                break;
        }
    }

    /**
     * With the client feature enabled, the activity type label and its value are removed from the
     * child row.
     */
    private void displayChildFieldsBasedOnFeaturesAndConditions() {
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
            txt_email_expand_type.setVisibility(View.GONE);
            txt_email_expand_type_value.setVisibility(View.GONE);
        }
    }

    TextView txt_email_expand_desc;
    TextView txt_email_expand_type, txt_email_expand_type_value;
    MZVerticalListView listview_email_attachments;

    /**
     * Sends the whole attachment list as JSON under ENTITY_ATTACHMENT, plus the tapped item's URL
     * as SELECTED_IMAGE when it has one, to the full-screen viewer. The local Bundle is separate
     * from the constructor's bundle field.
     */
    private void openAttachment(int position, Object tag) {

        if (attachmentsListAdapter != null && attachmentsListAdapter.getAttachmentList() != null) {

            Bundle bundle = new Bundle();
            bundle.putString("ENTITY_ATTACHMENT", new Gson().toJson(attachmentsListAdapter.getAttachmentList()));
            if (attachmentsListAdapter.getAttachmentList().get(position).getUrl() != null) {
                bundle.putString("SELECTED_IMAGE", attachmentsListAdapter.getAttachmentList().get(position).getUrl());
            }

            Intent intentItemsList = new Intent(context, AttachmentFullScreenActivity.class);
            intentItemsList.putExtras(bundle);
            context.startActivity(intentItemsList);

        }
    }

    /**
     * Binds the child view fields for the current row and starts a fresh attachment list; a lookup
     * failure is printed, and the fields keep their earlier values.
     */
    private void initChildViews(View view) {
        try {
            txt_email_expand_desc = view.findViewById(R.id.txt_email_expand_desc);
            txt_email_expand_type = view.findViewById(R.id.txt_email_expand_type);
            txt_email_expand_type_value = view.findViewById(R.id.txt_email_expand_type_value);
            listview_email_attachments = view.findViewById(R.id.listview_email_attachments);
            listview_email_attachments.setExpanded(true);
            attachmentsList = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole; taps are handled by the text spans and by the
        // attachment list's own item listener.
        return false;
    }
}
