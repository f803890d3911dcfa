/*
 * Builds one rating field for a generic form: a label, an input picked by the "displaytype"
 * attribute, and a red validation label beneath it. "bars", "square" and "stars" give a rating
 * bar, "radio" gives a row of numbered radio buttons, and anything else gives a decimal text box.
 * The constructor binds the widget to its Field by id, reads "displaytype" and "scale", and
 * registers the validation label and layout in FormFragment's static maps keyed by field id. Every
 * input writes user changes back into that Field's value as a string. processFormula later
 * compares that string with a "!=" or "==" condition to decide visibility.
 */
package com.selvimex.vocforms.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.genericform.form.FormFragment;
import com.selvimex.androidutils.genericform.form.FormWidget;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FormRating extends FormWidget {
    protected TextView _label;
    /**
     * Position in _fieldData of this widget's field. It stays 0 when no id matches.
     */
    protected int _index;
    protected List<Field> _fieldData;
    protected Form mForm;
    protected AppCompatActivity _activity;
    protected List<FieldProperties> fieldAttrs;
    public static boolean isHidden;
    protected Map<String, String> _appMesagesMap;
    /**
     * Last rating reported by the rating bar listener.
     */
    float rating;
    String displayType = "";
    /**
     * Rating bar granularity, so a bar can report values such as 3.7.
     */
    float ratingStepSize = 0.1f;
    /**
     * Set from the "scale" attribute, and 0 when that attribute is absent or its value is null. It
     * is used both as the star count and as the number of radio buttons.
     */
    int ratingMaxScale;

    public FormRating(List<Field> fieldList, Form f,
                      Context ctx, String label, int mandatory, String trans,
                      Map<String, String> appErrorsMap, List<FieldProperties> fieldAttrs) {
        super(ctx, label);

        _appMesagesMap = appErrorsMap;
        mForm = f;
        this.fieldAttrs = fieldAttrs;
        _activity = (AppCompatActivity) ctx;
        CommonUtilities.getInstance();

        int height = (int) CommonUtilities.convertDpToPixel(25f, _activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        params.setMargins(10, 0, 10, 0);

        _fieldData = fieldList;
        // locate this widget's field by its id
        for (int i = 0; i < fieldList.size(); i++) {
            // If ids repeat, the last match wins. If none matches, _index keeps its default of 0,
            // and the widget binds to the first field.
            if (mandatory == fieldList.get(i).getId()) {
                _index = i;
            }
        }

        // Attributes with other names are ignored. A repeated name overrides the earlier value.
        for (int i = 0; i < this.fieldAttrs.size(); i++) {
            if (this.fieldAttrs.get(i).getName() != null) {
                switch (this.fieldAttrs.get(i).getName()) {
                    case "displaytype":
                        displayType = this.fieldAttrs.get(i).getValue() != null ? this.fieldAttrs.get(i).getValue() : "";
                        break;
                    case "scale":
                        ratingMaxScale = Integer.parseInt(this.fieldAttrs.get(i).getValue() != null ? this.fieldAttrs.get(i).getValue() : "0");
                        break;
                }
            }
        }

        _label = new TextView(ctx);

        // Only an empty label is hidden. A null label leaves the TextView visible with no text.
        if (label != null && label.isEmpty()) {
            _label.setVisibility(View.GONE);
        }

        _label.setText(label);
        _label.setLayoutParams(params);
        _label.setTextSize(14);
        // A fresh validation label replaces any earlier one stored under this field id. It starts
        // empty and hidden until an error message is set below.
        FormFragment.validationLabels.put(_fieldData.get(_index).getId(), new TextView(ctx));
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setText("");
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setLayoutParams(params);
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setTextColor(ctx.getResources().getColor(R.color.red));
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setTextSize(14);
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setVisibility(View.GONE);
        _layout.addView(_label);

        // All three bar styles share getRatingBar, which selects the layout for the style itself.
        // The empty default displayType falls through to the text box.
        if (displayType.equalsIgnoreCase("bars")) {
            View ratingBarView = getRatingBar();
            _layout.addView(ratingBarView);
        } else if (displayType.equalsIgnoreCase("square")) {
            View ratingBarView = getRatingBar();
            _layout.addView(ratingBarView);
        } else if (displayType.equalsIgnoreCase("radio")) {
            View radioBar = getRadioGroup();
            _layout.addView(radioBar);
        } else if (displayType.equalsIgnoreCase("stars")) {
            View ratingBarView = getRatingBar();
            _layout.addView(ratingBarView);
        } else {
            View editText = getEditText();
            _layout.addView(editText);
        }

        // Added after the input, so the error text appears beneath it.
        _layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getId()));
        FormFragment.resultLayout.put(_fieldData.get(_index).getId(), _layout);

        // The stored error for this field, looked up by its id as a string, is shown only when
        // both NA flags on the main activity are false.
        if (!VOCMainActivity.getMainActivityInstance().getParentNAFlag()) {
            if (!VOCMainActivity.getMainActivityInstance().getNAFlag()) {
                if (_appMesagesMap.get("" + _fieldData.get(_index).getId()) != null) {
                    String errMessage = _appMesagesMap.get("" + _fieldData.get(_index).getId());
                    FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setText(errMessage);
                    FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean processFormula(String cond) {
        boolean visible = true;
        if (cond.contains("!=")) {
            StringTokenizer tokenizer = new StringTokenizer(cond);
            String v2;
            tokenizer.nextToken("!=").trim();
            v2 = tokenizer.nextToken().trim();

            String d2 = _fieldData.get(_index).getValue();
            // Only quoted Y or N, in either case, are unquoted. Any other quoted value keeps its
            // quotes, so "== '3'" never equals a stored "3".
            if (v2.equalsIgnoreCase("\"Y\"") || v2.equalsIgnoreCase("'Y'"))
                v2 = "Y";
            if (v2.equalsIgnoreCase("\"N\"") || v2.equalsIgnoreCase("'N'"))
                v2 = "N";

            visible = !v2.equals(d2);
        } else if (cond.contains("==")) {
            StringTokenizer tokenizer = new StringTokenizer(cond);
            String v2;
            tokenizer.nextToken("==").trim();
            v2 = tokenizer.nextToken().trim();

            String d2 = _fieldData.get(_index).getValue();
            // As in the "!=" branch, single- and double-quoted Y/N are unquoted here.
            if (v2.equalsIgnoreCase("\"Y\"") || v2.equalsIgnoreCase("'Y'"))
                v2 = "Y";
            if (v2.equalsIgnoreCase("\"N\"") || v2.equalsIgnoreCase("'N'"))
                v2 = "N";
            visible = v2.equals(d2);
        } else {
            visible = false;
        }

        return visible;
    }

    @Override
    public boolean processFormula(String cond, int index) {
        boolean visible = true;
        if (cond.contains("!=")) {
            StringTokenizer tokenizer = new StringTokenizer(cond);
            String v2;
            tokenizer.nextToken("!=").trim();
            v2 = tokenizer.nextToken().trim();

            String d2 = _fieldData.get(index).getValue();
            if (v2.equalsIgnoreCase("\"Y\"") || v2.equalsIgnoreCase("'Y'"))
                v2 = "Y";
            if (v2.equalsIgnoreCase("\"N\"") || v2.equalsIgnoreCase("'N'"))
                v2 = "N";

            visible = !v2.equals(d2);
        } else if (cond.contains("==")) {
            StringTokenizer tokenizer = new StringTokenizer(cond);
            String v2;
            tokenizer.nextToken("==").trim();
            v2 = tokenizer.nextToken().trim();

            String d2 = _fieldData.get(index).getValue();
            if (v2.equalsIgnoreCase("\"Y\"") || v2.equalsIgnoreCase("'Y'"))
                v2 = "Y";
            if (v2.equalsIgnoreCase("\"N\"") || v2.equalsIgnoreCase("'N'"))
                v2 = "N";
            visible = v2.equals(d2);
        } else {
            visible = false;
        }

        return visible;
    }

    /**
     * Chooses the layout by displayType. "stars" and any other value share the star layout. The
     * bar gets ratingMaxScale stars and a 0.1 step.
     */
    public View getRatingBar() {
        View ratingBarView = null;
        RatingBar ratingBar;

        if (displayType.equalsIgnoreCase("bars")) {
            ratingBarView = _activity.getLayoutInflater().inflate(R.layout.ratingbar_bar_layout, null);
            ratingBar = (RatingBar) ratingBarView.findViewById(R.id.ratingBar);
        } else if (displayType.equalsIgnoreCase("square")) {
            ratingBarView = _activity.getLayoutInflater().inflate(R.layout.ratingbar_square_layout, null);
            ratingBar = (RatingBar) ratingBarView.findViewById(R.id.ratingBar);
        } else {
            ratingBarView = _activity.getLayoutInflater().inflate(R.layout.ratingbar_star_layout, null);
            ratingBar = (RatingBar) ratingBarView.findViewById(R.id.ratingBar);
        }
        // A non-numeric stored value makes parseFloat throw. The exception is only printed, and
        // the change listener is still attached.
        try {
            ratingBar.setNumStars(ratingMaxScale);
            ratingBar.setStepSize(ratingStepSize);
            if (_fieldData == null || _fieldData.get(_index) == null || _fieldData.get(_index).getValue() == null || _fieldData.get(_index).getValue().isEmpty()) {
                // A missing value only shows 1 on the bar. The field stays empty until the user
                // moves the bar, because the listener is attached after this call.
                ratingBar.setRating(1f);
            } else {
                try {
                    ratingBar.setRating(Float.parseFloat(_fieldData.get(_index).getValue()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    System.out.println("rating value : " + rating);
                    // String.valueOf gives text such as "4.0" for four full stars. A condition
                    // written as "== 4" therefore does not match a bar rating.
                    _fieldData.get(_index).setValue(String.valueOf(rating));
                    FormRating.this.rating = rating;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratingBarView;
    }

    /**
     * Returns a horizontally scrollable row of buttons labelled 1 to ratingMaxScale. A scale of 0
     * produces no buttons.
     */
    public View getRadioGroup() {
        HorizontalScrollView node = new HorizontalScrollView(_activity);
        LinearLayout layout = new LinearLayout(_activity);
        View widget = null;
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(10, 10, 10, 10);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        RadioGroup rG = new RadioGroup(_activity);
        rG.setOrientation(LinearLayout.HORIZONTAL);
        rG.setLayoutParams(params);
        RadioButton rb = new RadioButton(_activity);
        for (int i = 1; i <= ratingMaxScale; i++) {
            rb = new RadioButton(_activity);
            rb.setLayoutParams(params);
            rb.setText(i + "");
            rb.setTextSize(14);
            rG.addView(rb);
            // A stored value that is not an integer, such as "3.5" written by a rating bar, makes
            // parseInt throw here, and no button is checked for it.
            try {
                // A stored "3" checks the third button. This runs before the group listener is
                // attached, so preselecting a button writes nothing back.
                if (_fieldData != null && _fieldData.get(_index) != null && _fieldData.get(_index).getValue() != null && i == Integer.parseInt(_fieldData.get(_index).getValue())) {
                    rb.setChecked(true);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        layout.addView(rG);
        widget = node;
        node.addView(layout);

        rG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                // The position among the group's children plus one becomes the stored value, so
                // the third button stores "3". This relies on the buttons being the group's only
                // children, in label order.
                int index = group.indexOfChild(checkedRadioButton);
                _fieldData.get(_index).setValue((index + 1) + "");
            }
        });

        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        return widget;
    }

    /**
     * Builds a single-line text box for a decimal number. The stored value is shown at start, or
     * empty text when the value is null.
     */
    public View getEditText() {
        EditText _input = new EditText(_activity);
        _input.setSingleLine(true);
        // Raw input type only selects a numeric keyboard. Typed text is not otherwise validated.
        _input.setRawInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _input.setPadding(25, 15, 5, 15);

        if (_fieldData.get(_index).getValue() != null) {
            _input.setText(_fieldData.get(_index).getValue());
        } else {
            _input.setText("");
        }

        // Fixed height of 75 pixels, not density-scaled like the label height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 75);
        params.setMargins(10, 0, 10, 10);
        _input.setLayoutParams(params);
        _input.setBackground(_activity.getResources().getDrawable(R.drawable.background_border_form_def_elements));

        _input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("On Text change listener.....");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the trimmed text. Clearing the box stores "" rather than null,
                // and the initial setText above ran before this listener existed.
                _fieldData.get(_index).setValue(_input.getText().toString().trim());
                System.out.println("afterTextChanged listener.....");
            }
        });
        return _input;
    }
}
