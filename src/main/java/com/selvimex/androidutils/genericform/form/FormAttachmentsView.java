/*
 * Builds the attachment row: a label, a count read from the field's stored value, and a button
 * that opens the system picker for any file type. Each picked file handed to onActivityResult adds
 * one to the count, stores it in the field, shows it and revalidates the field.
 */
package com.selvimex.androidutils.genericform.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Attachment field of the generic form: an "Attach" button opens the system file picker
 * (request 0) and the field's value is the number of files attached.
 */
public class FormAttachmentsView extends FormWidget {

    /**
     * One-shot flag set by another widget's hide formula; the next attachment widget built is
     * hidden.
     */
    public static boolean isHidden = false;

    protected final Field _field;
    protected final int _index;
    protected final Form mForm;
    protected final AppCompatActivity _activity;
    protected TextView _count;

    public FormAttachmentsView(Form form, List<Field> fields, Context context, String name, int id,
                               Map<String, String> appMesagesMap, String skiprules, String inspFormStatus,
                               int groupIndex, int childIndex, boolean isFromVocSB, FormFragment fragment) {
        super(context, name);
        mForm = form;
        _activity = (AppCompatActivity) context;
        // The field for this widget is looked up by id; indexOf falls back to position 0 when no
        // field has that id.
        _index = indexOf(fields, id);
        _field = fields.get(_index);

        addLabel(context, name, isRequired(_field));
        _count = new TextView(context);
        _count.setPadding(10, 0, 10, 0);
        _count.setText(countOf(_field) + "");
        _layout.addView(_count);
        Button attach = new Button(context);
        attach.setText("Attach");
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // The picker's result goes back to the activity with request code 0, not to this
                // button.
                _activity.startActivityForResult(intent, 0);
            }
        });
        _layout.addView(attach);
        addValidationLabel(context, _field, appMesagesMap);

        // Checked after the whole row is built so that the label, count, button and message hide
        // together; the flag is cleared at once so only this widget is hidden.
        if (isHidden) {
            _layout.setVisibility(View.GONE);
            isHidden = false;
        }
    }

    /**
     * Parses the stored value as a count: null or "" gives 0, "3" gives 3, and "abc" gives 0.
     */
    private static int countOf(Field field) {
        try {
            return field.getValue() == null || field.getValue().isEmpty() ? 0 : Integer.parseInt(field.getValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A picked file adds one to the field's count.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without a file URI, leaves the count unchanged; with a
        // stored "2", a successful pick stores and shows "3".
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            _field.setValue((countOf(_field) + 1) + "");
            _count.setText(_field.getValue());
            VOCValidationHelper.validateField(_activity, mForm, _field, _index, _field.getValue());
        }
    }

    @Override
    public String getValue() {
        return countOf(_field) + "";
    }
}
