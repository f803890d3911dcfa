package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Text field with a picker icon (product SKU): the record's value; edits go back into the record.
 * The icon opens the product tree; the host keeps this field as the tree-picker target and hands
 * the tree's result back, whose SKU becomes the field's value.
 */
public class MZEditTextWithIcon extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    MZSectionFragment parentFragment;

    public MZEditTextWithIcon(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentFragment = parentFragment;
    }

    public static final int PRODUCT_TREE_REQUEST = 1555;

    @Override
    public View getView(int idNum) throws UIException {
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curEditTextTreeView = this;
        }
        LinearLayout row = new LinearLayout(mzContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(valueEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView treeIcon = new TextView(mzContext);
        treeIcon.setId(R.id.mzedittext_tree_icon);
        treeIcon.setText("Tree");
        treeIcon.setPadding(12, 12, 12, 12);
        treeIcon.setVisibility(valueEditText.isEnabled() ? View.VISIBLE : View.GONE);
        treeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mzContext instanceof MZBaseDyActivity) {
                    ((MZBaseDyActivity) mzContext).curEditTextTreeView = MZEditTextWithIcon.this;
                }
                mzContext.startActivityForResult(new Intent(mzContext, ProductTreeViewActivity.class), PRODUCT_TREE_REQUEST);
            }
        });
        row.addView(treeIcon);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, row);
    }

    /** The product tree's result: its SKU becomes the field's value (and so the record's). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PRODUCT_TREE_REQUEST && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("sku") != null) {
            valueEditText.setText(data.getStringExtra("sku"));
        }
    }
}
