/*
 * Supplies list rows for actions, one per EntityXRefResult in the list given at construction. For
 * each row, getView inflates a fresh layout and sets an icon font on the icon text. It picks the
 * icon text by the item's lowercased code, and the label shows the item's name. Items whose code
 * is outside the known set keep their row, but its action layout is hidden. A null list yields
 * zero rows.
 */
package com.selvimex.entityactivity.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

public class ActivityActionsAdapter extends BaseAdapter {

    /**
     * The list passed in is stored as is, not copied, and getCount and getView read it afresh on
     * each call.
     */
    Context context;
    List<EntityXRefResult> entityXRefResults;
    LayoutInflater inflater;

    /**
     * The inflater is looked up once here from the context's system service and reused for every
     * row.
     */
    public ActivityActionsAdapter(Context context, List<EntityXRefResult> entityXRefResults) {
        this.context = context;
        this.entityXRefResults = entityXRefResults;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        if (entityXRefResults != null) {
            return entityXRefResults.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the boxed Integer 0, not an EntityXRefResult. getCount is
        // 0 in that case, so a list view has no position to ask for.
        if (entityXRefResults != null) {
            return entityXRefResults.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over from a recycled row.
        View view = inflater.inflate(R.layout.actionslist_layout, parent, false);

        // The icon font is loaded from the app's assets on every call, and the icon text set below
        // is drawn with it.
        Typeface typeface = (Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf"));
        LinearLayout ll_action = (LinearLayout) view.findViewById(R.id.ll_bottom_sheetitem);
        TextView icon = (TextView) view.findViewById(R.id.action_icon);
        icon.setTypeface(typeface);
        TextView label = (TextView) view.findViewById(R.id.action_label);
        if (entityXRefResults != null) {
            // Matching uses the lowercased code, so "Email" and "EMAIL" both take the email case.
            // A null code throws here.
            switch (entityXRefResults.get(position).getCode().toLowerCase()) {
                case "email":
                    // Each icon case passes the same resource string as both arguments to
                    // getLocaleString. The fragment's captions instead pass a locale_ resource and
                    // a separate label_ resource.
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_email), context.getString(R.string.icon_email)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "call":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_call), context.getString(R.string.icon_call)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "sms":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_sms_text), context.getString(R.string.icon_sms_text)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "assign":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_assign), context.getString(R.string.icon_assign)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "comment":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_comments), context.getString(R.string.icon_comments)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "attachment":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_attachments), context.getString(R.string.icon_attachments)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "resolution":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_resolution), context.getString(R.string.icon_resolution)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "video":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_video), context.getString(R.string.icon_video)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "documents":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.icon_documents), context.getString(R.string.icon_documents)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "mediagallery":
                    // The last two cases read resources named sb_gallery and activity_sb_knowledge
                    // rather than an icon_ resource.
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.sb_gallery), context.getString(R.string.sb_gallery)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;
                case "knowledge":
                    icon.setText(LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.activity_sb_knowledge), context.getString(R.string.activity_sb_knowledge)));
                    label.setText(entityXRefResults.get(position).getName());
                    break;

                default:
                    // Only the action layout is hidden. The row is still counted and returned, and
                    // its icon and label stay as inflated.
                    ll_action.setVisibility(View.GONE);

            }
        }
        return view;
    }
}
