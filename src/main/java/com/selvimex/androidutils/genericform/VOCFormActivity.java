package com.selvimex.androidutils.genericform;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The feedback form screen. It receives the VocForm to fill in (extra VOC_FORM_RESP, JSON, with
 * the applicable form definition), its title (ACTION_TYPE) and MODE, shows the form through
 * VOCFormFragment, and Submit saves it with VOCFormSaveAsyncTask: a form with a required field
 * left empty is not sent; the server's messages are shown, and the screen closes after a save.
 * Without network the form is kept in the offline feedback list, which the inspections' Sync all sends.
 */
public class VOCFormActivity extends VOCMainActivity {

    private static VOCFormActivity activityInstance;

    /**
     * The form shown, set by VOCFormFragment.
     */
    public static Form form;
    public static int mode;

    private VocForm vocForm;
    private final Gson gson = new Gson();

    public static VOCFormActivity getInstance() {
        return activityInstance;
    }

    public VocForm getVocForm() {
        return vocForm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voc_form_activity);

        vocForm = gson.fromJson(getIntent().getStringExtra("VOC_FORM_RESP"), VocForm.class);
        mode = getIntent().getIntExtra("MODE", MODE);
        MODE = mode;
        String title = getIntent().getStringExtra("ACTION_TYPE");
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        // a new form starts without the validation outcome of an earlier one
        getMainActivityInstance().setValidationResponse(new ValidateResponse());

        if (savedInstanceState == null) {
            VOCFormFragment fragment = new VOCFormFragment();
            Bundle args = new Bundle();
            args.putInt("MODE", mode);
            args.putBoolean("IS_FROM_VOC_SB", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.voc_form_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.voc_form_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voc_action_submit) {
            submitForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates every field of the form; with no error the VocForm is posted, or kept offline.
     */
    public void submitForm() {
        Form filled = vocForm.getFormInstance().getFormDefinition().getForm();
        ValidateResponse response = ValidatorFactory.getFormValidator().validateFormValues(filled,
                getMainActivityInstance().getValidationResponse(), ApplicationContext.localeLabelsMap);
        getMainActivityInstance().setValidationResponse(response);
        if (!response.getAppErrorMessages().isEmpty()) {
            showMessages(getResources().getString(R.string.voc_fix_errors), response.getAppErrorMessages());
            return;
        }
        if (!ConnectionManager.getInstance().isInternetAvailable(this)) {
            keepOffline();
            return;
        }
        new VOCFormSaveAsyncTask(this, gson.toJson(vocForm), null, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                onSaved(result);
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }, false).executeOnExecutor(AsyncTaskManager.THREAD_POOL_EXECUTOR);
    }

    /**
     * SUCCESS shows the server's messages and closes the screen on OK; otherwise the messages are
     * shown, and those naming a field are kept as that field's validation message.
     */
    private void onSaved(MizeResponse result) {
        if (result == null || result.getMeta() == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        List<AppMessage> appMessages = result.getMeta().getAppMessages();
        if (appMessages != null) {
            for (AppMessage appMessage : appMessages) {
                message.append(appMessage.getShortDesc()).append("\n");
                if (appMessage.getFieldKey() != null) {
                    getMainActivityInstance().getValidationResponse().getAppErrorMessages()
                            .put(appMessage.getFieldKey(), appMessage.getShortDesc());
                }
            }
        }
        if ("SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
            CommonUtilities.getInstance().showDialog(this, "", "Info", message.toString().trim(), "OK",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            CommonUtilities.getInstance().showDialog(this, "", "Failure", message.toString().trim(), "OK");
        }
    }

    /** Adds the form to the offline feedback list and closes the screen. */
    private void keepOffline() {
        String key = Utils.getInstance().getMetaStorageName(this, "OFFLINE_FEEDBACK_FORMS") + "_DOMAIN_OBJECT";
        String stored = new OfflineDataHelper().getEntityFromDB(this, key);
        List<VocForm> forms = new ArrayList<VocForm>();
        if (stored != null) {
            forms.addAll(Arrays.asList(gson.fromJson(stored, VocForm[].class)));
        }
        forms.add(vocForm);
        new OfflineDataHelper().saveOrUpdateEntityToDB(this, key, gson.toJson(forms));
        Toast.makeText(this, R.string.voc_kept_offline, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A dialog listing each failing field's label with its message.
     */
    private void showMessages(String heading, Map<String, String> errors) {
        StringBuilder message = new StringBuilder(heading);
        for (Map.Entry<String, String> error : errors.entrySet()) {
            message.append("\n").append(labelOf(error.getKey())).append(": ").append(error.getValue());
        }
        CommonUtilities.getInstance().showDialog(this, "", "Info", message.toString(), "OK");
    }

    private String labelOf(String id) {
        Form filled = vocForm.getFormInstance().getFormDefinition().getForm();
        String label = null;
        if (filled.getSectionGroups() != null) {
            for (SectionGroup sectionGroup : filled.getSectionGroups()) {
                for (Section section : sectionGroup.getSections()) {
                    label = label != null ? label : labelOf(section.getFields(), id);
                }
            }
        }
        label = label != null ? label : labelOf(filled.getFields(), id);
        return label != null ? label : id;
    }

    private static String labelOf(List<Field> fields, String id) {
        if (fields == null) {
            return null;
        }
        for (Field field : fields) {
            if (id.equals("" + field.getId()) && field.getLabel() != null && field.getLabel().getIntl() != null
                    && field.getLabel().getIntl().size() > 0) {
                return field.getLabel().getIntl().get(0).getName();
            }
            String child = labelOf(field.getFieldList(), id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
