/*
 * Binds knowledge-center search results to card rows in a list and runs each row's offline
 * download, update and delete. The constructor reads feature flags and user preferences once into
 * fields that getView checks on every bind; updateShowSummary and updateShowMetadata change two of
 * them and redraw. Each row's holder and its KCResultsListModel both point at the row's progress
 * bar and download icon, so download callbacks can reach the row that started them. A tap on the
 * download icon branches on the model's download status into a folder chooser, an update/delete
 * dialog or a direct download. Completion callbacks set the new status and call
 * notifyDataSetChanged, and getView then redraws the icon from the model.
 */
package com.selvimex.knowledgecenter.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.couchbase.lite.Document;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadHtmlManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.common.UpdateListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.BookDownloadHandler;
import com.selvimex.knowledgecenter.common.KCResultsListModel;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KCSearchResultsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and colors, build dialogs and run feature checks.
     */
    private final AppCompatActivity activity;
    private final int rowLayout;
    private final List<KCResultsListModel> kcResultList;
    private final LayoutInflater inflater;
    /**
     * Applied to the icon text views (title icon, download, copy), whose glyphs are set as text
     * from string resources.
     */
    private Typeface typeFace;
    /**
     * Key passed to CouchbaseHandler.getSBDocuments whenever the stored documents are needed to
     * list or delete folders.
     */
    private String selectedSB;
    /**
     * Cleared only in the constructor. When false, getView makes the download icon INVISIBLE on
     * every row.
     */
    private boolean isDownloadIconReq = true;
    private boolean isAgcoClient;
    private boolean isEnableKcOffline = false;
    private boolean isAdditionalTitle;
    private boolean isEnableCouchDB = false;
    /**
     * True hides the summary text. It is loaded from the IS_HIDE_SUMMARY preference and replaced
     * by updateShowSummary.
     */
    boolean showSummary = false;
    /**
     * True hides the details text. It is loaded from IS_HIDE_META_DATA and replaced by
     * updateShowMetadata.
     */
    boolean showMetaData = false;
    private boolean isCopyIconReq = false;

    String titleIconColor = "#15537C";
    /**
     * The size strings are read with Float.parseFloat and the summary and details colors with
     * Color.parseColor in applyBranding, so they must stay in those formats.
     */
    String titleIconSize = "14.0";
    String titleColor = "#15537C";
    String titleSize = "14.0";
    String summaryTxtColor = "#5C5E60";
    String summaryTxtSize = "12.0";
    String detailsTxtColor = "#5C5E60";
    String detailsTxtSize = "10.0";
    /**
     * Dialog and buttons shared by the listeners of the dialog currently open. Each dialog that
     * opens replaces them.
     */
    Dialog dialog = null;
    TextView createfolder = null, ok = null, no, cancel;

    /**
     * Folder names offered in the chooser. With USE_COUCHDB they are rebuilt from stored documents
     * on each open; otherwise the current value is reused and may be null.
     */
    ArrayList<String> brandlists;

    /**
     * Told the record id after a successful download and null after a failed one.
     */
    UpdateListener mClickListener;

    /**
     * Folder name field of the open dialog. In the update dialog its tag also holds the stored
     * folder name.
     */
    EditText et_brandname = null;

    /**
     * Reads every feature flag and preference once. Rows bound later use these fields, so a change
     * to a flag is not picked up until a new adapter is built.
     */
    public KCSearchResultsAdapter(@NonNull AppCompatActivity activity,
                                  Typeface typeFace,
                                  List<KCResultsListModel> resultsList,
                                  String selectedSB, UpdateListener updateListener) {
        this.activity = activity;
        this.rowLayout = R.layout.kc_global_search_card_layout;
        this.kcResultList = resultsList;
        this.typeFace = typeFace;
        this.inflater = this.activity.getLayoutInflater();
        this.selectedSB = selectedSB;
        this.isAgcoClient = AccessControlManager.getInstance().isFeatureIncluded(this.activity, "FEATURE_AGCO_CLIENT");
        this.isAdditionalTitle = AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "FEATURE_ADDITIONAL_TITLE");
        // Both preferences default to false, so summary and details show unless the user has
        // stored a hide choice.
        SharedPreferences sharedpreferences = this.activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        showSummary = sharedpreferences.getBoolean("IS_HIDE_SUMMARY", false);

        showMetaData = sharedpreferences.getBoolean("IS_HIDE_META_DATA", false);

        if (AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "FEATURE_AGCO_CLIENT")) {
            showSummary = sharedpreferences.getBoolean("IS_HIDE_SUMMARY", false);
        }
        mClickListener = updateListener;

        // Under this client feature the default flips to true, so the summary starts hidden unless
        // the preference was stored as false.
        if (AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "FEATURE_ELECTROLUX_CLIENT")) {
            showSummary = sharedpreferences.getBoolean("IS_HIDE_SUMMARY", true);
        }
        // With KC_SUMMERY_START_UP, the download icon is dropped for the operator and workshop
        // manual item sources. The match ignores case.
        if (AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "KC_SUMMERY_START_UP")) {
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS"))
                isDownloadIconReq = false;
        }
        if (AccessControlManager.getInstance().isFeatureIncluded(this.activity, "ENABLE_KC_OFFLINE")) {
            isEnableKcOffline = true;
        }
        if (AccessControlManager.getInstance().isFeatureIncluded(this.activity, "USE_COUCHDB")) {
            isEnableCouchDB = true;
        }
        // With the client flag, the copy icon needs both SHOW_COPY_TO_CLIP_BOARD_ICON and the
        // SB_KNOWLEDGE_CENTER item source. Otherwise the flag alone is enough.
        if (isAgcoClient){
            if (AccessControlManager.getInstance().isFeatureIncluded(this.activity, "SHOW_COPY_TO_CLIP_BOARD_ICON")) {
                if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_KNOWLEDGE_CENTER")){
                    isCopyIconReq = true;
                }
            }
        }else {
            if (AccessControlManager.getInstance().isFeatureIncluded(this.activity, "SHOW_COPY_TO_CLIP_BOARD_ICON")){
                isCopyIconReq = true;
            }
        }
    }
    @Override
    public int getCount() {
        return kcResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return kcResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type means any recycled row can be rebound to any result.
        return 1;
    }

    /**
     * Inflates or reuses a row, binds the result's text, visibility and download state, and wires
     * the copy and download click listeners. Every visibility that can differ between results is
     * set on each bind, because the row may be carrying another result's state.
     */
    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull final ViewGroup parent) {

        KCViewHolder viewHolder ;
        View rowView = convertView;
        final KCResultsListModel kcModel = kcResultList.get(position);
        // A new row looks up its views once and stores them in a holder kept as the row's tag. The
        // icon views get the icon typeface here.
        if (rowView == null) {
            rowView = inflater.inflate(rowLayout, parent, false);
            viewHolder = new KCViewHolder();
            viewHolder.resultsTitleIcon = (TextView) rowView.findViewById(R.id.kcResultTitleIcon);
            viewHolder.resultsTitleIcon.setTypeface(typeFace);
            viewHolder.resultsTitleTxt = (TextView) rowView.findViewById(R.id.kcResultTitle);
            viewHolder.resultsSummaryTxt = (TextView) rowView.findViewById(R.id.kcResultSummary);
            viewHolder.ratingBar = (RatingBar) rowView.findViewById(R.id.rt_rating_kc);
            viewHolder.resultsDetailsTxt = (TextView) rowView.findViewById(R.id.kcResultDetails);
            viewHolder.downloadimg = (TextView) rowView.findViewById(R.id.img_Status);
            viewHolder.fl_status = (FrameLayout) rowView.findViewById(R.id.fl_status);
            viewHolder.downloadimg.setTypeface(typeFace);
            viewHolder.copyClipBoard = (TextView) rowView.findViewById(R.id.copyClipBoard);
            viewHolder.copyClipBoard.setTypeface(typeFace);
            viewHolder.progressimg = (ProgressBar) rowView.findViewById(R.id.progress_Status);
            viewHolder.kcModel = kcModel;
            rowView.setTag(viewHolder);
        } else {
            // On a recycled row, the previous model is unlinked from this row's progress bar and
            // icon before the new model takes them. The old result's model then no longer refers
            // to widgets that now show another result.
            viewHolder = (KCViewHolder) rowView.getTag();
            viewHolder.kcModel.setProgressBar(null);
            viewHolder.kcModel.setDownloadImg(null);
            viewHolder.kcModel = kcModel;
            viewHolder.kcModel.setProgressBar(viewHolder.progressimg);
            viewHolder.kcModel.setDownloadImg(viewHolder.downloadimg);
        }

        if (!(isEnableKcOffline)){
            viewHolder.downloadimg.setVisibility(View.GONE);
        }

        // With USE_COUCHDB, the status frame is INVISIBLE for access URLs containing youtube.com
        // and VISIBLE otherwise. INVISIBLE keeps the frame's space in the layout.
        if (isEnableCouchDB){
            if (kcResultList.get(position).getAccessUrl()!=null&& kcResultList.get(position).getAccessUrl().contains("youtube.com")){
                viewHolder.fl_status.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.fl_status.setVisibility(View.VISIBLE);
            }
        }

        // With the feature on, the row shows the title joined with the additional title.
        if (isAdditionalTitle)
            viewHolder.resultsTitleTxt.setText(kcModel.getTitle() + " - " + kcModel.getAdditionalTitle());

        // Both branches set visibility because recycled rows keep the previous setting.
        if (isCopyIconReq){
            viewHolder.copyClipBoard.setVisibility(View.VISIBLE);
        }else {
            viewHolder.copyClipBoard.setVisibility(View.GONE);
        }

        // The listener reads the result from the tag at click time. It copies the base URL
        // followed directly by the access URL: base B and access URL A give the text BA.
        viewHolder.copyClipBoard.setTag(kcModel);
        viewHolder.copyClipBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String baseURL = CommonUtilities.getInstance().getBaseURL(KnowledgeCenterSpecs.getInstance().getActivityInstance());
                if (view.getTag() != null && view.getTag() instanceof KCResultsListModel) {
                    Utils.getInstance().copyToClipBoard(activity, baseURL + ((KCResultsListModel) view.getTag()).getAccessUrl());
                }
            }
        });

        // For the client flag, the title icon and details text are hidden on this row.
        if (isAgcoClient) {
            viewHolder.resultsTitleIcon.setVisibility(View.GONE);
            viewHolder.resultsDetailsTxt.setVisibility(View.GONE);
        }

        // The summary is hidden when either the adapter-wide flag or the model's own isShowSummary
        // is true. For example, a false flag with a true model flag still hides it.
        boolean hideSummary = showSummary;
        if (viewHolder.kcModel.isShowSummary())
            hideSummary = true;

        if (hideSummary)
            viewHolder.resultsSummaryTxt.setVisibility(View.GONE);
        else
            viewHolder.resultsSummaryTxt.setVisibility(View.VISIBLE);

        if (showMetaData)
            viewHolder.resultsDetailsTxt.setVisibility(View.GONE);
        else
            viewHolder.resultsDetailsTxt.setVisibility(View.VISIBLE);
        viewHolder.resultsDetailsTxt.setText(kcModel.getResultDetails());
        viewHolder.resultsSummaryTxt.setText(kcModel.getResultSummary());
        // The rating arrives as text and is parsed to a float. The bar is only updated when a
        // value exists.
        if (kcModel.getOverallRating() != null) {
            viewHolder.ratingBar.setRating(Float.parseFloat(kcModel.getOverallRating()));
        }
        // Without the additional-title feature, only the plain title is shown.
        if (!isAdditionalTitle)
            viewHolder.resultsTitleTxt.setText(kcModel.getTitle());
        // The model is linked to this row's widgets, and the status block below reaches them
        // through the model.
        kcModel.setProgressBar(viewHolder.progressimg);
        kcModel.setDownloadImg(viewHolder.downloadimg);


        // Status 0 shows the download glyph in the download color. Status 3 swaps the icon for the
        // progress bar. Status 1 shows the done glyph. Any other value, such as 2, leaves the
        // widgets as they were.
        if (viewHolder.kcModel.getDownloadStatus() == 0) {
            viewHolder.kcModel.getDownloadImg().setText(R.string.ICON_DOWNLOAD);
            viewHolder.kcModel.getDownloadImg().setTextColor(activity.getResources().getColor(R.color.icon_download_color));
            viewHolder.kcModel.getDownloadImg().setVisibility(View.VISIBLE);
            viewHolder.kcModel.getProgressBar().setVisibility(View.GONE);
        } else if (viewHolder.kcModel.getDownloadStatus() == 3) {
            viewHolder.kcModel.getDownloadImg().setVisibility(View.GONE);
            viewHolder.kcModel.getProgressBar().setVisibility(View.VISIBLE);
        } else if (viewHolder.kcModel.getDownloadStatus() == 1) {
            viewHolder.kcModel.getDownloadImg().setText(R.string.ICON_DOWNLOAD_DONE);
            viewHolder.kcModel.getDownloadImg().setTextColor(activity.getResources().getColor(R.color.expListGroupHdrColor));
            viewHolder.kcModel.getDownloadImg().setVisibility(View.VISIBLE);
            viewHolder.kcModel.getProgressBar().setVisibility(View.GONE);
        }


        // The tag is the holder, so the click acts on holder.kcModel as it stands at click time,
        // which follows recycling.
        viewHolder.downloadimg.setTag(viewHolder);
        viewHolder.downloadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getTag() != null && view.getTag() instanceof KCViewHolder) {
                    // With FEATURE_UPGRADE_SB_KNOWLEDGE and an index process type of "Book" (case
                    // ignored), the download goes through BookDownloadHandler. Its finish marks
                    // status 1, shows the done glyph, reports the id and redraws. Every other case
                    // goes to downloadOrUpdateRecordDocuments.
                    if (AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_UPGRADE_SB_KNOWLEDGE")){
                        final KCResultsListModel kcModel = ((KCViewHolder) view.getTag()).kcModel;
                        final KCViewHolder holder = (KCViewHolder) view.getTag();
                        if (kcModel!=null && kcModel.getIndexProcessType() != null && kcModel.getIndexProcessType().equalsIgnoreCase("Book")){
                            UpdateListener updateListener = new UpdateListener() {
                                @Override
                                public void updateFinished(Object results) {
                                    kcModel.setDownloadStatus(1);
                                    holder.downloadimg.setText(R.string.ICON_DOWNLOAD_DONE);
                                    holder.downloadimg.setTextColor(activity.getResources().getColor(R.color.expListGroupHdrColor));
                                    System.out.println("kcdev download started finished record id : " + kcModel.getId());
                                    if (mClickListener != null) {
                                        mClickListener.updateFinished(kcModel.getId());
                                    }
                                    notifyDataSetChanged();
                                }
                            };
                            BookDownloadHandler.getInstance().downloadBook(activity, kcModel,updateListener);
                        }else {
                            downloadOrUpdateRecordDocuments((KCViewHolder) view.getTag());
                        }
                    }else {
                        downloadOrUpdateRecordDocuments((KCViewHolder) view.getTag());
                    }

                }
            }
        });

        // Runs after the status block, so an unrequired icon or a guided-map result always ends up
        // INVISIBLE.
        if (!isDownloadIconReq || kcModel.isGuidedMap()) {
            viewHolder.downloadimg.setVisibility(View.INVISIBLE);
        }
        // Branding is applied last and overrides the text colors and sizes set by the layout.
        applyBranding(viewHolder);
        return rowView;

    }

    /**
     * True hides all summaries. The redraw applies the change to every visible row.
     */
    public void updateShowSummary(boolean isSummary) {
        showSummary = isSummary;
        notifyDataSetChanged();
    }

    /**
     * True hides all details text, then the visible rows are redrawn.
     */
    public void updateShowMetadata(boolean isShowMetaData) {
        this.showMetaData = isShowMetaData;
        notifyDataSetChanged();
    }
    /**
     * Dispatches on the download status. Status 0 either downloads operator or workshop manuals
     * straight into a folder named by a string resource, or opens the folder chooser. Status 1
     * opens the update/delete dialog. Status 2 downloads again into "others". Status 3 and other
     * values do nothing.
     */
    private void downloadOrUpdateRecordDocuments(final KCViewHolder holder) {
        final KCResultsListModel kcDetails = holder.kcModel;
        if (kcDetails != null) {
            if (kcDetails.getDownloadStatus() == 0) {
                // download the document
                if (kcDetails.getIndexProcessType()!=null && !kcDetails.getIndexProcessType().equalsIgnoreCase("Book")
                        && (kcDetails.getDocumentType().equalsIgnoreCase("OM") || kcDetails.getDocumentType().equalsIgnoreCase("WSM"))) {
                    // OM maps to the operator_manuals folder name and WSM to workshop_manuals, so
                    // these documents skip the chooser.
                    if (kcDetails.getDocumentType().equalsIgnoreCase("OM")) {
                        startDownloadOrUpdateDocument(holder, activity.getString(R.string.operator_manuals));
                    } else if (kcDetails.getDocumentType().equalsIgnoreCase("WSM")) {
                        startDownloadOrUpdateDocument(holder, activity.getString(R.string.workshop_manuals));
                    }
                } else {
                    // The chooser offers the existing folders and a free-text name. Picking a list
                    // item copies its name into the field.
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_brandchooser);

                    et_brandname = (EditText) dialog.findViewById(R.id.et_brandname);

                    ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
                    listView.setVisibility(View.VISIBLE);

                    DialogAdapter dialogAdapter = null;

                    // With USE_COUCHDB, the folders come from the stored documents of selectedSB,
                    // sorted ignoring case: "beta", "Alpha" becomes "Alpha", "beta". If either
                    // lookup returns null, the adapter stays null and the list shows no rows.
                    if (AccessControlManager.getInstance().isFeatureIncluded(activity, "USE_COUCHDB")) {
                        List<Document> documents=  CouchbaseHandler.getInstance().getSBDocuments(selectedSB);
                        if (documents!=null){
                            List<String> foldersList= CouchbaseHandler.getInstance().getFolders(documents);
                            if (foldersList!=null){
                                brandlists=new ArrayList<>(foldersList);
                                Collections.sort(brandlists, String.CASE_INSENSITIVE_ORDER);
                                dialogAdapter = new DialogAdapter(activity, brandlists);
                            }
                        }
                    }else {
                        // Without USE_COUCHDB, whatever brandlists already holds is sorted and
                        // reused. DialogAdapter shows zero rows for null.
                        if (brandlists != null) {
                            Collections.sort(brandlists, String.CASE_INSENSITIVE_ORDER);
                        }
                        dialogAdapter = new DialogAdapter(activity, brandlists);
                    }

                    listView.setAdapter(dialogAdapter);
                    et_brandname.setHint("");
                    createfolder = (TextView) dialog.findViewById(R.id.createfolder);
                    createfolder.setText(activity.getResources().getString(R.string.create_folder));
                    // In this dialog "no" is the R.id.cancel view, which only closes the dialog.
                    no = (TextView) dialog.findViewById(R.id.cancel);
                    no.setText("Cancel");
                    no.setVisibility(View.VISIBLE);
                    no.setBackgroundColor(activity.getResources().getColor(R.color.button_background_color_submit));
                    no.setTextColor(activity.getResources().getColor(R.color.white));
                    no.setPadding(10, 0, 0, 0);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Relabels the create button. Text that exactly matches an existing folder
                    // (case counts) shows STRING_SAVE; anything else shows create_folder. For
                    // example, with "Tools" listed, typing "tools" keeps create_folder. Empty text
                    // or an empty list leaves the label unchanged.
                    new EditTextWatcher(activity, et_brandname, new EditTextChangeListener() {
                        @Override
                        public void OnEditTextChanged(String searchedText) {
                            if (searchedText != null && !searchedText.isEmpty() && brandlists != null && brandlists.size() > 0) {
                                boolean isFolderisPresent = false;
                                // The loop breaks at the first match, so the flag ends true only
                                // when some entry equals the text.
                                for (int i = 0; i < brandlists.size(); i++) {
                                    String existingblands = brandlists.get(i);
                                    if (searchedText.equals(existingblands)) {
                                        isFolderisPresent=true;
                                        break;
                                    }else
                                        isFolderisPresent=false;
                                }
                                if (isFolderisPresent)
                                    createfolder.setText(activity.getResources().getString(R.string.STRING_SAVE));
                                else
                                    createfolder.setText(activity.getResources().getString(R.string.create_folder));

                            }
                        }
                    }, 1000, false);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            et_brandname.setText(brandlists.get(position).toString().trim());
                        }
                    });

                    createfolder.setText(activity.getResources().getString(R.string.create_folder));
                    // The tag carries the row holder so the click can start the download for that
                    // row.
                    createfolder.setTag(holder);

                    createfolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // An empty name shows a toast and keeps the dialog open. Otherwise the
                            // same feature-and-Book rule as getView chooses between
                            // BookDownloadHandler, with the name stored on the model through
                            // setSelectedBrand, and startDownloadOrUpdateDocument with the trimmed
                            // name. The dialog is dismissed after either path.
                            if (!et_brandname.getText().toString().isEmpty()) {
                                if (AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_UPGRADE_SB_KNOWLEDGE")){
                                    if (kcDetails!=null && kcDetails.getIndexProcessType() != null && kcDetails.getIndexProcessType().equalsIgnoreCase("Book")){
                                        String selectedFolder = "others";
                                        if (et_brandname.getText().toString()!=null&&!et_brandname.getText().toString().isEmpty()){
                                            selectedFolder = et_brandname.getText().toString();
                                        }
                                        kcDetails.setSelectedBrand(selectedFolder);
                                        UpdateListener updateListener = new UpdateListener() {
                                            @Override
                                            public void updateFinished(Object results) {
                                                notifyDataSetChanged();
                                            }
                                        };
                                        BookDownloadHandler.getInstance().downloadBook(activity, kcDetails,updateListener);
                                    }else {
                                        startDownloadOrUpdateDocument((KCViewHolder) view.getTag(),et_brandname.getText().toString().trim());
                                    }

                                }else {
                                    startDownloadOrUpdateDocument((KCViewHolder) view.getTag(),et_brandname.getText().toString().trim());
                                }
                                dialog.dismiss();
                            } else {
                                Toast.makeText(activity, "please enter folder name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();

                }
            } else if (kcDetails.getDownloadStatus() == 1) {
                // For a downloaded result, the dialog shows a disabled "Already Downloaded" field
                // with Update and Delete buttons.
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_brandchooser);
                et_brandname = (EditText) dialog.findViewById(R.id.et_brandname);
                et_brandname.setText("Already Downloaded");
                et_brandname.setEnabled(false);
                // With USE_COUCHDB, the stored document whose "id" matches (case ignored) supplies
                // its first folder name, which is kept in the field's tag for the Update click.
                // The search stops at the first match.
                if (AccessControlManager.getInstance().isFeatureIncluded(activity,"USE_COUCHDB")){
                    List<Document> documents=  CouchbaseHandler.getInstance().getSBDocuments(selectedSB);
                    if (documents!=null){
                        for (int i=0;i<documents.size();i++) {
                            String id = documents.get(i).getProperty("id").toString();
                            if (kcDetails.getId().equalsIgnoreCase(id)) {

                               ArrayList<String> folders= (ArrayList<String>) documents.get(i).getProperty("folders");
                                if (folders!=null){
                                    String folderName=folders.get(0);
                                    et_brandname.setTag(folderName);
                                    System.out.println("kcdev brand check-------"+folderName+ " to the id " +kcDetails.getId());
                                }
                                break;

                            }
                        }
                    }
                }

                et_brandname.setTextColor(KnowledgeCenterSpecs.getInstance().activityInstance.getResources().getColor(R.color.black));
                et_brandname.setBackground(null);
                // Here "no" is the R.id.no view relabelled Delete, and the R.id.cancel view is
                // hidden. This is the reverse of the chooser's wiring.
                no = (TextView) dialog.findViewById(R.id.no);
                cancel = (TextView) dialog.findViewById(R.id.cancel);

                cancel.setVisibility(View.GONE);
                no.setText("Delete");
                no.setVisibility(View.VISIBLE);
                createfolder = (TextView) dialog.findViewById(R.id.createfolder);
                createfolder.setVisibility(View.GONE);

                ok = (TextView) dialog.findViewById(R.id.ok);
                ok.setVisibility(View.VISIBLE);
                ok.setText("Update");
                ok.setTag(holder);
                no.setTag(holder);
                // Update downloads again into the stored folder, or into "others" when none was
                // found.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (et_brandname.getTag() != null) {
                            startDownloadOrUpdateDocument((KCViewHolder) view.getTag(),(String) et_brandname.getTag());
                        } else {
                            et_brandname.setTag("others");
                            startDownloadOrUpdateDocument((KCViewHolder) view.getTag(),(String) et_brandname.getTag());
                        }
                        dialog.dismiss();
                    }
                });

                // Delete opens the folder checkbox dialog, then closes this one.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog((KCViewHolder) view.getTag());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (kcDetails.getDownloadStatus() == 2) {
                // Status 2 downloads again without a dialog. The null brand becomes "others".
                startDownloadOrUpdateDocument(holder,null);
            }
        }
    }

    /**
     * Starts the HTML download for the holder's result into the given folder, with null meaning
     * "others". It shows the progress bar at once and settles the status, icon and listener in the
     * completion callback.
     */
    private void startDownloadOrUpdateDocument(final KCViewHolder holder, String selectedBrand) {
        try {

            String brand = selectedBrand;
            if (brand == null) {
                brand = "others";
            }
            final KCResultsListModel kcDetails = holder.kcModel;
            holder.progressimg.setVisibility(View.VISIBLE);
            holder.downloadimg.setVisibility(View.GONE);
            System.out.println("kcdev download started id : " + kcDetails.getId());
            // Status 3 is set before the download starts, so any redraw during the download keeps
            // showing the progress bar.
            holder.kcModel.setDownloadStatus(3);
            // The code is looked up from the current entity name and passed with the record's
            // title, id, URL, content type, summary and details.
            String sbCode = CouchbaseHandler.getInstance().getSBTypeValueFromEntityName(KnowledgeCenterSpecs.getInstance().getEntiityName());
            Bundle bundle = new Bundle();
            bundle.putString("indexProcessType", kcDetails.getIndexProcessType());
            // The holder is passed in and expected back as the callback's result, where it is cast
            // to KCViewHolder. The started and progress callbacks do nothing.
            DownloadHtmlManager.getInstance().download(activity, kcDetails.getTitle(),sbCode, kcDetails.getId() ,kcDetails.getAccessUrl(),brand, kcDetails.getContentType(), kcDetails.getResultSummary(), kcDetails.getResultDetails(), holder, bundle, new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadProgress(Integer integer) {

                }

                @Override
                public boolean onDownloadCompleted(boolean status, Object result) {
                    try {
                        KCViewHolder holder = (KCViewHolder) result;
                        KCResultsListModel model = holder.kcModel;
                        // Success sets status 1, shows the done glyph and reports the id. Failure
                        // sets status 0, greys the icon, shows a toast and reports null. Both
                        // paths then show the icon, hide the progress bar and redraw.
                        if (status) {
                            model.setDownloadStatus(1);
                            holder.downloadimg.setText(R.string.ICON_DOWNLOAD_DONE);
                            holder.downloadimg.setTextColor(activity.getResources().getColor(R.color.expListGroupHdrColor));
                            System.out.println("kcdev download started finished record id : " + model.getId());
                            if (mClickListener != null) {
                                mClickListener.updateFinished(model.getId());
                            }
                        } else {
                            model.setDownloadStatus(0);
                            holder.downloadimg.setTextColor(activity.getResources().getColor(R.color.gray));
                            Toast.makeText(activity, "Download Failed", Toast.LENGTH_SHORT).show();
                            System.out.println("kcdev download started finished record id : " + model.getId());
                            if (mClickListener != null) {
                                mClickListener.updateFinished(null);
                            }
                        }
                        holder.downloadimg.setVisibility(View.VISIBLE);
                        holder.progressimg.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        // Exceptions inside the callback are printed and swallowed; the method
                        // still returns the status it was given.
                        e.printStackTrace();
                    }
                    return status;
                }
            });


        } catch (Exception e) {
            // Setup exceptions are printed, then the list is redrawn from the models.
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }


    /**
     * Lists the folders of the stored document that matches the result as checkboxes. The Delete
     * button's tag holds that document, and the stored documents are read here whatever the
     * USE_COUCHDB flag.
     */
    private void showDeleteDialog(final KCViewHolder selected_viewHolder) {
        final KCResultsListModel kc = selected_viewHolder.kcModel;
        final Dialog checkBoxDialog = new Dialog(activity);
        checkBoxDialog.setContentView(R.layout.checkbox_dialog);
        final LinearLayout ll_checkBox = (LinearLayout) checkBoxDialog.findViewById(R.id.ll_checkbox);
        TextView title = (TextView) checkBoxDialog.findViewById(R.id.dialogTittle);
        TextView ok = (TextView) checkBoxDialog.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) checkBoxDialog.findViewById(R.id.btn_cancel);
        final TextView error_msg = (TextView) checkBoxDialog.findViewById(R.id.error_message);
        title.setText("Choose folders to delete");
        ok.setText("Delete");
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxDialog.dismiss();
            }
        });

        final List<Document> documents=  CouchbaseHandler.getInstance().getSBDocuments(selectedSB);
        if (documents!=null){
            for (int i=0;i<documents.size();i++){
                String id=documents.get(i).getProperty("id").toString();
                // The ids are compared ignoring case. Each folder name of the match becomes one
                // checkbox in the dialog.
                if (kc.getId().equalsIgnoreCase(id)){

                    Document doc=documents.get(i);
                   ArrayList<String> folders= (ArrayList<String>) doc.getProperty("folders");
                    ok.setTag(doc);

                    if (folders!= null){
                        for (int i1=0;i1<folders.size();i1++){
                            CheckBox checkBox = new CheckBox(activity);
                            checkBox.setButtonTintList(ContextCompat.getColorStateList(activity,R.color.checkbox_un_selected_color));
                            checkBox.setText(folders.get(i1).toString());
                            ll_checkBox.addView(checkBox);
                        }
                    }
                }
            }
        }

        // Every checked box removes that folder from the document through deleteDocument, closes
        // the dialog, resets the status to 0 and redraws. An unchecked box shows "Please select a
        // folder". With folders A and B where only B is checked, A sets the error text, then B
        // deletes and dismisses.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < ll_checkBox.getChildCount(); i++) {
                    if (((CheckBox) ll_checkBox.getChildAt(i)).isChecked()) {
                        System.out.println("kcdev deleting folder" + ((CheckBox) ll_checkBox.getChildAt(i)).getText().toString());
                        System.out.println("kcdev deleing record id : " + kc.getId());
                        String folderName=((CheckBox) ll_checkBox.getChildAt(i)).getText().toString();
                        CouchbaseHandler.getInstance().deleteDocument(activity, (Document) view.getTag(), folderName,documents);
                        checkBoxDialog.dismiss();
                        selected_viewHolder.kcModel.setDownloadStatus(0);
                        notifyDataSetChanged();
                    } else {
                        error_msg.setVisibility(View.VISIBLE);
                        error_msg.setText("Please select a folder");
                    }
                }
            }
        });
        checkBoxDialog.show();
    }

        /**
         * The title icon and title get the resource title color. Summary and details colors are
         * parsed from the hex strings. Sizes are parsed floats, so "14.0" becomes 14, in
         * setTextSize's default sp unit.
         */
        public void applyBranding(KCViewHolder holder) {
            holder.resultsTitleIcon.setTextColor(activity.getResources().getColor(R.color.kc_recents_title_color));
            holder.resultsTitleIcon.setTextSize(Float.parseFloat(titleIconSize));
            holder.resultsTitleTxt.setTextColor(activity.getResources().getColor(R.color.kc_recents_title_color));
            holder.resultsTitleTxt.setTextSize(Float.parseFloat(titleSize));
            holder.resultsSummaryTxt.setTextColor(Color.parseColor(summaryTxtColor));
            holder.resultsSummaryTxt.setTextSize(Float.parseFloat(summaryTxtSize));
            holder.resultsDetailsTxt.setTextColor(Color.parseColor(detailsTxtColor));
            holder.resultsDetailsTxt.setTextSize(Float.parseFloat(detailsTxtSize));
        }


    /**
     * Holds one row's widgets and the result currently bound to it. It is stored as the row tag
     * and as the download and create-button tags, so listeners reach the current model.
     */
    class KCViewHolder {
        private TextView resultsTitleIcon;
        private TextView resultsTitleTxt;
        private TextView resultsSummaryTxt;
        private TextView resultsDetailsTxt;
        private TextView downloadimg;
        private FrameLayout fl_status;
        private TextView copyClipBoard;
        private ProgressBar progressimg;
        private String selectedBrand;
        private String selectedID;
        private String selectedContentType;
        private String selectedAccessUrl;
        /**
         * Replaced on each rebind. Listeners and download callbacks read the row's result through
         * this field.
         */
        private KCResultsListModel kcModel;
        private RatingBar ratingBar;
        private int downloadedStatus = 0;
        private String[] savedselectedBrand = null;
    }

    /**
     * Supplies the chooser's folder-name rows. A null list gives zero rows.
     */
    private class DialogAdapter extends BaseAdapter {

        private int rowLayout;
        private AppCompatActivity activity;
        List<String> brands;
        LayoutInflater inflater;

        public DialogAdapter(AppCompatActivity activity, List<String> brands) {
            this.activity = activity;
            this.brands = brands;
            this.rowLayout = R.layout.dialogbrandlistview;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            if (brands != null)
                return brands.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the folder name.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View rowView = convertView;
            ViewHolder holder;
            if (convertView == null) {
                rowView = inflater.inflate(rowLayout, viewGroup, false);
                holder = new ViewHolder();
                holder.tv = (TextView) rowView.findViewById(R.id.dilog_lv_item);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // The name is trimmed for display; the click handler trims it again when copying it
            // into the field.
            holder.tv.setText(brands.get(position).toString().trim());
            return rowView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }
}
