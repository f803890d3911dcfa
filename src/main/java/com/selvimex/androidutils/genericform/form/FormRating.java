/*
 * Builds one rating field of a generic form as Android views: a row with an optional red asterisk
 * and a label, an input chosen by the "displaytype" attribute, and a hidden validation label below
 * it. The constructor reads the field's attributes, adds the views to _layout, and registers the
 * label and layout in FormFragment's static maps. It then runs validateResultCode and the field
 * validation. Each input writes the user's choice back into the Field's value as text, and
 * validateResultCode shows or hides other fields by checking their hidden formulas against that
 * value. State is shared through static maps on FormFragment and ApplicationContext and through
 * static isHidden flags on other widget classes.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.ApplicationContext;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.validation.FormValidatorImpl;
import com.selvimex.validation.ValidatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FormRating extends FormWidget {

    protected TextView _label;
    protected TextView _mandatoryMark;
    protected List<Field> _fieldData;
    /**
     * Position in _fieldData of the field whose id equals fieldNum; it stays 0 when no id matches,
     * and the last match wins when ids repeat.
     */
    protected int _index;
    /**
     * Number of stars or radio buttons, from the "scale" attribute; 0 when that attribute is
     * absent or has a null value.
     */
    int ratingMaxScale;
    /**
     * Taken from "displaytype" and compared case-insensitively; empty or any unknown value selects
     * the numeric EditText.
     */
    String displayType = "";
    /**
     * A step of 0.1 lets the bar hold fractional ratings such as 3.5.
     */
    float ratingStepSize = (float) .1;

    RatingBar ratingBar = null;
    float rating;

    /**
     * Set from the "required" attribute; "Y" in any case shows the asterisk, and null means the
     * attribute was absent.
     */
    String isMandatoryRequired;

    public static boolean isHidden = false;

    protected AppCompatActivity _activity;
    protected LinearLayout mainLayout;

    protected List<FieldProperties> fieldAttrs;
    protected Form mForm;
    protected Map<String,String> _appMesagesMap;

    /**
     * context must be an AppCompatActivity, or the cast below throws ClassCastException; fields
     * and fieldAttrs must be non-null.
     */
    public FormRating(List<Field> fields, Form form,Context context, String name, int fieldNum, String guidelineURL,Map<String,String> customMessageMap,List<FieldProperties>fieldAttrs) {
        super(context, name);
        _appMesagesMap = customMessageMap;
        this.mForm = form;
        this.fieldAttrs = fieldAttrs;

        _activity = (AppCompatActivity) context;
        // 25dp converted to pixels; this height is shared by the label and the validation label.
        int height = (int) CommonUtilities.getInstance().convertDpToPixel(25, _activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        layoutParams.setMargins(10, 0, 10, 0);

        _fieldData = fields;
        for(int i = 0; i < fields.size(); i++) {
            if(fieldNum == fields.get(i).getId())
                _index = i;
        }

        // A new map replaces the static one each time a rating field is built, so earlier entries
        // are dropped and only REQ_RAT, taken from the rating_req string resource, remains.
        ApplicationContext.localeLabelsMap = new HashMap<String, String>();
        ApplicationContext.localeLabelsMap.put("REQ_RAT", LocalizationHelper.getInstance()
                .getLocaleMessage(context.getResources().getString(R.string.rating_req),
                        context.getResources().getString(R.string.rating_req)));

        for(int i = 0; i < fieldAttrs.size(); i++) {
            if(fieldAttrs.get(i).getName() != null) {
                // A switch on a String matches names case-sensitively, so "Scale" is ignored; when
                // an attribute repeats, the later value wins.
                switch (fieldAttrs.get(i).getName()) {
                    case "scale":
                        // A scale that is not an integer, such as "5.0", makes parseInt throw
                        // NumberFormatException out of the constructor.
                        ratingMaxScale = Integer.parseInt(fieldAttrs.get(i).getValue() != null ?fieldAttrs.get(i).getValue():"0");
                        break;
                    case "displaytype":
                        this.displayType = fieldAttrs.get(i).getValue() != null ?fieldAttrs.get(i).getValue():"";
                        break;
                    case "required":
                        this.isMandatoryRequired = fieldAttrs.get(i).getValue() != null ?fieldAttrs.get(i).getValue():"";
                        break;


                }
            }
        }
        _label = new TextView(context);
        // The label is hidden only for an empty name; a null name keeps it visible.
        if(name!=null && name.isEmpty()) {
            _label.setVisibility(View.GONE);
        }
        _label.setText(name);
        _label.setLayoutParams(layoutParams);
        _label.setTextSize(14);
        _mandatoryMark = new TextView(context);

        if(isMandatoryRequired!=null && isMandatoryRequired.equalsIgnoreCase("Y")) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            _mandatoryMark.setText("*");
            _mandatoryMark.setTextColor(context.getResources().getColor(R.color.red));
            _mandatoryMark.setLayoutParams(layoutParam);
            _mandatoryMark.setTextSize(14);
        }else
            _mandatoryMark.setVisibility(View.GONE);

        // The validation label is keyed by field id and replaces any earlier label for the same
        // id; it starts empty and hidden.
        FormFragment.validationLabels.put((_fieldData.get(_index).getId()), new TextView(context));
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setText("");
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setLayoutParams(layoutParams);
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setTextColor(context.getResources().getColor(R.color.red));
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setTextSize(14);
        FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setVisibility(View.GONE);


        mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(FormFragment.defaultLayoutParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(_mandatoryMark);
        mainLayout.addView(_label);
        _layout.addView(mainLayout);



        // The three rating-bar types share getRatingBar, which reads displayType again to choose
        // its layout.
        if(displayType.equalsIgnoreCase("bars"))
        {
            View view=getRatingBar();
            _layout.addView(view);
        }
        else if(displayType.equalsIgnoreCase("square"))
        {
            View view=getRatingBar();
            _layout.addView(view);
        }
        else if(displayType.equalsIgnoreCase("radio"))
        {
            View radioView =getRadioGroup();
            _layout.addView(radioView);

        }
        else if(displayType.equalsIgnoreCase("stars"))
        {
            View view=getRatingBar();
            _layout.addView(view);
        }
        else
        {
            View editText=getEditText();
            _layout.addView(editText);
        }

        // The validation label sits below the input inside the same _layout.
        _layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getId()));
        // resultLayout is keyed by position in _fieldData, not by id; validateResultCode looks
        // layouts up by that position.
        FormFragment.resultLayout.put(_index, _layout);

        // Runs before any user input, so dependent fields start out shown or hidden according to
        // the stored value.
        validateResultCode();
        // A custom message, keyed by the field id as text, is shown only when neither NA flag is
        // set on the main activity.
        if(!VOCMainActivity.getMainActivityInstance().getParentNAFlag() && !VOCMainActivity.getMainActivityInstance().getNAFlag()) {
            if (_appMesagesMap.get(_fieldData.get(_index).getId() + "") != null) {
                String errorMessage = _appMesagesMap.get(_fieldData.get(_index).getId() + "");
                FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setText(errorMessage);
                FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setVisibility(View.VISIBLE);
            }
        }
        // Radio and text display types have no rating bar
        if (ratingBar != null) {
            // The value is passed as float text, so a stored "3" is validated as "3.0".
            VOCValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index, ("" + ratingBar.getRating()));
        }
    }

    /**
     * Shows or hides the fields whose hidden formula refers to this field.
     */
    public void validateResultCode() {
        System.out.println("Index in Checkbox: "+_index);
        // Each returned element is cast to String and compared with field ids, so the list holds
        // ids as text.
        List list = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index), _fieldData);
        for(int j=0;j<list.size();j++) {
            for(int k=0;k<_fieldData.size();k++){
                if(((String) list.get(j)).equalsIgnoreCase(""+_fieldData.get(k).getId()) && _fieldData.get(k).getAttrs() != null && _fieldData.get(k).getAttrs().size() > 0)
                {
                    for(int l = 0; l < _fieldData.get(k).getAttrs().size(); l++){
                        // A formula that is exactly one space, or null, is skipped; an empty
                        // formula still reaches processFormula, which finds no operator and leaves
                        // the field visible.
                        if(((FieldProperties) _fieldData.get(k).getAttrs().get(l)).getName().equalsIgnoreCase("hidden") && ((FieldProperties) _fieldData.get(k).getAttrs().get(l)).getFormula()!=null && !((FieldProperties) _fieldData.get(k).getAttrs().get(l)).getFormula().equalsIgnoreCase(" ")){
                            String text = FormValidatorImpl.stripFormula(((FieldProperties) _fieldData.get(k).getAttrs().get(l)).getFormula());
                            // These static flags are shared by every instance. They are reset
                            // before each formula and set true only when it hides a field, so they
                            // reflect the last formula evaluated.
                            FormSpinner.isHidden = false;
                            FormAttachmentsView.isHidden = false;
                            FormEditText.isHidden = false;
                            if(processFormula(text)){
                                FormSpinner.isHidden = true;
                                FormAttachmentsView.isHidden = true;
                                FormEditText.isHidden = true;
                                // Position k in _fieldData is the key, as at the put in the
                                // constructor; the null checks cover fields with no layout
                                // registered.
                                if(FormFragment.resultCodeLayout.get(k) != null)
                                    FormFragment.resultCodeLayout.get(k).setVisibility(View.GONE);
                                if(FormFragment.resultLayout.get(k) != null)
                                    FormFragment.resultLayout.get(k).setVisibility(View.GONE);
                            }else {
                                if(FormFragment.resultCodeLayout.get(k) != null)
                                    FormFragment.resultCodeLayout.get(k).setVisibility(View.VISIBLE);
                                if(FormFragment.resultLayout.get(k) != null)
                                    FormFragment.resultLayout.get(k).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * returns true if allowed to hide the field.
     */
    public boolean processFormula(String str){
        // Example: for "x != 'Y'", nextToken("!=") switches the delimiters to '!' and '='. It
        // returns "x ", then the next token is " 'Y'", trimmed to "'Y'" and unquoted to "Y". A
        // stored "Y" then gives false, so the field is shown. "!=" is tested first because it
        // contains '='.
        boolean show = true;

        if (str.contains("!=")) {
            StringTokenizer st = new StringTokenizer(str);
            st.nextToken("!=").trim();
            // Only the first token after the operator is compared; a formula with nothing after it
            // throws NoSuchElementException.
            String value = st.nextToken().trim();

            String fieldValue = _fieldData.get(_index).getValue();
            // Only Y and N lose their quotes (the check ignores case, so "'y'" becomes "Y"); a
            // quoted value such as "'3'" keeps its quotes and never equals "3".
            if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'")){
                value = "Y";
            }
            if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'")){
                value = "N";
            }
            // equals is case-sensitive, and a null field value never matches.
            if(value.equals(fieldValue))
                show = false;
            else
                show = true;
        }
        else if (str.contains("==")) {
            StringTokenizer st = new StringTokenizer(str);
            st.nextToken("==").trim();
            String value = st.nextToken().trim();

            String fieldValue = _fieldData.get(_index).getValue();
            // As for "!=", single- and double-quoted Y and N are unquoted.
            if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'"))
                value = "Y";
            if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'"))
                value = "N";
            if(value.equals(fieldValue)){
                show = true;
            }else{
                show = false;
            }
        }else{
            // Formulas with neither operator, such as "x >= 3", always give false and leave the
            // field visible.
            show = false;
        }
        return show;
    }

    /**
     * Same evaluation as processFormula(String), but it reads the value of the field at the given
     * position instead of _index.
     */
    public boolean processFormula(String str, int index){
        boolean show = true;

        if (str.contains("!=")) {
            StringTokenizer st = new StringTokenizer(str);
            st.nextToken("!=").trim();
            String value = st.nextToken().trim();

            String fieldValue = _fieldData.get(index).getValue();
            if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'")){
                value = "Y";
            }
            if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'")){
                value = "N";
            }
            if(value.equals(fieldValue))
                show = false;
            else
                show = true;
        }
        else if (str.contains("==")) {
            StringTokenizer st = new StringTokenizer(str);
            st.nextToken("==").trim();
            String value = st.nextToken().trim();

            String fieldValue = _fieldData.get(index).getValue();
            if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'"))
                value = "Y";
            if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'"))
                value = "N";
            if(value.equals(fieldValue)){
                show = true;
            }else{
                show = false;
            }
        }else{
            show = false;
        }
        return show;
    }
    /**
     * Every displayType other than bars or square, including "stars", inflates the star layout;
     * each layout must contain a RatingBar with id ratingBar.
     */
    public View getRatingBar()
    {   View view;
        if(displayType.equalsIgnoreCase("bars"))
        {
            view= _activity.getLayoutInflater().inflate(R.layout.ratingbar_bar_layout,null);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        }
        else if(displayType.equalsIgnoreCase("square"))
        {
            view= _activity.getLayoutInflater().inflate(R.layout.ratingbar_square_layout,null);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        }
        else
        {
            view= _activity.getLayoutInflater().inflate(R.layout.ratingbar_star_layout,null);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        }

        try {
            // With no scale, numStars is 0.
            ratingBar.setNumStars(ratingMaxScale);
            ratingBar.setStepSize(ratingStepSize);
            // A stored value must parse as a float; a non-numeric value is printed and the bar
            // still gets its listener.
            if (_fieldData!=null && _fieldData.get(_index)!=null && _fieldData.get(_index).getValue()!=null && !_fieldData.get(_index).getValue().isEmpty()) {
                try {
                    ratingBar.setRating(Float.parseFloat(_fieldData.get(_index).getValue()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            else {
                ratingBar.setRating(0.01f);
            }
            // The listener is attached after the initial setRating, so setting the stored value
            // does not trigger it.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Validation runs before setValue, so the validator gets the new rating text
                    // while the Field still holds the old value.
                    VOCValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index, ("" + ratingBar.getRating()));

                    System.out.println("rating value : " + rating);
                    // A rating of 2.5 is stored as "2.5"; validateResultCode then reevaluates
                    // dependent fields against the new value.
                    _fieldData.get(_index).setValue(String.valueOf(rating));
                    FormRating.this.rating = rating;
                    validateResultCode();



                }
            });
        }catch (Exception e)
        {
            // Any setup failure is printed and the inflated view is still returned, possibly
            // without a listener.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Adds one button for each value from 1 to the scale in a horizontal RadioGroup, inside a
     * HorizontalScrollView so long scales scroll sideways; a scale of 0 adds no buttons.
     */
    public View getRadioGroup(){
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(_activity);
        LinearLayout radioButtonGroupLayout =new LinearLayout(_activity);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        radioButtonGroupLayout.setLayoutParams(params);
        radioButtonGroupLayout.setPadding(10, 10, 10, 10);
        radioButtonGroupLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams params1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params1.setMargins(10,10,10,10);
        RadioGroup radiogroup = new RadioGroup(_activity);
        radiogroup.setOrientation(LinearLayout.HORIZONTAL);
        radiogroup.setLayoutParams(params1);
        // After the loop rb holds the last button added; with a scale of 0 it is this spare
        // button, which is never added to the group.
        RadioButton rb = new RadioButton(_activity);
        for(int i = 1; i <= ratingMaxScale; i++) {
            rb = new RadioButton(_activity);
            rb.setLayoutParams(params1);
            rb.setText("" + i);
            rb.setTextSize(14);
            radiogroup.addView(rb);
            if(_fieldData!=null && _fieldData.get(_index)!=null && _fieldData.get(_index).getValue()!=null){
                // Preselection matches a whole-number value; a value such as "3.5", an empty one
                // or an unparsable one selects nothing.
                try {
                    // The comparison is made as floats, so a stored "3.0" checks the third button
                    // just as "3" does.
                    if(i == Float.parseFloat(_fieldData.get(_index).getValue())){
                        rb.setChecked(true);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        radioButtonGroupLayout.addView(radiogroup);
        horizontalScrollView.addView(radioButtonGroupLayout);
        // The group listener is set after preselection, so checking the stored value does not
        // write it back.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // Stores the 1-based position of the checked button
                int index = group.indexOfChild(radioButton);
                // Checking the third button stores "3", whole-number text, while the bar stores
                // "3.0"; this path runs no validation and no validateResultCode.
                _fieldData.get(_index).setValue(index+1 + "");
            }
        });
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
            }
        });

        return horizontalScrollView;
    }

    public View getEditText()
    {
        final EditText _input = new EditText(_activity);
        _input.setSingleLine(true);
        // setRawInputType sets only the keyboard type and installs no numeric filter, so the
        // stored text is not guaranteed to be a number.
        _input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _input.setPadding(25,15,5,15);
        if(_fieldData.get(_index).getValue() != null){
            _input.setText(_fieldData.get(_index).getValue());
        }else{
            _input.setText("");
        }

        // The height 75 is in raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                75);

        layoutParams.setMargins(10, 0, 10, 10);
        _input.setLayoutParams(layoutParams);
        Drawable drawable = _activity.getResources().getDrawable(R.drawable.background_border_form_def_elements);
        _input.setBackground(drawable);

        _input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("On Text change listener.....");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the trimmed text; unlike the rating bar, this listener runs no
                // validation and no validateResultCode.
                _fieldData.get(_index).setValue(_input.getText().toString().trim());
                System.out.println("afterTextChanged listener.....");
            }
        });
        return _input;
    }



}
