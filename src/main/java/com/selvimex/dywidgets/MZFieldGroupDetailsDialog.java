/*
 * Opens a dialog listing a field group's title and one editable text field per member; each field
 * writes into the host's record as the user types. showDetailsDailog must run first, because it
 * builds the dialog and keeps the fields, base id and title that later redraws through
 * updateDetailsDialog and invalidateViews reuse. Close dismisses the dialog and asks an
 * MZBaseDyActivity host to redraw from its current record JSON and mode.
 */
package com.selvimex.dywidgets;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * The details of a field group in a dialog: its title and its member fields as editable fields
 * of the record, and Close, which redraws the host's pages so the group's row shows the edits.
 * fgDialog is the dialog of a group opened from inside another group.
 */
public class MZFieldGroupDetailsDialog {

    AppCompatActivity mzContext;
    MZMetaField groupField;
    MZSectionFragment parentFragment;
    public Dialog dialog;
    public Dialog fgDialog;
    private MZMetaField[] fields;
    private int idNum;
    private String title;
    private LinearLayout content;

    public MZFieldGroupDetailsDialog(AppCompatActivity context, MZMetaField groupField, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.groupField = groupField;
        this.parentFragment = parentFragment;
    }

    /**
     * Each call replaces dialog and content, so later updates redraw only the latest dialog.
     */
    public void showDetailsDailog(MZMetaField[] fields, MZDomainUtils domUtils, int idNum, String title) throws UIException {
        this.fields = fields;
        this.idNum = idNum;
        this.title = title;
        dialog = new Dialog(mzContext);
        ScrollView scrollView = new ScrollView(mzContext);
        content = new LinearLayout(mzContext);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        LinearLayout frame = new LinearLayout(mzContext);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(scrollView);
        Button close = new Button(mzContext);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The host redraws from host.domObjJSonString, which the member fields update on
                // each edit.
                if (mzContext instanceof MZBaseDyActivity) {
                    MZBaseDyActivity host = (MZBaseDyActivity) mzContext;
                    host.refreshOnlyUI(host.domObjJSonString, null, host.MODE);
                }
            }
        });
        frame.addView(close);
        dialog.setContentView(frame);
        // The dialog is filled before show, so it opens with its fields already in place.
        fill(domUtils);
        dialog.show();
    }

    /** Shows the group's fields again from the given record. */
    public void updateDetailsDialog(MZDomainUtils domUtils, MZMetaField field) {
        // A null field keeps the current group and member list and only rereads the values.
        if (field != null) {
            groupField = field;
            fields = field.getFieldList();
        }
        invalidateViews(domUtils);
    }

    /** Redraws the fields from the given record. */
    public void invalidateViews(MZDomainUtils domUtils) {
        // content is null until showDetailsDailog runs, so an earlier call does nothing; build
        // errors are printed, not thrown.
        if (content != null) {
            try {
                fill(domUtils);
            } catch (UIException e) {
                e.printStackTrace();
            }
        }
    }

    private void fill(MZDomainUtils domUtils) throws UIException {
        // Removing all views first keeps a redraw from stacking a second set of fields.
        content.removeAllViews();
        TextView titleText = new TextView(mzContext);
        titleText.setText(title);
        content.addView(titleText);
        // With no member list, only the title is shown.
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            // Member i gets id idNum + i, e.g. idNum 100 with three members gives 100, 101 and
            // 102. Each member uses MZEditTextWithLable whatever its type, so textarea and decimal
            // members still get their own input type.
            View fieldView = new MZEditTextWithLable(mzContext, fields[i], domUtils, parentFragment).getView(idNum + i);
            // The tag ties each row to the field it shows.
            fieldView.setTag(fields[i]);
            content.addView(fieldView);
        }
    }
}
