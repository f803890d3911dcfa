/*
 * Renders a dynamic form one section at a time inside a fragment and lets the user page through it
 * with arrow buttons. onCreateView loads the Form either from a JSON argument or from the
 * VOCFormActivity instance, then calls setQuestions to fill the question spinner and setFields to
 * pick the fields for the current position and hand them to the shared FormFragment renderer. The
 * position is kept in groupIndex (section group), childIndex (section) and, in single-question
 * mode, fieldGroupIndex (instruction chunk). Arrow clicks pass through checkAttachement;
 * handleLeftArrow or handleRightArrow then move these indices and call setFields again, with
 * setQuestions first in single-question mode. Validation errors, NA flags, metadata and the
 * single-question setting are read from and written to the VOCMainActivity instance, and forms
 * without section groups use a flat path over mForm.getFields().
 */
package com.selvimex.androidutils.genericform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.form.FormFragment;
import com.selvimex.androidutils.genericform.form.MyFormSpinner;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZBaseDyActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state falls into three groups: views bound in onCreateView, the question lists and
 * counters behind the spinner, and the position indices that the arrow handlers move.
 */
public class VOCFormFragment extends Fragment {

    private LinearLayout topLayout;
    public LinearLayout section_header_layout;
    private TextView textTitle;
    private TextView subTitle;
    private LinearLayout imgLeftArrow;
    private LinearLayout imgRightArrow;
    private LinearLayout fieldGroupsLayout;
    private MyFormSpinner fieldGroupSpinner;

    private LinearLayout fieldGroupTextLayout;
    public TextView tvSpinner;
    private Button fieldGroupSpinnerArrow;

    private FormSpinnerAdapter adapter;
    private SpinnerAdapter spinnerAdapter;

    /**
     * Spinner labels for the current position, rebuilt by setQuestions. questionStatus below holds
     * "true"/"false" error markers that are handed to the adapters alongside them.
     */
    public List<String> questionArray = new ArrayList();
    public List<String> questionStatus = new ArrayList();

    /**
     * Item count of the last adapter set by setQuestions. setQuestionsCount shows "1 of 1" while
     * this is 0, and the value stays unchanged when a rebuild collects no labels.
     */
    public int totalQuestions = 0;
    /**
     * Index of the question whose child fields checkAttachement inspects; inside this class it is
     * only ever set to 0, by setQuestionsCount.
     */
    public int currQuestion = 0;

    /**
     * Chunks of the current section built by setQuestionsList: each chunk starts at an
     * "instruction" field and runs up to the next one. The list is replaced on every rebuild, not
     * appended to.
     */
    public List<List<Field>> listItems = new ArrayList(); //Side Field_Group

    private LinearLayout mainLayout;


    public LinearLayout ll_bottom_arrows;

    /**
     * Form being shown; all navigation and rendering read it, and in the SB path setFields pushes
     * it back to the host activity before each render.
     */
    private Form mForm; //for Side navigation

    /**
     * Current section group index; childIndex below is the section inside it. Both are reset to 0
     * in onCreateView and moved only by the arrow handlers.
     */
    public int groupIndex;
    public int childIndex;
    /**
     * Direction codes passed from the arrow listeners through checkAttachement to
     * showTwoButtonDialog.
     */
    public int OPTION_RIGHT = 0, OPTION_LEFT = 1;

    /**
     * Static, so it is shared by all instances and keeps the last value read from the MODE
     * argument.
     */
    public static int MODE = -1;
    private ProgressDialog progressBar;

    /**
     * Renderer shared across navigation: setFields calls init and getCatalogs on it for each
     * position, and the arrow handlers clear its catalogs whenever the section changes.
     */
    public  FormFragment formFragment = new FormFragment() {
    };
    public Typeface typeface_images;
    TextView options_menu_text;
    TextView options_save;
    TextView back_btn_text;
    TextView entity_id_text;
    TextView entity_status_text;
    private TextView actionbarTitle;
    boolean isFromVocSB;

    String recordStatus;
    Button previous_section_btn;
    Button next_section_btn;

    private FormInstance formInstance;
    /**
     * Index of the chunk shown inside a section in single-question mode. It indexes listItems, and
     * in getFieldGroupLength it also indexes the section's fields.
     */
    private int fieldGroupIndex = 0;
    /**
     * Position of this fragment among the host's sections and their count, read from arguments in
     * setMetaRelatedUI to grey out the first or last section button.
     */
    int SECTION_INDEX = 0, SECTION_TOTAL_COUNT = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.generic_form_definitiont, container, false);

        // Every new view starts at the first section of the first group; fieldGroupIndex keeps its
        // current value.
        groupIndex = 0;
        childIndex = 0;

        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        subTitle = (TextView) view.findViewById(R.id.subTitle);
        imgLeftArrow = (LinearLayout) view.findViewById(R.id.imgleftArrow);
        imgRightArrow = (LinearLayout) view.findViewById(R.id.imgRightArrow);
        fieldGroupsLayout = (LinearLayout) view.findViewById(R.id.fieldGroupsLayout);
        fieldGroupSpinner = (MyFormSpinner) view.findViewById(R.id.fieldGroupSpinner);
        // Gives the spinner a back-reference to this fragment.
        fieldGroupSpinner.setFragment(this);
        section_header_layout = (LinearLayout) view.findViewById(R.id.section_header_layout);
        ll_bottom_arrows = (LinearLayout) view.findViewById(R.id.ll_bottom_arrows);
        fieldGroupSpinnerArrow = view.findViewById(R.id.fieldGroupSpinnerArrow);
        fieldGroupTextLayout = view.findViewById(R.id.fieldGroupTextLayout);
        tvSpinner = view.findViewById(R.id.tvSpinner);

        // Replaces the main activity's metadata with an empty Meta before the form loads. Any
        // exception here is printed and ignored, so loading continues.
        try {
            Meta meta1 = new Meta();
            VOCMainActivity.getMainActivityInstance().setMetaData(meta1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getArguments() must be set, because it is read without a null check. A missing MODE
        // reads as 0, and a missing IS_FROM_VOC_SB reads as false.
        MODE = getArguments().getInt("MODE");
        isFromVocSB = getArguments().getBoolean("IS_FROM_VOC_SB");

        // SB path: the form arrives as JSON in VOC_FORM_OBJ and is parsed with Gson, the top bar
        // is hidden, and the record status comes from VOC_STATUS. Otherwise the form comes from
        // the VOCFormActivity instance and is also published to its static form field.
        if(isFromVocSB){
            if(getArguments().getString("VOC_FORM_OBJ")!= null) {
                mForm = new Gson().fromJson(getArguments().getString("VOC_FORM_OBJ"), Form.class);
            }

            topLayout.setVisibility(View.GONE);

            if(getArguments().getString("VOC_STATUS")!= null) {
                recordStatus = getArguments().getString("VOC_STATUS");
            }
        }else {
            mForm = VOCFormActivity.getInstance().getVocForm().getFormInstance().getFormDefinition().getForm();

            VOCFormActivity.form = mForm;
        }

        // Indeterminate, non-cancelable progress dialog shown at once over the main activity. It
        // is passed to formFragment.init, and the arrow handlers show it again for each
        // navigation.
        progressBar = ProgressDialog.show(VOCMainActivity.getInstance(), null, null, true, false);
        progressBar.setContentView(R.layout.progress);

        // The custom layout's label gets the localized loading text only when the lookup returns
        // non-null; otherwise the layout's own text stays.
        TextView txtView = (TextView) progressBar.findViewById(R.id.txtLoading);

        if (LocalizationHelper.getInstance().getMessageDisplayValue(VOCMainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)) != null) {
            txtView.setText(LocalizationHelper.getInstance().getMessageDisplayValue(VOCMainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)));
        }

        // Both indices were just set to 0, so the left arrow starts hidden.
        if (groupIndex==0 && childIndex==0){
            imgLeftArrow.setVisibility(View.INVISIBLE);
        }

        // Hidden in both paths, not only in the SB one above.
        topLayout.setVisibility(View.GONE);

        // Both arrows go through checkAttachement, which may show a confirmation dialog instead of
        // moving.
        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAttachement(OPTION_LEFT);
            }
        });

        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAttachement(OPTION_RIGHT);
            }
        });


        // Order matters: setQuestions builds the spinner first, then setFields picks and renders
        // the fields for the same position (0, 0).
        setQuestions(0, 0);
        setFields(0, 0);

        if(isFromVocSB) {
            setMetaRelatedUI(view);
        }

        return view;
    }

    /**
     * Decides whether an arrow click moves at once or first warns about a mandatory attachment.
     * The error map from the last validation response is keyed by field id as text. When neither
     * the parent nor the section NA flag is set, the child fields of the question at currQuestion
     * in the current section are checked. A child that has an error entry and whose type is
     * "attachment" (any case) opens showTwoButtonDialog with the same option; otherwise the
     * matching arrow handler runs directly.
     */
    private void checkAttachement(int option) {
        Map<String, ?> errorMap = VOCMainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
        boolean attachFound = false;
        // The NA flags come from setNAFlagStatus; when either is set, the attachment check is
        // skipped entirely.
        if (!VOCMainActivity.getMainActivityInstance().getParentNAFlag() && !VOCMainActivity.getMainActivityInstance().getNAFlag()) {
            for (int i = 0; i < mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().get(currQuestion).getFieldList().size(); i++) {
                // Example: a child with id 17 matches only the key "17".
                if (errorMap.get(""+mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().get(currQuestion).getFieldList().get(i).getId()) != null) {
                    if (mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().get(currQuestion).getFieldList().get(i).getType().toLowerCase().equals("attachment")) {
                        // The loop stops at the first failing attachment field, so only one
                        // dialog opens.
                        showTwoButtonDialog(option);
                        attachFound = true;
                        break;
                    }
                }
            }
        }
        // Navigation runs here only when no dialog was opened; when one was, the dialog's buttons
        // call the handlers.
        if (!attachFound) {
            if (option == OPTION_RIGHT) {
                handleRightArrow();
            } else if (option == OPTION_LEFT) {
                handleLeftArrow();
            }
        }
    }

    /**
     * Reads the "meta" object from a JSON response, turns it back into text, maps it onto Meta
     * with Gson and stores it on the main activity. Malformed JSON or a missing "meta" key throws
     * JSONException. That exception is printed, and the stored metadata is left as it was.
     */
    public void handlePDIDetailsResult(String response) {

        try {

            JSONObject jsonRootObject = null;
            jsonRootObject = new JSONObject(response);
            Object jsonObjMetadata = jsonRootObject.get("meta");
            Gson gson = new Gson();
            Meta meta = gson.fromJson(jsonObjMetadata.toString(), Meta.class);

            VOCMainActivity.getMainActivityInstance().setMetaData(meta);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills questionArray and questionStatus for one position and installs a new spinner adapter.
     * When the group and section indices exist, the section path is used. In any other case,
     * including forms with no section groups, it falls back to mForm.getFields(). The adapter and
     * counter change only when at least one label was collected, so an empty result leaves the
     * previous ones in place.
     */
    public void setQuestions(int group, int section) {
        // Both lists are cleared first so labels from the previous position do not carry over.
        questionArray.clear();
        questionStatus.clear();

        // Every level is null- and range-checked, so an out-of-range group or section falls to the
        // flat path below instead of throwing.
        if (mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > group && mForm.getSectionGroups().get(group) != null && mForm.getSectionGroups().get(group).getSections() != null && mForm.getSectionGroups().get(group).getSections().size() > section && mForm.getSectionGroups().get(group).getSections().get(section) != null) {

            for (int j = 0; j < mForm.getSectionGroups().get(group).getSections().get(section).getFields().size(); j++) {

                // Null entries are skipped in both lists. Only "instruction" and "fieldGroup"
                // fields with a first localized name give a label, but a status is added for every
                // non-null field, so questionStatus can be longer than questionArray.
                if (mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j)!=null) {
                    String Question = "";
                    if (mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getType() != null && (mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getType().equals("instruction") ||
                            mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getType().equals("fieldGroup")) &&
                            mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel() != null &&
                            mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel().getIntl() != null &&
                            mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel().getIntl().size() > 0 && mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel().getIntl().get(0) != null
                            && mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel().getIntl().get(0).getName() != null) {
                        Question = mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getLabel().getIntl().get(0).getName().toString();
                        questionArray.add(Question);
                    }

                    boolean isErrorExists = false;
                    // getFieldList() is read without a null check for every field; the first child
                    // with an error entry ends the scan.
                    int grouplen = mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getFieldList().size();
                    for (int k = 0; k < grouplen; k++) {

                        Field field = mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(j).getFieldList().get(k);
                        if (isErrorExists(field)) {
                            isErrorExists = true;
                            break;
                        }
                    }

                    // In the section path the status is "true" when any child field has a
                    // validation error.
                    questionStatus.add(isErrorExists ? "true" : "false");
                }
            }

            // The lists are copied into plain String arrays for the adapter. The loop runs over
            // the labels, so only the first questionArray.size() status entries are copied.
            if (questionArray.size() > 0) {

                Object[] tempArrayList = questionArray.toArray();
                String[] questionStringArray = new String[questionArray.size()];

                Object[] tempquestionArrayList = questionStatus.toArray();
                String[] questionStatusStringArray = new String[questionStatus.size()];

                for (int i = 0; i < tempArrayList.length; i++) {
                    String listVal = (String) tempArrayList[i];
                    questionStringArray[i] = listVal;

                    String questionStatusVal = (String) tempquestionArrayList[i];
                    questionStatusStringArray[i] = questionStatusVal;
                }

                adapter = new FormSpinnerAdapter(VOCMainActivity.getInstance(), questionStringArray, questionStatusStringArray);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                // Example: with currQuestion 0 and three labels, the counter reads "1 of 3".
                tvSpinner.setText((currQuestion + 1) + " of " + (totalQuestions));
            }

        }else{
            // Flat path: each top-level field gives one label, an empty string when no localized
            // name exists, and one status, so both lists stay the same length.
            if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {

                for (int j = 0; j < mForm.getFields().size(); j++) {
                    boolean isErrorExists = false;
                    // For "instruction" and "fieldGroup" fields, the status is "true" when any
                    // child in getFieldList() has an error; for every other type, the field's own
                    // id is checked. getType() must be non-null here.
                    if (mForm.getFields().get(j).getType().equals("instruction") ||
                            mForm.getFields().get(j).getType().equals("fieldGroup")) {

                        String Question;
                        if (mForm.getFields().get(j).getLabel() != null &&
                                mForm.getFields().get(j).getLabel().getIntl() != null &&
                                mForm.getFields().get(j).getLabel().getIntl().size() > 0 && mForm.getFields().get(j).getLabel().getIntl().get(0)
                                .getName() != null) {
                            Question = mForm.getFields().get(j).getLabel().getIntl().get(0).getName().toString();
                            questionArray.add(Question);

                        } else {
                            Question = "";
                            questionArray.add(Question);
                        }

                        int grouplen = mForm.getFields().get(j).getFieldList().size();
                        for (int k = 0; k < grouplen; k++) {
                            Field field = mForm.getFields().get(j).getFieldList().get(k);
                            boolean isError = isErrorExists(field);
                            if (isError == true) {
                                isErrorExists = true;
                                break;
                            }
                        }

                    } else {

                        String Question;
                        if (mForm.getFields().get(j).getLabel() != null &&
                                mForm.getFields().get(j).getLabel().getIntl() != null &&
                                mForm.getFields().get(j).getLabel().getIntl().size() > 0 && mForm.getFields().get(j).getLabel().getIntl().get(0)
                                .getName() != null) {
                            Question = mForm.getFields().get(j).getLabel().getIntl().get(0).getName().toString();
                            questionArray.add(Question);
                        } else {

                            Question = "";
                            questionArray.add(Question);
                        }

                        Field field = mForm.getFields().get(j);
                        boolean isError = isErrorExists(field);

                        if (isError == true) {
                            isErrorExists = true;
                        }

                    }

                    if (isErrorExists == true) {
                        questionStatus.add("true");
                    } else {
                        questionStatus.add("false");
                    }

                }

                if (questionArray.size() > 0) {
                    Object[] tempArrayList = questionArray.toArray();
                    String[] questionStringArray = new String[questionArray.size()];

                    Object[] tempquestionArrayList = questionStatus.toArray();
                    String[] questionStatusStringArray = new String[questionStatus.size()];

                    for (int i = 0; i < tempArrayList.length; i++) {
                        String listVal = (String) tempArrayList[i];
                        questionStringArray[i] = listVal;

                        String questionStatusVal = (String) tempquestionArrayList[i];
                        questionStatusStringArray[i] = questionStatusVal;
                    }

                    // The flat path uses SpinnerAdapter, while the section path uses
                    // FormSpinnerAdapter.
                    spinnerAdapter = new SpinnerAdapter(VOCMainActivity.getInstance(), questionStringArray, questionStatusStringArray);

                    fieldGroupSpinner.setAdapter(spinnerAdapter);

                    totalQuestions = spinnerAdapter.getCount();

                    tvSpinner.setText((currQuestion + 1) + " of " + (totalQuestions));
                }

            }
        }
    }


    /**
     * Reports whether the last validation response has an error entry for this field by comparing
     * every key with the field id as text; for id 42, only the key "42" matches. The whole map is
     * scanned even after a match, and an empty map gives false.
     */
    private boolean isErrorExists(Field field) {
        Map<String, ?> errorMap = VOCMainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
        Iterator errorMapIterator = errorMap.entrySet().iterator();
        boolean isErrorExists = false;
        while (errorMapIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) errorMapIterator.next();
            String key = (String) mapElement.getKey();
            if(String.valueOf(field.getId()).equals(key)) {
                isErrorExists = true;
            }
        }

        return isErrorExists;
    }

    /**
     * Chooses the list of fields for a position and hands it to formFragment for rendering. With
     * section groups present, it works on the given group and section and does nothing when either
     * index is out of range. Without them, it renders the form's top-level fields. Each render
     * first clears mainLayout, so the new fields replace the old ones rather than stacking below
     * them.
     */
    public void setFields(int group, int section) {
        List<Field> fields = null;
        if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0) {
            if (mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > group && mForm.getSectionGroups().get(group) != null && mForm.getSectionGroups().get(group).getSections() != null && mForm.getSectionGroups().get(group).getSections().size() > section && mForm.getSectionGroups().get(group).getSections().get(section) != null) {

                // Single-question mode is on when the main activity's isSingleQuestion text equals
                // "true" in any case; the counter row is shown only in that mode.
                if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                    fieldGroupTextLayout.setVisibility(View.VISIBLE);
                    // Which layout single-question mode uses depends on the type of the very first
                    // field of the first section in the form, not of the current section. With
                    // "fieldGroup", the whole section is rendered. Otherwise only the instruction
                    // chunk at fieldGroupIndex is rendered, or the whole section if there is none.
                    if (mForm.getSectionGroups().get(0).getSections().get(0) != null && mForm.getSectionGroups().get(0).getSections().get(0).getFields() != null && mForm.getSectionGroups().get(0).getSections().get(0).getFields().size() > 0 && mForm.getSectionGroups().get(0).getSections().get(0).getFields().get(0) != null && mForm.getSectionGroups().get(0).getSections().get(0).getFields().get(0).getType() != null && mForm.getSectionGroups().get(0).getSections().get(0).getFields().get(0).getType().equals("fieldGroup")) {
                        fields = mForm.getSectionGroups().get(group).getSections().get(section).getFields(); //across section
                    } else {
                        setQuestionsList(group, section);
                        // A fieldGroupIndex past the last chunk, or an empty chunk list, falls
                        // back to the whole section.
                        fields = fieldGroupIndex < listItems.size() ? listItems.get(fieldGroupIndex) : mForm.getSectionGroups().get(group).getSections().get(section).getFields();
                    }
                } else {
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    fields = mForm.getSectionGroups().get(group).getSections().get(section).getFields(); //across section
                }

                // Titles change only when a first localized name exists; otherwise the previous
                // section's text stays.
                if (mForm.getSectionGroups().get(group).getLabel() != null && mForm.getSectionGroups().get(group).getLabel().getIntl() != null && mForm.getSectionGroups().get(group).getLabel().getIntl().size() > 0 && mForm.getSectionGroups().get(group).getLabel().getIntl().get(0) != null && mForm.getSectionGroups().get(group).getLabel().getIntl().get(0).getName() != null) {
                    textTitle.setText(mForm.getSectionGroups().get(group).getLabel().getIntl().get(0).getName().toString()); //section group
                }

                if (mForm.getSectionGroups().get(group).getSections().get(section) != null && mForm.getSectionGroups().get(group).getSections().get(section).getLabel() != null && mForm.getSectionGroups().get(group).getSections().get(section).getLabel().getIntl() != null && mForm.getSectionGroups().get(group).getSections().get(section).getLabel().getIntl().size() > 0 && mForm.getSectionGroups().get(group).getSections().get(section).getLabel().getIntl().get(0) != null && mForm.getSectionGroups().get(group).getSections().get(section).getLabel().getIntl().get(0).getName() != null) {
                    subTitle.setText(mForm.getSectionGroups().get(group).getSections().get(section).getLabel().getIntl().get(0).getName().toString()); //section
                }

                // Runs before rendering so that checkAttachement sees the NA flags of the section
                // now shown.
                setNAFlagStatus(mForm, group, section);

                mainLayout.removeAllViews();
                if (isFromVocSB) {
                    // Keeps the host editing activity's copy of the form in step with mForm before
                    // each render.
                    if (getActivity() instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) getActivity()).setUpdatedVOCForm(mForm);
                    }
                }
                // The status defaults to "Draft" when no VOC_STATUS was given. The host must be an
                // MZBaseDyActivity, because its MODE is read through an unchecked cast.
                // getCatalogs is called after init on the same renderer.
                formFragment.init(getActivity(), fields, mForm, mainLayout, fieldGroupsLayout, recordStatus == null ? "Draft" : recordStatus, progressBar, 0, 0, fieldGroupIndex, isFromVocSB, ((MZBaseDyActivity) getActivity()).MODE);
                formFragment.getCatalogs();

            }
        } else {
            if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {
                if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                    fieldGroupTextLayout.setVisibility(View.VISIBLE);
                    if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {
                        fields = mForm.getFields();
                    }
                    if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {

                        fields = new ArrayList<>();
                        for (int i = 0; i < mForm.getFields().size(); i++) {
                            // Expands repeatable fields. A field with attributes, not of type
                            // "table" and marked isdynamic=Y or Add=Y, is replaced by its
                            // getInstance() list; every other field is kept as it is. Example: [A
                            // with two instances and isdynamic=Y, B] becomes [A1, A2, B].
                            if (mForm.getFields().get(i).getAttrs() != null && !mForm.getFields().get(i).getType().equalsIgnoreCase("table") && isDynamicAddEnabled(mForm.getFields().get(i).getAttrs())) {
                                fields.addAll(mForm.getFields().get(i).getInstance());
                            } else {
                                fields.add(mForm.getFields().get(i));
                            }
                        }
                    }
                } else {
                    // Produces the same field list as the single-question branch above; the two
                    // branches differ only in whether the counter row is shown.
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {
                        fields = mForm.getFields();
                    }
                    if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {
                        fields = new ArrayList<>();
                        for (int i = 0; i < mForm.getFields().size(); i++) {
                            if (mForm.getFields().get(i).getAttrs() != null && !mForm.getFields().get(i).getType().equalsIgnoreCase("table") && isDynamicAddEnabled(mForm.getFields().get(i).getAttrs())) {
                                Field field = mForm.getFields().get(i);
                                fields.addAll(mForm.getFields().get(i).getInstance());
                            } else if (mForm.getFields().get(i).getAttrs() != null && !mForm.getFields().get(i).getType().equalsIgnoreCase("table") && isFieldAddEnabled(mForm.getFields().get(i).getAttrs())) {
                                fields.addAll(mForm.getFields().get(i).getInstance());
                            } else {
                                fields.add(mForm.getFields().get(i));
                            }
                        }
                    }

                }


                // Cleared before init so the previous fields' views are removed.
                mainLayout.removeAllViews();

                if (isFromVocSB) {
                    if (getActivity() instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) getActivity()).setUpdatedVOCForm(mForm);
                    }

                    // In the SB path, the host's MODE is passed; the index argument that takes
                    // fieldGroupIndex in the section path is 0 here.
                    formFragment.init(getActivity(), fields, mForm, mainLayout, fieldGroupsLayout, recordStatus == null ? "Draft" : recordStatus, progressBar, 0, 0, 0, isFromVocSB,((MZBaseDyActivity) getActivity()).MODE);
                    formFragment.getCatalogs();
                }
                else {

                    // Outside the SB path, the mode argument is the fixed value 4 rather than the
                    // host's MODE.
                    formFragment.init(getActivity(), fields, mForm, mainLayout, fieldGroupsLayout, recordStatus == null ? "Draft" : recordStatus, progressBar, 0, 0, 0, isFromVocSB,4);
                    formFragment.getCatalogs();

                }
            }
        }


    }

    /**
     * True when any attribute is named isdynamic or Add (any case) with the value Y (any case).
     * The first match stops the scan, and an empty list gives false; each name and value must be
     * non-null.
     */
    private boolean isDynamicAddEnabled(List<FieldProperties> attrs) {
        boolean isDynamicAdd = false;
        for (int i = 0; i < attrs.size(); i++) {
            if ((attrs.get(i).getName().equalsIgnoreCase("isdynamic") && attrs.get(i).getValue().equalsIgnoreCase("Y")) || (attrs.get(i).getName().equalsIgnoreCase("Add") && attrs.get(i).getValue().equalsIgnoreCase("Y"))) {
                isDynamicAdd = true;
                break;
            }
        }
        return isDynamicAdd;
    }

    /**
     * Like isDynamicAddEnabled, but accepts only isdynamic=Y.
     */
    private boolean isDynamicEnabled(List<FieldProperties> attrs) {
        boolean isDynamicAdd = false;
        for (int i = 0; i < attrs.size(); i++) {
            if ((attrs.get(i).getName().equalsIgnoreCase("isdynamic") && attrs.get(i).getValue().equalsIgnoreCase("Y")) ) {
                isDynamicAdd = true;
                break;
            }
        }
        return isDynamicAdd;
    }

    /**
     * Accepts only Add=Y, with the same matching rules as isDynamicAddEnabled.
     */
    private boolean isFieldAddEnabled(List<FieldProperties> attrs) {
        boolean isFieldAdd = false;
        for (int i = 0; i < attrs.size(); i++) {
            if (attrs.get(i).getName().equalsIgnoreCase("Add") && attrs.get(i).getValue().equalsIgnoreCase("Y")) {
                isFieldAdd = true;
                break;
            }
        }
        return isFieldAdd;
    }

    /**
     * Splits the section's fields into chunks that each start at an "instruction" field and stores
     * them in listItems for single-question paging.
     */
    private void setQuestionsList(int group, int section) {
        // A fresh list on each call, so chunks from a previous section never remain.
        listItems = new ArrayList<>();

        List<Field> templist = new ArrayList<>();
        // Making an List with instruction to single question - Side Field_Group
        List<Field> fieldsL = mForm.getSectionGroups().get(group).getSections().get(section).getFields();
        // Chunks are built only when the first field is an "instruction". Otherwise listItems
        // stays empty, and setFields renders the whole section. An empty field list throws here at
        // get(0).
        if (fieldsL.get(0).getType().equals("instruction")) {
            int k = 0;

            // k is always i + 1, the index of the next field, and a chunk closes when that index
            // reaches the end or points at another instruction. Example: types [instruction, text,
            // text, instruction, radio] give the chunks [0..2] and [3..4], so listItems.size() is
            // 2.
            for (int i = 0; i < mForm.getSectionGroups().get(group).getSections().get(section).getFields().size(); i++) {
                templist.add(mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(i)); //across section
                k += 1;
                if (k == mForm.getSectionGroups().get(group).getSections().get(section).getFields().size() || mForm.getSectionGroups().get(group).getSections().get(section).getFields().get(k).getType().equals("instruction")) {
                    listItems.add(templist);
                    templist = new ArrayList<>();
                }
            }
        }
    }

    /**
     * Copies the skip-rule markers of the current group and section into the main activity's
     * parent and section NA flags. Only the exact value "Y" sets a flag; any other value or null
     * clears it, so after each section render the flags reflect that section.
     */
    private void setNAFlagStatus(Form form, int group, int section) {


        // SetNAFlagStatus for Parent
        boolean getParentNAFlag = false;
        if (form.getSectionGroups().get(group).getSkiprules() != null && form.getSectionGroups().get(group).getSkiprules().equals("Y")) {
            getParentNAFlag = true;
            VOCMainActivity.getMainActivityInstance().setParentNAFlag(getParentNAFlag);
        } else {
            VOCMainActivity.getMainActivityInstance().setParentNAFlag(false);
        }

        // SetNAFlagStatus for Child
        boolean getNAFlag = false;
        if (form.getSectionGroups().get(group).getSections().get(section).getSkiprules() != null && form.getSectionGroups().get(group).getSections().get(section).getSkiprules().equals("Y")) {
            getNAFlag = true;
            VOCMainActivity.getMainActivityInstance().setNAFlag(getNAFlag);
        } else {
            VOCMainActivity.getMainActivityInstance().setNAFlag(false);
        }
    }

    /**
     * Setting Questions Count for Top - Single Question
     */
    public void setQuestionsCount() {
        // Every call resets to the first question, so the counter shows 1 after any navigation;
        // with no questions, it reads "1 of 1".
        currQuestion = 0;
        if (totalQuestions > 0) {
            tvSpinner.setText((currQuestion + 1) + " of " + (totalQuestions));
        } else {
            tvSpinner.setText((currQuestion + 1) + " of " + 1);
        }

        // The counter row is hidden only for "false" (any case); any other value shows it.
        if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")) {
            fieldGroupTextLayout.setVisibility(View.GONE);
        } else {
            fieldGroupTextLayout.setVisibility(View.VISIBLE);
        }

        // The field-group layout passed to formFragment.init is hidden after each count reset.
        fieldGroupsLayout.setVisibility(View.GONE);

    }

    /**
     * Moves one step back and renders again. In single-question mode, it steps back one chunk; at
     * a section's first chunk, it goes to the last chunk of the previous section, and then to the
     * last section of the previous group. At the first chunk of the first group, the position
     * stays. Otherwise, it steps back one section, or to the last section of the previous group.
     */
    private void handleLeftArrow() {
        // Both arrows are shown first; the checks below hide the left one again at the start of
        // the form.
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);
        int len2 = mForm.getSectionGroups().get(groupIndex).getSections().size();
        if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
            questionArray.clear();
            if (fieldGroupIndex > 0) {
                fieldGroupIndex--;
            } else if (fieldGroupIndex == 0 && childIndex > 0) {
                childIndex--;
                formFragment.catalogs.clear();
                int len3 = getFieldGroupLength();
                fieldGroupIndex = len3 - 1;
            } else if (fieldGroupIndex == 0 && childIndex == 0) {
                if (groupIndex > 0) {
                    groupIndex--;
                    formFragment.catalogs.clear();
                    childIndex = mForm.getSectionGroups().get(groupIndex).getSections().size() - 1;
                    int len3 = getFieldGroupLength();
                    fieldGroupIndex = len3 - 1;
                }
            }


            // Recomputed for the hide check. Example: at group 0, section 0 with a single chunk,
            // len3 is 1 and the left arrow is hidden.
            int len3 = getFieldGroupLength();

            // The spinner is rebuilt before the item at fieldGroupIndex is selected, and
            // setQuestionsCount then resets the counter to 1.
            setQuestions(groupIndex, childIndex);
            fieldGroupSpinner.setSelection(fieldGroupIndex);
            setQuestionsCount();

            if ((groupIndex == 0 && childIndex == 0 && len3 == 1) || (groupIndex == 0 && childIndex == 0 && fieldGroupIndex == 0)) {
                imgLeftArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (childIndex > 0) {
                childIndex--;
            } else if (groupIndex > 0) {
                groupIndex--;
                childIndex = mForm.getSectionGroups().get(groupIndex).getSections().size() - 1;
            }
            if (groupIndex == 0 && childIndex == 0) {
                imgLeftArrow.setVisibility(View.INVISIBLE);
            }
        }

        // The show call is queued on this thread's looper, so it runs only after this method,
        // including setFields, has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });

        setFields(groupIndex, childIndex);
    }

    /**
     * Mirror of handleLeftArrow going forward: next chunk, then the first chunk of the next
     * section, then the first section of the next group; at the very end, nothing moves. len1 is
     * the group count and len2 the current group's section count.
     */
    private void handleRightArrow() {
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);
        int len1 = mForm.getSectionGroups().size();
        int len2 = mForm.getSectionGroups().get(groupIndex).getSections().size();



        if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
            questionArray.clear();
            int len3 = getFieldGroupLength();
            // getFieldGroupLength gives the chunk count for the current position, or the field
            // count when the field at that position is a "fieldGroup".
            if (fieldGroupIndex < len3 - 1) {
                fieldGroupIndex++;
            } else if (childIndex < len2 - 1) {
                childIndex++;
                formFragment.catalogs.clear();
                // After a move to a new section, len3 holds that section's field count and is used
                // only for the hide check below.
                len3 = mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().size();
                fieldGroupIndex = 0;
            } else if (groupIndex < len1 - 1) {
                groupIndex++;
                formFragment.catalogs.clear();
                len2 = mForm.getSectionGroups().get(groupIndex).getSections().size(); //section
                childIndex = 0;
                len3 = mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().size(); //Field
                fieldGroupIndex = 0;
            }
            setQuestions(groupIndex, childIndex);
            fieldGroupSpinner.setSelection(fieldGroupIndex);
            setQuestionsCount();

            // Example: with 2 groups, the last holding 3 sections, the arrow hides at groupIndex
            // 1, childIndex 2 and fieldGroupIndex equal to len3 - 1.
            if (groupIndex == len1 - 1 && childIndex == len2 - 1 && fieldGroupIndex == len3 - 1) {
                imgRightArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (childIndex < len2 - 1) {
                childIndex++;
            } else if (groupIndex < len1 - 1) {

                groupIndex++;

                len2 = mForm.getSectionGroups().get(groupIndex).getSections().size();
                childIndex = 0;

            }
            // Hides the right arrow once the last section of the last group is reached.
            if (groupIndex == len1 - 1 && childIndex == len2 - 1) {
                imgRightArrow.setVisibility(View.INVISIBLE);
            }
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });

        setFields(groupIndex, childIndex);
    }

    /**
     * Returns how many steps the current section has in single-question mode: the number of fields
     * when the field at fieldGroupIndex is a "fieldGroup", otherwise the number of instruction
     * chunks. The second case rebuilds listItems as a side effect, and fieldGroupIndex must be a
     * valid field index of the current section.
     */
    private int getFieldGroupLength() {
        int len3;
        if (mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType() != null && mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType().equals("fieldGroup")) {
            len3 = mForm.getSectionGroups().get(groupIndex).getSections().get(childIndex).getFields().size();
        } else {
            setQuestionsList(groupIndex, childIndex); //Side Field_Group
            len3 = listItems.size();
        }
        return len3;
    }

    /**
     * Warns that an attachment is mandatory and lets the user still move or stay. For a right
     * move, the positive button (Next) moves on and the negative one (OK) only dismisses. For a
     * left move, the negative button (Previous) moves back and the positive one (OK) only
     * dismisses, so the move always sits on the button named after the direction.
     */
    private void showTwoButtonDialog(final int option) {

        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(VOCMainActivity.getInstance()).create();
        String buttonOk = "";
        String buttonCanel = "";
        if (option == OPTION_RIGHT) {
            // Each label uses the localized value when the lookup returns non-null and falls back
            // to the bundled string otherwise.
            if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_NEXT)) != null) {
                buttonOk = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_NEXT));
            } else {
                buttonOk = getResources().getString(R.string.next);
            }

            if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null) {
                buttonCanel = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_OK));
            } else {
                buttonCanel = getResources().getString(R.string.ok);
            }
        } else if (option == OPTION_LEFT) {
            if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_PREV)) != null) {
                buttonCanel = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_PREV));
            } else {
                buttonCanel = getResources().getString(R.string.previous);
            }

            if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null) {
                buttonOk = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_OK));
            } else {
                buttonOk = getResources().getString(R.string.ok);
            }
        }

        String errorAttachItemMessage = "";
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN)) != null) {
            errorAttachItemMessage = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN));

        } else {
            // This fallback reads resources through the main activity instance rather than this
            // fragment.
            errorAttachItemMessage = VOCMainActivity.getInstance().getResources().getString(R.string.attachment_man_title);
        }

        String errorAttachItemInfo = "";
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO)) != null) {
            errorAttachItemInfo = LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO));
        } else {
            errorAttachItemInfo = VOCMainActivity.getInstance().getResources().getString(R.string.attachment_man_info);
        }

        alertDialog.setTitle(errorAttachItemMessage);
        alertDialog.setMessage(errorAttachItemInfo);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (option == OPTION_RIGHT) {
                            handleRightArrow();
                        } else if (option == OPTION_LEFT) {
                            alertDialog.dismiss();
                        }

                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonCanel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Exceptions from the backward move are printed and swallowed inside the
                        // dialog callback.
                        try {
                            if (option == OPTION_RIGHT) {
                                alertDialog.dismiss();
                            } else if (option == OPTION_LEFT) {
                                handleLeftArrow();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        alertDialog.show();
    }


    /**
     * Sets up the header and bottom bar used only in the SB path: entity id and status, the
     * section navigation buttons, and the menu, save and back icons. Each control delegates to the
     * host activity when the host has the type it needs.
     */
    public void setMetaRelatedUI(View view){
        section_header_layout.setVisibility(View.VISIBLE);
        ll_bottom_arrows.setVisibility(View.VISIBLE);

        // Icon font from the app assets, applied below to the back and menu text views.
        typeface_images = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");

        entity_id_text = (TextView) (view.findViewById(R.id.entity_id_text));
        CXBranding.getInstance().setActionBarTitleColor(getActivity(), entity_id_text);
        entity_status_text = (TextView) (view.findViewById(R.id.entity_status_text));

        // In new mode, the header reads "New" and "Draft". Otherwise, the id is shown unless it is
        // null or the text "null", and the status is shown only when non-null.
        if (getActivity() instanceof MZBaseDyActivity) {
            if (((MZBaseDyActivity) getActivity()).MODE == MZBaseDyActivity.NEW_MODE_CONSTATNT) {
                entity_id_text.setText("New");
                entity_status_text.setText("Draft");
            } else {
                if (((MZBaseDyActivity) getActivity()).entityId != null) {
                    if (((MZBaseDyActivity) getActivity()).entityId.equalsIgnoreCase("null")) {
                        entity_id_text.setText("New");
                    } else {
                        entity_id_text.setText(((MZBaseDyActivity) getActivity()).entityId);
                    }
                } else {
                    entity_id_text.setText("New");
                }
                if (((MZBaseDyActivity) getActivity()).entityStatus != null) {
                    entity_status_text.setText(((MZBaseDyActivity) getActivity()).entityStatus);
                }
            }
        }

        // Missing arguments read as 0, which marks this as the first section.
        SECTION_INDEX = getArguments().getInt("SECTION_INDEX");
        SECTION_TOTAL_COUNT = getArguments().getInt("SECTION_TOTAL_COUNT");

        previous_section_btn = (Button) (view.findViewById(R.id.previous_section_btn));
        next_section_btn = (Button) (view.findViewById(R.id.next_section_btn));

        actionbarTitle = (TextView) (view.findViewById(R.id.titleTextView));


        CXBranding.getInstance().setButtonColor(getActivity(), previous_section_btn);
        CXBranding.getInstance().setButtonColor(getActivity(), next_section_btn);
        CXBranding.getInstance().setActionBarTitleColor(getActivity(), actionbarTitle);

        actionbarTitle.setText(LocalizationHelper.getInstance().getLocaleString("FEEDBK_INFO", "Feedback Information"));

        // Only one button is greyed: with SECTION_INDEX 0 and SECTION_TOTAL_COUNT 1, the first
        // branch wins and the next button keeps its look. Greyed buttons keep their click
        // listeners.
        if (SECTION_INDEX == 0) {//first
            previous_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
        } else if (SECTION_INDEX == SECTION_TOTAL_COUNT - 1) {//last
            next_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
        } else { //other than this buttons
            previous_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);
            next_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);
            CXBranding.getInstance().setButtonColor(getActivity(), previous_section_btn);
            CXBranding.getInstance().setButtonColor(getActivity(), next_section_btn);
        }


        // Section moves go to the host editing activity; with any other host, the clicks do
        // nothing.
        previous_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MZActivity_Edit_SO) {
                    ((MZActivity_Edit_SO) getActivity()).moveToPreviousIndex();
                }
            }
        });

        next_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MZActivity_Edit_SO) {
                    ((MZActivity_Edit_SO) getActivity()).moveToNextIndex();
                }
            }
        });

        options_menu_text = (TextView) (view.findViewById(R.id.options_menu_text));
        options_save = (TextView) (view.findViewById(R.id.options_save));
        back_btn_text = (TextView) (view.findViewById(R.id.back_btn_text));


        CXBranding.getInstance().setActionBarBackArrowColor(getActivity(), back_btn_text);
        CXBranding.getInstance().setActionBarBackArrowColor(getActivity(), options_menu_text);

        back_btn_text.setTypeface(typeface_images);
        options_menu_text.setTypeface(typeface_images);

        options_menu_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MZBaseDyActivity) {
                    ((MZBaseDyActivity) getActivity()).showRightMenu();
                }
            }
        });

        options_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MZBaseDyActivity) {
                    ((MZBaseDyActivity) getActivity()).performSave(view);
                }
            }
        });
        // Back delegates to the activity's normal back handling.
        back_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VOCFormFragment.this.getActivity().onBackPressed();
            }
        });

    }

    /**
     * Only forwards to the base class; no result is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
