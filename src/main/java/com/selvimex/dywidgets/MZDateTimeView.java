package com.selvimex.dywidgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date-and-time field: the record's date-time in the user's "DateTime" format; when editable, a
 * tap picks the date, then the time, and the picked value goes back into the record. The host
 * keeps the last one built so the page can store its shown value once the page is built.
 */
public class MZDateTimeView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    MZDynamicViewContainer parentViewContainer;
    TextView valueText;

    public MZDateTimeView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentViewContainer = parentViewContainer;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueText = MZFieldViewHelper.text(mzContext, MZFieldViewHelper.value(fieldObj, domUtils));
        if (MZFieldViewHelper.isEditable(mzContext, fieldObj)) {
            valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate();
                }
            });
        }
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).mzDateTimeView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueText);
    }

    /** The user's date-time format, or the app's default one. */
    private SimpleDateFormat format() {
        SimpleDateFormat format = CommonUtilities.getInstance().getDateFormat(mzContext, "DateTime");
        return format != null ? format : CommonUtilities.getInstance().getDefaultDateFormat();
    }

    /** Opens the date picker on the shown date-time (now when there is none), then the time picker. */
    private void pickDate() {
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format().parse(valueText.getText().toString()));
        } catch (ParseException e) {
            // nothing shown yet: start at now
        }
        new DatePickerDialog(mzContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                new TimePickerDialog(mzContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        valueText.setText(format().format(calendar.getTime()));
                        isDirty = true;
                        updateModelKeyField();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Stores the shown value at the field's key when the field can be edited. */
    public void updateModelKeyField() {
        if (valueText != null && MZFieldViewHelper.isEditable(mzContext, fieldObj)) {
            MZFieldViewHelper.write(mzContext, domUtils, fieldObj, valueText.getText().toString());
        }
    }
}
