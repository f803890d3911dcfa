/*
 * Builds a notification-settings screen with four channel checkboxes, a frequency spinner filled
 * from a catalog, and a collapsible list of newsletter brands. When the view is created, it reads
 * the current preference, the user's brand mappings and the subscriptions from the
 * subscriptionHelper held by the MyNotificationActivity instance. It uses these to set the
 * checkboxes, fill that activity's notificationPreference and brandsList collections, and build
 * the list adapter. After that, every checkbox, select-all and spinner listener writes user
 * changes straight back into that shared activity state. MyNotificationActivity.getInstance() is
 * dereferenced without a null check throughout, so it must return a live instance whose
 * collections exist before onCreateView runs.
 */
package com.selvimex.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.notification.NotificationSubscription;
import com.selvimex.domain.user.UserBrandMapping;
import com.selvimex.domain.voc.ContextDefinition;
import com.selvimex.domain.voc.ContextField;

import java.util.ArrayList;
import java.util.List;

public class MyNotificationsFragment extends Fragment {

    /**
     * Each of these labels except newsLetterLabel receives localized text in initializeViews.
     */
    private TextView labelNotificationPreferences, labelNewsLetters, newsLetterLabel, optionslabel, frequencySpinnerLabel,
            labelPush, labelAlert, labelEmail, labelText;
    private CheckBox checkBoxSelectAll;
    private CheckBox checkBoxAlert, checkBoxEmail, checkBoxPush, checkBoxText;
    private Spinner frequencySpinner;
    private TextView expandAction;
    private RecyclerView recyclerlistView;
    private Gson gson;
    /**
     * Backing data for the frequency spinner. Index 0 is always an empty entry, so list positions
     * line up with spinner positions, and onItemSelected reads the chosen frequency by position.
     */
    List<String> catalogLIst = new ArrayList<>();
    private Typeface typeface;
    /**
     * Holds either the helper's subscriptions or a new one-element list built by the select-all
     * listener.
     */
    private List<NotificationSubscription> subscriptions;
    /**
     * Brand selections of the first subscription's context definition. It is an empty list when
     * the user has no subscriptions and null after select-all is unchecked; it stays null if the
     * helper has no user.
     */
    private List<ContextField> contextFields;
    /**
     * Stays null unless the helper's user has brand mappings, and is passed to the adapter either
     * way.
     */
    private List<UserBrandMapping> userBrandMappingList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mynotifications_layout, container, false);
        // Must run before setSpinnerAdapter, because it assigns frequencySpinner, which that
        // method uses.
        initializeViews(rootView);
        setSpinnerAdapter();
        // Loaded only for the expand icon glyph set below.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");
        // Without a helper, no checkbox is restored and the brand list gets no adapter, but the
        // listeners are still attached.
        if (null != MyNotificationActivity.getInstance().subscriptionHelper) {

            // Channels are matched by substring in one string, so a type such as "E-mail,Push"
            // checks both the email and push boxes. The boxes are set before their listeners are
            // attached, which is why each token is also added to notificationPreference explicitly
            // here.
            String notificationType = MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference() != null
                    ? MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference().getNotificationType() : null;
            if (notificationType != null) {
                if (notificationType.contains("Notify")) {
                    checkBoxAlert.setChecked(true);
                    MyNotificationActivity.getInstance().notificationPreference.add("Notify");
                }
                if (notificationType.contains("E-mail")) {
                    checkBoxEmail.setChecked(true);
                    MyNotificationActivity.getInstance().notificationPreference.add("E-mail");
                }
                if (notificationType.contains("Push")) {
                    checkBoxPush.setChecked(true);
                    MyNotificationActivity.getInstance().notificationPreference.add("Push");
                }
                if (notificationType.contains("Sms")) {
                    checkBoxText.setChecked(true);
                    MyNotificationActivity.getInstance().notificationPreference.add("Sms");
                }
            }

            if (null != MyNotificationActivity.getInstance().subscriptionHelper.getUser()) {


                // A mapping contributes its category code only when the category has a non-empty
                // intls list whose first element is non-null. brandsList is appended to and never
                // cleared here.
                if (null != MyNotificationActivity.getInstance().subscriptionHelper.getUser() && null != MyNotificationActivity.getInstance().subscriptionHelper.getUser().getUserBrandMapping()) {
                    userBrandMappingList = MyNotificationActivity.getInstance().subscriptionHelper.getUser().getUserBrandMapping();
                    for (int i = 0; i < userBrandMappingList.size(); i++) {
                        if (userBrandMappingList.get(i).getCategory() != null && userBrandMappingList.get(i).getCategory().getIntls() != null && !userBrandMappingList.get(i).getCategory().getIntls().isEmpty() && userBrandMappingList.get(i).getCategory().getIntls().get(0) != null) {
                            MyNotificationActivity.getInstance().brandsList.add(userBrandMappingList.get(i).getCategory().getCategoryCode());

                        }
                    }
                }

                // Only the first subscription's context fields are used as the brand selection.
                if (null != MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions() && MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions().size() > 0) {
                    subscriptions = MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions();
                    contextFields = MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions().get(0).getContextDefinition().getContextFields();
                } else {
                    contextFields = new ArrayList<>();
                }
            }

            // Compares counts only, not values: 3 brands and 3 context fields check select-all
            // even if the codes differ. The listener is not attached yet, so this does not trigger
            // the select-all logic.
            if (contextFields != null && MyNotificationActivity.getInstance().brandsList.size() == contextFields.size()) {
                checkBoxSelectAll.setChecked(true);
            }

            NewsLettersAdapter adapter = new NewsLettersAdapter((AppCompatActivity) getActivity(), MyNotificationActivity.getInstance().brandsList, contextFields, userBrandMappingList);
            recyclerlistView.setAdapter(adapter);
        }
        // The four channel listeners keep notificationPreference in step with the boxes, using the
        // same tokens that are parsed from the notification type above.
        checkBoxAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyNotificationActivity.getInstance().notificationPreference.add("Notify");
                } else {
                    MyNotificationActivity.getInstance().notificationPreference.remove("Notify");
                }
            }
        });
        checkBoxEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyNotificationActivity.getInstance().notificationPreference.add("E-mail");
                } else {
                    MyNotificationActivity.getInstance().notificationPreference.remove("E-mail");
                }
            }
        });
        checkBoxPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyNotificationActivity.getInstance().notificationPreference.add("Push");
                } else {
                    MyNotificationActivity.getInstance().notificationPreference.remove("Push");
                }
            }
        });
        checkBoxText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyNotificationActivity.getInstance().notificationPreference.add("Sms");
                } else {
                    MyNotificationActivity.getInstance().notificationPreference.remove("Sms");
                }
            }
        });
        // When checked, adds a "categoryCodes" context field for each brand code not already
        // present. When unchecked, it drops the selection entirely. The result is then stored on
        // the helper's first subscription and the list is rebuilt.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Collects the existing values so brands already selected are skipped. With
                    // brands [A, B] and one field valued A, only B is added.
                    List<String> ids = new ArrayList<>();
                    if (contextFields != null) {
                        for (int i = 0; i < contextFields.size(); i++) {
                            ids.add(contextFields.get(i).getValue());
                        }
                    }
                    for (String id : MyNotificationActivity.getInstance().brandsList) {
                        if (ids.size() > 0) {
                            if (ids.contains(id)) {
                                continue;
                            } else {
                                ContextField ct = new ContextField();
                                ct.setName("categoryCodes");
                                ct.setValue(id);
                                contextFields.add(ct);
                            }
                        } else {
                            // contextFields may be null here after an earlier uncheck, so it is
                            // recreated before adding.
                            if (null == contextFields)
                                contextFields = new ArrayList<>();
                            ContextField ct = new ContextField();
                            ct.setName("categoryCodes");
                            ct.setValue(id);
                            contextFields.add(ct);
                        }

                    }
                } else {
                    // The adapter receives null rather than an empty list after this.
                    contextFields = null;
                }
                // If no subscription exists, a new subscription and context definition wrap the
                // fields and replace the helper's subscriptions. Later toggles then take the first
                // branch and update that same subscription.
                if (null != MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions() && MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions().size() > 0) {
                    MyNotificationActivity.getInstance().subscriptionHelper.getSubscriptions().get(0).getContextDefinition().setContextFields(contextFields);

                } else {
                    NotificationSubscription notificationSubscription = new NotificationSubscription();
                    ContextDefinition contextDefinition = new ContextDefinition();
                    contextDefinition.setContextFields(contextFields);
                    notificationSubscription.setContextDefinition(contextDefinition);
                    subscriptions = new ArrayList<>();
                    subscriptions.add(notificationSubscription);
                    MyNotificationActivity.getInstance().subscriptionHelper.setSubscriptions(subscriptions);

                }
                // A fresh adapter is built so the rows reflect the new selection state.
                NewsLettersAdapter adapter = new NewsLettersAdapter((AppCompatActivity) getActivity(), MyNotificationActivity.getInstance().brandsList, contextFields, userBrandMappingList);
                recyclerlistView.setAdapter(adapter);
            }
        });
        // The plus and minus icons are glyph strings that render through the custom typeface.
        expandAction.setText(getActivity().getResources().getString(R.string.ICON_EXPANDABLE_PLUSE));
        expandAction.setTypeface(typeface);
        expandAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between VISIBLE and INVISIBLE. A GONE list matches neither branch
                // and is left unchanged. INVISIBLE keeps the list's layout space.
                if (recyclerlistView.getVisibility() == View.INVISIBLE) {
                    recyclerlistView.setVisibility(View.VISIBLE);
                    expandAction.setText(getActivity().getResources().getString(R.string.ICON_EXPANDABLE_MINUSE));
                } else if (recyclerlistView.getVisibility() == View.VISIBLE) {
                    recyclerlistView.setVisibility(View.INVISIBLE);
                    expandAction.setText(getActivity().getResources().getString(R.string.ICON_EXPANDABLE_PLUSE));
                }
            }
        });
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes only into an existing preference object and never creates one. Choosing
                // position 0 stores the empty string.
                if (null != MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference()) {
                    MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference().setFrequency(catalogLIst.get(frequencySpinner.getSelectedItemPosition()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        return rootView;
    }

    /**
     * Creates one Gson on first call and returns the same instance afterwards.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Binds every view field and sets static label text. It must run before any other code that
     * touches these fields.
     */
    private void initializeViews(View rootView) {
        frequencySpinner = (Spinner) rootView.findViewById(R.id.spinner_frequency);
        frequencySpinnerLabel = (TextView) rootView.findViewById(R.id.spinnerLabel);
        labelNotificationPreferences = (TextView) rootView.findViewById(R.id.labelNotificationPreferences);
        labelNewsLetters = (TextView) rootView.findViewById(R.id.labelnewsletters);
        optionslabel = (TextView) rootView.findViewById(R.id.optionslabel);
        newsLetterLabel = (TextView) rootView.findViewById(R.id.newsletter_label);
        expandAction = (TextView) rootView.findViewById(R.id.expand_action);
        labelAlert = (TextView) rootView.findViewById(R.id.labelAlert);
        labelEmail = (TextView) rootView.findViewById(R.id.labelEmail);
        labelPush = (TextView) rootView.findViewById(R.id.labelPush);
        labelText = (TextView) rootView.findViewById(R.id.labelText);

        // Unlike the labels below, this text is fixed and not passed through LocalizationHelper.
        newsLetterLabel.setText("New & Updated Publications");
        recyclerlistView = (RecyclerView) rootView.findViewById(R.id.recyclerlistView);
        // Tells RecyclerView its own size does not depend on adapter contents, so adapter swaps do
        // not force it to re-measure itself.
        recyclerlistView.setHasFixedSize(true);
        recyclerlistView.setLayoutManager(new LinearLayoutManager(getActivity()));
        checkBoxSelectAll = (CheckBox) rootView.findViewById(R.id.select_allcheckbox);
        checkBoxAlert = (CheckBox) rootView.findViewById(R.id.chckbox_alert);
        checkBoxEmail = (CheckBox) rootView.findViewById(R.id.chckbox_email);
        checkBoxPush = (CheckBox) rootView.findViewById(R.id.chckbox_push);
        checkBoxText = (CheckBox) rootView.findViewById(R.id.chckbox_text);

        labelNotificationPreferences.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.notification_preferences), getResources().getString(R.string.notification_preferences)));
        frequencySpinnerLabel.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.frequency), getResources().getString(R.string.frequency)));
        labelNewsLetters.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.news_letters), getResources().getString(R.string.news_letters)));
        labelAlert.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.label_alert), getResources().getString(R.string.label_alert)));
        labelEmail.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.label_e_mail), getResources().getString(R.string.label_e_mail)));
        labelPush.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.label_push), getResources().getString(R.string.label_push)));
        labelText.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.label_text), getResources().getString(R.string.label_text)));


    }

    private void setSpinnerAdapter() {
        // Only the first catalog returned for "SubscriptionFrequency" is used, and the spinner
        // shows its entries' names.
        List<CatalogItem> catalogsList = CatalogUtils.getInstance().getCatalogsFromDB("SubscriptionFrequency", ((AppCompatActivity) getActivity()));
        catalogLIst.clear();
        // The leading empty entry stands for "no frequency" and is the selection when nothing
        // matches.
        catalogLIst.add("");
        for (int j = 0; j < catalogsList.get(0).getCatalogEntryCaches().size(); j++) {
            catalogLIst.add(catalogsList.get(0).getCatalogEntryCaches().get(j).getEntryName());
        }
        ArrayAdapter<String> catelogDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, catalogLIst);
        catelogDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Enabled explicitly before the adapter is set, so the spinner is usable whenever this
        // method has run.
        frequencySpinner.setEnabled(true);
        frequencySpinner.setAdapter(catelogDataAdapter);
        // Matches case-insensitively without breaking, so the last match wins. A stored "weekly"
        // selects the entry "Weekly". A null stored frequency matches nothing, leaving position 0.
        for (int i = 0; i < catalogLIst.size(); i++) {
            if (null != MyNotificationActivity.getInstance().subscriptionHelper && null != MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference()
                    && catalogLIst.get(i).equalsIgnoreCase(MyNotificationActivity.getInstance().subscriptionHelper.getNotificationPreference().getFrequency()))
                frequencySpinner.setSelection(i);
        }

    }

}
