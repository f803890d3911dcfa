/*
 * Shows the activity's context fields as read-only label rows. For each context field of the
 * activity's vocForm whose name is a key in filteredDisplayAttributes, it inflates a label layout,
 * sets the mapped display text as the label and the field's value as the value, and appends the
 * row to sectionContainerLayout. The fieldObj argument is not read. Afterwards curView holds the
 * last row added, or null when nothing matched.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.common.UIException;
import com.selvimex.domain.voc.ContextField;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.uimodel.MZMetaField;

public class MZDummySectionFragment extends MZSectionFragment {

    @Override
    public void attachView(MZMetaField fieldObj) throws UIException {
        // Reset first so curView is null when no context field matches.
        curView = null;
        if (((MZBaseDyActivity) mzContext).filteredDisplayAttributes != null && ((MZBaseDyActivity) mzContext).filteredDisplayAttributes.size() > 0) {
            VocForm vocForm = ((MZBaseDyActivity) mzContext).vocForm;
            if (vocForm != null && vocForm.getContextDefinition() != null && vocForm.getContextDefinition().getContextFields() != null && vocForm.getContextDefinition().getContextFields().size() > 0) {
                LayoutInflater m_mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < vocForm.getContextDefinition().getContextFields().size(); i++) {
                    ContextField curContextField = (ContextField) vocForm.getContextDefinition().getContextFields().get(i);
                    // Rows follow the order of the context field list, not the map. Fields whose
                    // names are not map keys are skipped.
                    if (curContextField != null && curContextField.getName() != null && ((MZBaseDyActivity) mzContext).filteredDisplayAttributes.containsKey(curContextField.getName())) {
                        curView = m_mzInfalter.inflate(R.layout.mzlabel_layout, null);
                        TextView lableText = (TextView) curView.findViewById(R.id.mztext_lable_text);
                        TextView iscompulsoryText = (TextView) curView.findViewById(R.id.iscompulsoryText);
                        LinearLayout lableValueLinearLayout = (LinearLayout) curView.findViewById(R.id.lableValueLinearLayout);
                        LinearLayout label_outline_view = (LinearLayout) curView.findViewById(R.id.label_outline_view);
                        TextView mzdlabel_info_icon = (TextView) curView.findViewById(R.id.mzlabel_info_icon);
                        LinearLayout lableHeadingLinearLayout = (LinearLayout) curView.findViewById(R.id.lableHeadingLinearLayout);
                        TextView mztext_lable_value_text = (TextView) curView.findViewById(R.id.mztext_lable_value_text);

                        // A null display text leaves the layout's default label text in place.
                        if (((MZBaseDyActivity) mzContext).filteredDisplayAttributes.get(curContextField.getName()) != null) {
                            lableText.setText(((MZBaseDyActivity) mzContext).filteredDisplayAttributes.get(curContextField.getName()));
                        }
                        if (curContextField.getValue() != null) {
                            mztext_lable_value_text.setText(curContextField.getValue());
                        }
                        // The row's tag is its label TextView.
                        curView.setTag(lableText);
                        if (curView != null) {
                            sectionContainerLayout.addView(curView);
                        }
                    }
                }
            }
        }
    }
}
