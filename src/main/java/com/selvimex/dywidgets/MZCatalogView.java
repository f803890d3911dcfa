/*
 * Builds a drop-down of a catalog's choices for one field, preselected at the record's value, and
 * writes the chosen code into the host's record only when the user picks a different one.
 * MZFieldViewHelper.options supplies the choices as {code, name} pairs; the names fill the
 * adapter, and each code is found again by the same position.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down field: the choices of its catalog, showing the record's value; a new choice writes its code back.
 */
public class MZCatalogView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    Spinner spinner;

    public MZCatalogView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        final String current = MZFieldViewHelper.value(fieldObj, domUtils);
        // options always starts with the empty choice and gains the current value when the catalog
        // lacks it, so selected always lands on a real entry; e.g. current "B" with catalog A, B
        // gives "", A, B and selected 2.
        final List<String[]> options = MZFieldViewHelper.options(mzContext, fieldObj, current);
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < options.size(); i++) {
            names.add(options.get(i)[1]);
            // There is no break, so when a code appears twice the last match is selected.
            if (options.get(i)[0].equals(current)) {
                selected = i;
            }
        }
        spinner = new Spinner(mzContext);
        spinner.setAdapter(new ArrayAdapter<>(mzContext, android.R.layout.simple_spinner_dropdown_item, names));
        // animate is false, and the listener is attached only after this call.
        spinner.setSelection(selected, false);
        spinner.setEnabled(MZFieldViewHelper.isEditable(mzContext, fieldObj));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String code = options.get(position)[0];
                // Reads the host's current record JSON, which write replaces on each change,
                // rather than the domUtils given at construction, so a second pick is compared
                // with the value stored by the first.
                String stored = mzContext instanceof MZBaseDyActivity
                        ? MZFieldViewHelper.value(fieldObj, MZDomainUtils.getInstance(
                        ((MZBaseDyActivity) mzContext).domObjJSonString))
                        : MZFieldViewHelper.value(fieldObj, domUtils);
                // A pick that only repeats the stored value, such as a Spinner reporting its
                // initial position, writes nothing and leaves isDirty false.
                if (!code.equals(stored)) {
                    MZFieldViewHelper.write(mzContext, domUtils, fieldObj, code);
                    isDirty = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, spinner);
    }
}
