/*
 * Shows the knowledge documents that are stored offline in Couchbase for the selected set. Feature
 * flags decide the layout: either a rearrangeable folder grid, or an expandable list of folders
 * with their documents. Tap and long-press handlers fill the fields selectedDoc, documentList,
 * folderName and selectedFolderName, and the rename, copy, move and delete dialogs opened
 * afterwards read those fields. Every successful change goes through CouchbaseHandler and then
 * updateAdapter, which rebuilds both adapters and the disk-space labels; a replication pull
 * listener added in onResume and removed in onPause refreshes the views the same way. Tapping a
 * document opens it in a web view, through BookDownloadHandler, in the in-app PDF viewer, or in an
 * external app via a FileProvider URI, depending on connectivity, flags and the files found.
 */
package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.webview.KCOfflineWebViewActivty;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.adapters.OfflineDialogAdapter;
import com.selvimex.channelconnect.adapters.OfflineDownloadsExpandableListAdapter;
import com.selvimex.channelconnect.common.DynamicGridView;
import com.selvimex.common.PDFViewerActivity;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.couchbase.CDBPullListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.knowledgecenter.common.BookDownloadHandler;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Holds the UI state that passes from a tap or long-press to the dialog that acts on it, so each
 * dialog must only open after the handler that sets its fields.
 */
public class OfflineDownloadsFragment extends Fragment implements Constants {
    private DynamicGridView dgridView;
    TextView tv_total_size_ko, tv_total_spacevailable, newFolder_ko, tv_rearrange_ko, no_records;
    LinearLayout offlineResultContainer, layout_ko_downloads, layout_pdi_downloads;
    String[] extensions = {".pdf", ".txt", ".docx", ".doc", ".xlxs"};
    public Typeface typeFace;
    /**
     * Passed to startEditMode when rearranging starts; nothing in this class changes it from -1.
     */
    int selectedposition = -1;
    com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter CDBGridAdapter;
    com.selvimex.channelconnect.adapters.OfflineDownloadsExpandableListAdapter CDBExpandableListAdapter;
    /**
     * Folder groups built from kcDocumentsLists; the click handlers index into it by group
     * position, so it must keep the same order as the rows the adapters show.
     */
    List<CDBOfflineDataModel> cdbOfflineDataModelList;
    /**
     * Documents of the selected set; in list mode the operator and workshop manuals are appended
     * by addDocs. It is passed to the folder rename and delete calls.
     */
    List<Document> kcDocumentsLists;
    /**
     * Children of the group last tapped or long-pressed; handed to deleteDocument and moveDocument
     * together with selectedDoc.
     */
    List<Document> documentList;
    /**
     * Destination choices for copy and move, rebuilt in showDialog and read again by position in
     * its item-click listener.
     */
    List<String> foldersList;
    /**
     * selectedFolderName is the grid folder last long-pressed and drives rename and folder delete.
     * folderName is the group brand of the list child last long-pressed and is the source folder
     * for copy, move and delete.
     */
    String selectedFolderName, folderName;
    /**
     * Document last tapped or long-pressed in the list; every open, copy, move and delete path
     * reads it, so one of those handlers must have set it first.
     */
    Document selectedDoc;
    /**
     * Set once in onCreateView; when true, documents whose indexProcessType is Book are routed to
     * BookDownloadHandler instead of the web view or local files.
     */
    private boolean isUpgradedKO;
    private ExpandableListView offline_expndList;
    /**
     * Read once from CDBOfflineDataHolder when the view is created; every later reload in this
     * class queries Couchbase with this name.
     */
    private String selectedSBName;

    /**
     * Builds the view and picks a mode from feature flags. Grid mode applies when USE_COUCHDB is
     * on and USE_COUCHDB_EXPND_LISTVIEW is off; list mode applies when both are on; with
     * USE_COUCHDB off, neither branch loads data. Listeners for both widgets are attached in every
     * case, and the disk labels and section visibility are set last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.downloads_parent_ko_layout, container, false);
        // Views must be bound before anything below touches dgridView, offline_expndList or the
        // labels.
        initView(view);
        // Loaded before any adapter is built, because both adapters and the new-folder label take
        // this typeface.
        typeFace = Typeface.createFromAsset(ChannelConnectActivity.getInstance().getAssets(), "fonts/ccmize.ttf");
        isUpgradedKO = AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "FEATURE_UPGRADE_SB_KNOWLEDGE");
        selectedSBName = CDBOfflineDataHolder.getInstance().getSelectedSBName();
        //Using from CouchDB
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB") &&
                !AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB_EXPND_LISTVIEW")) {
            kcDocumentsLists = new ArrayList<>();
            // The model list is only built when getSBDocuments returns non-null, so for a missing
            // set cdbOfflineDataModelList stays null and no adapter is attached.
            if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                kcDocumentsLists = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
                cdbOfflineDataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
            }
            // Without an adapter the grid is still made visible below, but it shows nothing.
            if (cdbOfflineDataModelList != null) {
                CDBGridAdapter = new com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter(ChannelConnectActivity.getInstance(), cdbOfflineDataModelList, typeFace);
                dgridView.setAdapter(CDBGridAdapter);
            }
            // The rearrange control and the grid are both shown only in grid mode.
            tv_rearrange_ko.setVisibility(View.VISIBLE);
            dgridView.setVisibility(View.VISIBLE);
        } else if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB") &&
                AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB_EXPND_LISTVIEW")) {
            kcDocumentsLists = new ArrayList<>();
            if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                kcDocumentsLists = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
                // Both manual sets are appended after the set's own documents, so the model list
                // built next covers all three.
                addDocs("sb_operatormanuals");
                addDocs("sb_workshopmanuals");
                cdbOfflineDataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
            }
            // The list is shown only when there is at least one document. A set with zero
            // documents and no manuals shows the no-records label instead.
            if (cdbOfflineDataModelList != null && kcDocumentsLists.size() > 0) {
                offline_expndList.setVisibility(View.VISIBLE);
                CDBExpandableListAdapter = new OfflineDownloadsExpandableListAdapter(ChannelConnectActivity.getInstance(),
                        cdbOfflineDataModelList, typeFace);
                offline_expndList.setAdapter(CDBExpandableListAdapter);
            } else {
                no_records.setVisibility(View.VISIBLE);
                offline_expndList.setVisibility(View.GONE);
            }
            // Rearranging only applies to the grid, so the control is hidden in list mode.
            tv_rearrange_ko.setVisibility(View.GONE);
        }
        // Records the tapped group's model in the shared holder; returning false still lets
        // ExpandableListView expand or collapse the group.
        offline_expndList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if(cdbOfflineDataModelList!=null){
                    try {
                        // An index outside the list throws here and is only logged.
                        CDBOfflineDataHolder.getInstance().setCDBOfflineObject(cdbOfflineDataModelList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Opens a tapped document. Online, Book documents go to BookDownloadHandler when
        // isUpgradedKO is set, and everything else opens in WebViewActivity with
        // getDocumentDetailsBundle. Offline, upgraded Books load their index locally and all other
        // documents open from files in their output directory.
        offline_expndList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                try {
                    if(cdbOfflineDataModelList!=null){
                        CDBOfflineDataHolder.getInstance().getCDBOfflineObject();
                        // i is the group and i1 the child. documentList, the holder and
                        // selectedDoc are updated before any branch runs, so the bundle and file
                        // helpers see this document.
                        documentList=cdbOfflineDataModelList.get(i).getDocumentList();
                        CDBOfflineDataHolder.getInstance().setDocumentObj(documentList.get(i1));
                        selectedDoc=documentList.get(i1);
                        String id = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(selectedDoc, "id").toString();
                        // Slashes in the record id become underscores to form the directory name;
                        // for example an id of a/b-1 gives a_b-1.
                        String COUCHDB_ID=id.replace("/","_");
                        // The directory is resolved from the document's type record and that name;
                        // only the offline non-Book path uses it.
                        String outputPath = CouchbaseHandler.getInstance().getOutputDirectoryPath(
                                CouchbaseHandler.getInstance().getCouchDBManager().getRecord(selectedDoc, "type").toString(), COUCHDB_ID,getActivity());
                        if (ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
                            if (isUpgradedKO) {
                                if (selectedDoc != null && selectedDoc.getProperty("indexProcessType") != null && selectedDoc.getProperty("indexProcessType").
                                        toString().equalsIgnoreCase("Book")) {
                                    // Online, a Book without master_Id does nothing. Online Books
                                    // with documentType WSM start as "WSM"; all others as "OM".
                                    if (selectedDoc.getProperty("master_Id") != null) {
                                        // The mode is set up before loadIndexFile, which receives
                                        // the master id and the document itself.
                                        BookDownloadHandler.getInstance().initKCCommonMethods((AppCompatActivity) getActivity(),
                                                selectedDoc.getProperty("documentType") != null && selectedDoc.getProperty("documentType").toString().equalsIgnoreCase("WSM") ? "WSM" : "OM");
                                        BookDownloadHandler.getInstance().loadIndexFile((AppCompatActivity) getActivity(), selectedDoc.getProperty("master_Id").toString(), selectedDoc);
                                    }
                                } else {
                                    // Every online document that is not an upgraded Book opens in
                                    // the web view with the extras from getDocumentDetailsBundle.
                                    Intent intent = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                                    intent.putExtras(getDocumentDetailsBundle());
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                                intent.putExtras(getDocumentDetailsBundle());
                                startActivity(intent);
                            }
                        } else {
                            // Offline Book handling needs both master_Id and documentType. An OM
                            // or WSM type sets up the matching mode; any other type skips the
                            // setup but still loads the index.
                            if (isUpgradedKO && selectedDoc != null && selectedDoc.getProperty("indexProcessType") != null && selectedDoc.getProperty("indexProcessType").
                                    toString().equalsIgnoreCase("Book")) {
                                if (selectedDoc.getProperty("master_Id") != null && selectedDoc.getProperty("documentType") != null) {
                                    if (selectedDoc.getProperty("documentType").toString().equalsIgnoreCase("OM")) {
                                        BookDownloadHandler.getInstance().initKCCommonMethods((AppCompatActivity) getActivity(), "OM");
                                    } else if (selectedDoc.getProperty("documentType").toString().equalsIgnoreCase("WSM")) {
                                        BookDownloadHandler.getInstance().initKCCommonMethods((AppCompatActivity) getActivity(), "WSM");
                                    }
                                    BookDownloadHandler.getInstance().loadIndexFile((AppCompatActivity) getActivity(), selectedDoc.getProperty("master_Id").toString(), selectedDoc);
                                }
                            } else {
                                // Non-Book documents, and any document when isUpgradedKO is false,
                                // open from local files; a null path opens nothing.
                                if (outputPath != null) {
                                    checkDocument(outputPath);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving or opening the document is logged, and the tap
                    // otherwise has no effect.
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Only child rows react here; a long-press on a group header returns false and gets the
        // default handling.
        offline_expndList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (ExpandableListView.getPackedPositionType(id) ==
                        ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                    ExpandableListView listView = (ExpandableListView) adapterView;
                    listView.getExpandableListAdapter();
                    // The flat position from AdapterView is converted to a packed group and child
                    // pair. For example, with group 0 expanded and holding two children, flat
                    // position 2 is group 0, child 1.
                    long packedPosition = listView.getExpandableListPosition(pos);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                    try {
                        if(cdbOfflineDataModelList!=null){
                            // Stores the source folder, the document and its sibling list, which
                            // the copy, move and delete paths of showOptionsDialog read.
                            folderName = cdbOfflineDataModelList.get(groupPosition).getBrand();
                            selectedDoc = cdbOfflineDataModelList.get(groupPosition).getDocumentList().get(childPosition);
                            documentList=cdbOfflineDataModelList.get(groupPosition).getDocumentList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showOptionsDialog(childPosition, groupPosition);
                    // Returning true consumes the press, so no click follows it.
                    return true;
                }
                return false;
            }
        });
        // Drag callbacks only log; the new order is not saved anywhere in this class.
        dgridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d("Drag", "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d("Drag", String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });

        // Captured once, before any tap changes the text, so leaving edit mode can restore it.
        final CharSequence rearrangeLabel = tv_rearrange_ko.getText();
        tv_rearrange_ko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_rearrange_ko.getText().toString();
                if (!dgridView.isEditMode()) {
                    // Starts drag editing; a second tap leaves edit mode and restores the
                    // original label.
                    dgridView.startEditMode(selectedposition);
                    tv_rearrange_ko.setText("Done");
                } else {
                    dgridView.stopEditMode();
                    tv_rearrange_ko.setText(rearrangeLabel);
                }
            }
        });

        // Remembers the long-pressed grid folder. Returning false lets the press go on to open the
        // context menu registered for dgridView below.
        dgridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
                    // The grid adapter's items are CDBOfflineDataModel objects, and only their
                    // brand is kept, as the folder to rename or delete.
                    selectedFolderName = ((CDBOfflineDataModel) parent.getAdapter().getItem(position)).getBrand().toString();
                }
                return false;
            }
        });

        dgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB");
            }
        });
        // Registering the grid makes a long-press show the onCreateContextMenu items after the
        // listener above has stored the folder name.
        registerForContextMenu(dgridView);
        // Fills the used and free space labels at startup; updateAdapter calls this again after
        // each change.
        checkDiskSpace();
        // Each section's layout is hidden when its feature flag is off; the download lists
        // themselves are not affected.
        if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "ENABLE_KC_OFFLINE")) {
            layout_ko_downloads.setVisibility(View.GONE);
        }
        if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "ENABLE_PDI_OFFLINE")) {
            layout_pdi_downloads.setVisibility(View.GONE);
        }
        newFolder_ko.setText(R.string.NEW_FOLDER);
        newFolder_ko.setTypeface(typeFace);

        return view;
    }

    /**
     * Opens the first file in directoryPath whose name matches a known type. Each name is tested
     * in the order html, pdf, txt, doc, xls, ppt, using contains rather than an ending match, and
     * the loop stops at the first hit; names that match nothing are skipped.
     */
    private void checkDocument(String directoryPath) {
        File file = new File(directoryPath);
        File[] listFile = file.listFiles();
        // listFiles gives no fixed order, so when several files match, which one opens depends on
        // the file system.
        for (int i = 0; i < listFile.length; i++) {
            if (listFile[i].getName().contains(".html")) {
                // HTML starts KCOfflineWebViewActivty with no extras; the child-click handler has
                // already stored the document in CDBOfflineDataHolder.
                startActivity(new Intent(ChannelConnectActivity.getInstance(), KCOfflineWebViewActivty.class));
                break;
            } else if (listFile[i].getName().contains(".pdf")) {
                // The full path is directoryPath followed by the name, so directoryPath must end
                // with a separator; for example dir/ and guide.pdf give dir/guide.pdf.
                openFile(directoryPath + listFile[i].getName(), ".pdf");
                break;
            } else if (listFile[i].getName().contains(".txt")) {
                openFile(directoryPath + listFile[i].getName(), ".txt");
                break;
            } else if (listFile[i].getName().contains(".doc") || listFile[i].getName().contains(".docx")) {
                openFile(directoryPath + listFile[i].getName(), ".docx");
                break;
            } else if (listFile[i].getName().contains(".xls") || listFile[i].getName().contains(".xlsx")) {
                openFile(directoryPath + listFile[i].getName(), ".xls");
                break;
            } else if (listFile[i].getName().contains(".ppt") || listFile[i].getName().contains(".pptx")) {
                openFile(directoryPath + listFile[i].getName(), ".pptx");
                break;
            }
        }
    }

    /**
     * Opens one local file: PDFs in the in-app PDFViewerActivity, other types through a chooser
     * with a MIME type picked from the extension string. The file is shared as a FileProvider
     * content URI, so it must lie under a path the app's provider exposes, or getUriForFile
     * throws.
     */
    private void openFile(String path, String extension) {
        String caption = "Open File";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File output = new File(path);
        // The authority is the package name plus .provider and has to match the provider the app
        // declares.
        String authority = getActivity().getApplicationContext().getPackageName() + ".provider";
        Uri uri1 = FileProvider.getUriForFile(getActivity(), authority, output);
        String SELECTED_RECORD_ID = null;
        if (selectedDoc.getProperty("id") != null) {
            // Slashes become underscores and only the part before the first hyphen is kept; for
            // example a/b-7 gives a_b.
            String id = selectedDoc.getProperty("id").toString().replace("/", "_");
            String[] outputArray = id.split("-");
            if(outputArray!=null && outputArray.length>0) {
                if (outputArray[0] != null) {
                    SELECTED_RECORD_ID = outputArray[0];
                }
            }
        }
        if (extension.contains("pdf")) {
            // The viewer gets the content URI, the file name, and the short record id and title
            // when present.
            Intent pdfIntent = new Intent(getActivity(), PDFViewerActivity.class);
            pdfIntent.putExtra("URL", uri1);
            pdfIntent.putExtra("fileName", output.getName());
            if (SELECTED_RECORD_ID != null) {
                pdfIntent.putExtra("SELECTED_RECORD_ID", SELECTED_RECORD_ID);
            }
            if (selectedDoc.getProperty("title") != null) {
                pdfIntent.putExtra("KC_RECORD_TITLE", selectedDoc.getProperty("title").toString());
            }
            startActivity(pdfIntent);
        } else {
            // From checkDocument this branch only receives .txt, .docx, .xls or .pptx, which map
            // to text/plain and the Word, Excel and PowerPoint types; the other cases are reached
            // only by other extension strings.
            if (extension.contains("doc")) {
                // Word document
                intent.setDataAndType(uri1, "application/msword");
            } else if (extension.contains("pdf")) {
                // PDF file
                intent.setDataAndType(uri1, "application/pdf");
            } else if (extension.contains("ppt")) {
                // Powerpoint file
                intent.setDataAndType(uri1, "application/vnd.ms-powerpoint");
            } else if (extension.contains("xls")) {
                // Excel file
                intent.setDataAndType(uri1, "application/vnd.ms-excel");
            } else if (extension.contains("jpg") || extension.contains("png") || extension.contains("gif")) {
                // image file
                intent.setDataAndType(uri1, "image/" + extension);

            } else if (extension.contains("txt") || extension.contains("log")) {
                // text file
                intent.setDataAndType(uri1, "text/plain");
            } else if (extension.contains("3gp")) {
                // video file
                intent.setDataAndType(uri1, "video/*");
            } else {
                // other file
                intent.setDataAndType(uri1, "*/*");
            }

            // let the chosen viewer read the shared file
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser is shown on every open rather than a remembered default app; if starting
            // it throws ActivityNotFoundException, a short toast is shown instead.
            Intent chooser = Intent.createChooser(intent, caption);
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ChannelConnectActivity.getInstance(), "No application found to read",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used space is the total size of the KNOWLEDGE_CNTR download directory, while free space is
     * that of the whole data partition, so the two figures are not parts of one total.
     */
    private void checkDiskSpace() {
        String availableSpace = getAvailableMemory(ChannelConnectActivity.getInstance());
        long usedSpace = FileUtils.getDirectorySize(CouchbaseHandler.getInstance().getDirectory("KNOWLEDGE_CNTR", getActivity()));
        String usedSpace1 = Formatter.formatFileSize(ChannelConnectActivity.getInstance(), usedSpace);
        tv_total_size_ko.setText(usedSpace1 + " Used");
        // The free figure comes from getAvailableMemory, already formatted as a readable size.
        tv_total_spacevailable.setText("Total space available: " + availableSpace + " Free");
        tv_total_size_ko.setVisibility(View.VISIBLE);
    }

    /**
     * Both items are added to any context menu this fragment creates; only dgridView is
     * registered, so they appear on a grid long-press.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, R.id.rename_item, 0, "Rename");
        menu.add(0, R.id.delete_item, 0, "Delete");
    }

    /**
     * Rename and delete act on selectedFolderName and only run with USE_COUCHDB on; the item is
     * reported as handled either way.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rename_item) {
            Log.i("ContextMenu", "Item 1a was chosen- Rename");
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
                showDialogForRename("Rename");
            }
            return true;
        } else if (item.getItemId() == R.id.delete_item) {
            Log.i("ContextMenu", "Item 1b was chosen- Delete");
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
                deleteFolder();
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Packs selectedDoc's fields into the extras WebViewActivity reads. Missing properties are
     * left out, except CONTENT_TYPE, which falls back to an empty string; SOURCE_TYPE, KC_SB_TYPE
     * and the two IS_ flags are always set.
     */
    private Bundle getDocumentDetailsBundle() {
        Bundle documentBundle = new Bundle();
        String baseURL = CommonUtilities.getInstance().getBaseURL(ChannelConnectActivity.getInstance());
        if (selectedDoc.getProperty("downloadStatus") != null) {
            // As a side effect, the document's download status is saved as a preference under
            // SELECTED_KO_STATUS before the activity starts.
            CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "SELECTED_KO_STATUS", selectedDoc.getProperty("downloadStatus").toString());
        }
        if (selectedDoc.getProperty("accessURL") != null) {
            documentBundle.putString("ACCESS_URL", selectedDoc.getProperty("accessURL").toString());
        }
        if (selectedDoc.getProperty("title") != null) {
            documentBundle.putString("KC_RECORD_TITLE", selectedDoc.getProperty("title").toString());
        }
        if (selectedDoc.getProperty("contentType") != null) {
            documentBundle.putString("CONTENT_TYPE", selectedDoc.getProperty("contentType").toString());
        } else {
            documentBundle.putString("CONTENT_TYPE", "");
        }
        documentBundle.putString("SOURCE_TYPE", "OFFLINE");
        documentBundle.putString("KC_SB_TYPE", "KO");
        if (baseURL != null) {
            documentBundle.putString("BASE_URL", baseURL);
        }
        if (selectedDoc.getProperty("id") != null) {
            // The whole id is kept here, with slashes turned into underscores, unlike openFile,
            // which also cuts it at the first hyphen.
            documentBundle.putString("SELECTED_RECORD_ID", selectedDoc.getProperty("id").toString().replace("/", "_"));
        }
        if (selectedDoc.getProperty("content") != null) {
            documentBundle.putString("SUMMARY_TEXT", selectedDoc.getProperty("content").toString());
        }
        if (selectedDoc.getProperty("source") != null) {
            documentBundle.putString("RESULTS_DETAILS", selectedDoc.getProperty("source").toString());
        }
        documentBundle.putBoolean("IS_KO", true);
        documentBundle.putBoolean("IS_FROM_KO_OFFLINE", true);
        if (selectedDoc.getProperty("title") != null) {
            String super_title = "";
            if ((selectedDoc.getProperty("addlTitle_string") != null) && (!selectedDoc.getProperty("addlTitle_string").toString().isEmpty())) {
                super_title = " - " + selectedDoc.getProperty("addlTitle_string").toString();
            }
            // Jsoup strips markup from the title; for example <b>Brakes</b> with addlTitle_string
            // Rear gives Brakes - Rear.
            String text = Jsoup.parse(selectedDoc.getProperty("title").toString()).text();
            documentBundle.putString("WEBVIEW_TITLE", text + super_title);
        }
        return documentBundle;
    }

    /**
     * Asks for confirmation, then deletes the grid folder named in selectedFolderName across
     * kcDocumentsLists. A false result leaves the view unchanged; on success the views are rebuilt
     * only when both the set's documents and the model list come back non-null.
     */
    private void deleteFolder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelConnectActivity.getInstance());
        builder.setMessage("Are you sure want to Delete ?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The folder name comes from the last grid long-press, so this must follow
                        // that handler.
                        if (CouchbaseHandler.getInstance().deleteFolder(getActivity(), selectedFolderName, kcDocumentsLists)) {
                            System.out.println("deleted succussfully......");
                            if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                                if (CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)) != null) {
                                    updateAdapter(CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)));
                                }
                            }
                        }
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Rebuilds both the grid and the expandable list from fresh Couchbase data and refreshes the
     * disk figures. The argument is unused. It reloads kcDocumentsLists with the selected set's
     * documents and, in list mode, appends the manual documents again with addDocs.
     */
    private void updateAdapter(List<CDBOfflineDataModel> cdbOfflineDataModels) {
        // Reloading first means addDocs appends the manuals to the freshly fetched list.
        kcDocumentsLists = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
        // Only this flag picks list mode here; USE_COUCHDB is not checked as it is in
        // onCreateView.
        boolean isListMode = AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB_EXPND_LISTVIEW");
        if (isListMode) {
            addDocs("sb_operatormanuals");
            addDocs("sb_workshopmanuals");
        }
        // Two model lists are built from the same documents: the field the click handlers index
        // into and the one the adapters show. getOfflineList must return them in the same order
        // for taps to match the rows.
        cdbOfflineDataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
        List<CDBOfflineDataModel> dataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
        // Both adapters are rebuilt whatever mode is showing, so the hidden widget is kept up to
        // date too.
        CDBGridAdapter = new com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter(ChannelConnectActivity.getInstance(), dataModelList, typeFace);
        CDBExpandableListAdapter = new OfflineDownloadsExpandableListAdapter(ChannelConnectActivity.getInstance(), dataModelList, typeFace);
        dgridView.setAdapter(CDBGridAdapter);
        offline_expndList.setAdapter(CDBExpandableListAdapter);
        if (isListMode) {
            // In list mode addDocs has already made kcDocumentsLists non-null, so size() always
            // has a list to read; zero documents shows the no-records label.
            boolean hasRecords = dataModelList != null && kcDocumentsLists.size() > 0;
            offline_expndList.setVisibility(hasRecords ? View.VISIBLE : View.GONE);
            no_records.setVisibility(hasRecords ? View.GONE : View.VISIBLE);
        }
        checkDiskSpace();
    }

    /**
     * Reuses the offline dialog layout, showing only the name field and the buttons. OK renames
     * selectedFolderName to the trimmed text; a blank entry shows an error and keeps the dialog
     * open.
     */
    private void showDialogForRename(String title) {
        final Dialog dialog = new Dialog(ChannelConnectActivity.getInstance());
        dialog.setContentView(R.layout.dialog_offline);
        final EditText et_brandname = (EditText) dialog.findViewById(R.id.et_brandname);
        final TextView textView = (TextView) dialog.findViewById(R.id.error_text);
        et_brandname.setVisibility(View.VISIBLE);
        et_brandname.setHint("Please Enter a Name");
        textView.setVisibility(View.GONE);
        dialog.setTitle(title);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView dialogButton = (TextView) dialog.findViewById(R.id.ok);
        dialogButton.setVisibility(View.VISIBLE);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (et_brandname.getText() != null && !et_brandname.getText().toString().trim().isEmpty()) {
                    // The dialog closes whether or not the rename succeeded.
                    boolean renamed = CouchbaseHandler.getInstance().renameFolder(selectedFolderName, et_brandname.getText().toString().toString().trim(), kcDocumentsLists);
                    dialog.dismiss();
                    if (renamed) {
                        System.out.println("renamed succussfully......");
                        // Only the grid is reloaded, because rename is only offered from the
                        // grid's context menu; the disk labels are not recomputed.
                        kcDocumentsLists = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
                        cdbOfflineDataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
                        CDBGridAdapter = new com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter(ChannelConnectActivity.getInstance(), cdbOfflineDataModelList, typeFace);
                        dgridView.setAdapter(CDBGridAdapter);
                    }
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Folder name can not be Empty");
                }
            }
        });

        dialog.show();
    }

    /**
     * Binds every view field from the inflated layout; it must run before any other method touches
     * these fields.
     */
    private void initView(View view) {
        dgridView = (DynamicGridView) view.findViewById(R.id.dynamic_grid);
        offline_expndList= (ExpandableListView) view.findViewById(R.id.expand_list);
        tv_total_size_ko = (TextView) view.findViewById(R.id.tv_total_size_ko);
        tv_total_spacevailable = (TextView) view.findViewById(R.id.tv_total_spacevailable);
        offlineResultContainer = (LinearLayout) view.findViewById(R.id.offlineResultContainer);
        layout_ko_downloads = (LinearLayout) view.findViewById(R.id.layout_ko_downloads);
        layout_pdi_downloads = (LinearLayout) view.findViewById(R.id.layout_pdi_downloads);
        newFolder_ko = (TextView) view.findViewById(R.id.tv_newfolder_ko);
        tv_rearrange_ko = (TextView) view.findViewById(R.id.tv_rearrange_ko);
        no_records = (TextView) view.findViewById(R.id.no_records_found);
    }

    /**
     * Offers actions for the list document chosen by long-press. The which index follows the items
     * array: 0 (Copy) and 2 (Move) open the folder picker in that mode, and 1 (Delete) asks for
     * confirmation.
     */
    public void showOptionsDialog(final int pos, final int parentPosition) {
        final String items[] = {"Copy", "Delete", "Move"};
        AlertDialog.Builder ab = new AlertDialog.Builder(ChannelConnectActivity.getInstance());
        ab.setTitle("Pick an Action").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showDialog("Select Any Folder to Paste.", "Copy");
                } else if (which == 2) {
                    showDialog("Select Any Folder to Paste.", "Move");
                } else if (which == 1) {
                    deleteDialog(pos);
                }
            }
        });

        AlertDialog alertDialog = ab.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Confirms, then deletes selectedDoc from folderName within documentList, all set by the
     * long-press handler. A non-null result from deleteDocument counts as success and triggers the
     * toast and the refresh.
     */
    private void deleteDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelConnectActivity.getInstance());
        builder.setMessage("Are you sure want to Delete");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (CouchbaseHandler.getInstance().deleteDocument(getActivity(), selectedDoc, folderName, documentList) != null) {
                            Toast.makeText(ChannelConnectActivity.getInstance(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                                // The views are rebuilt only when both queries return non-null;
                                // otherwise the deleted row stays on screen until the next
                                // refresh.
                                if (CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)) != null) {
                                    updateAdapter(CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)));
                                }
                            }
                        }
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Free space on the data partition is available blocks times block size, computed as a long;
     * for example 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which are then
     * formatted for the given context.
     */
    public String getAvailableMemory(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long availableMemory = availableBlocks * blockSize;
        return Formatter.formatFileSize(context, availableMemory).toString();
    }

    /**
     * Opens a folder picker for Copy or Move. The list offers the set's existing folders except
     * the source folder, matched ignoring case. Tapping a folder only fills the text field, and OK
     * acts on whatever text is there, so a typed new name also works.
     */
    private void showDialog(String title, final String SEARCH_TYPE) {
        List<Document> documents = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
        if (documents != null) {
            // Copied into a new list, so the removals below do not touch the collection getFolders
            // returned.
            foldersList = new ArrayList<>(CouchbaseHandler.getInstance().getFolders(documents));
            if (foldersList != null) {
                for (int i = 0; i < foldersList.size(); i++) {
                    // The source folder is dropped from the choices because moving or copying into
                    // it is rejected below anyway.
                    if (foldersList.get(i).equalsIgnoreCase(folderName)) {
                        foldersList.remove(i);
                    }
                }
            }
        }
        final Dialog dialog = new Dialog(ChannelConnectActivity.getInstance());
        dialog.setContentView(R.layout.dialog_offline);
        final EditText et_brandname = (EditText) dialog.findViewById(R.id.et_brandname);
        final TextView textView = (TextView) dialog.findViewById(R.id.error_text);
        et_brandname.setVisibility(View.VISIBLE);
        et_brandname.setHint("Create new Folder");
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
        listView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        // The adapter holds this list; the item-click listener reads the same list by position to
        // fill the field.
        listView.setAdapter(new OfflineDialogAdapter(ChannelConnectActivity.getInstance(), foldersList));
        dialog.setTitle(title);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView dialogButton = (TextView) dialog.findViewById(R.id.ok);
        dialogButton.setVisibility(View.VISIBLE);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A blank name, or the source folder's own name ignoring case, shows an error and
                // keeps the dialog open.
                if (et_brandname.getText() != null && !et_brandname.getText().toString().trim().isEmpty()) {
                    if (!(et_brandname.getText().toString().trim().equalsIgnoreCase(folderName))) {
                        if (SEARCH_TYPE.equalsIgnoreCase("Copy")) {
                            // A copy into a folder that already holds the document is refused with
                            // an info dialog, and the picker stays open for another choice.
                            if (!CouchbaseHandler.getInstance().isDocumentPresentInFolder(selectedDoc, et_brandname.getText().toString().toString().trim())) {
                                boolean copied = CouchbaseHandler.getInstance().copyDocument(selectedDoc, et_brandname.getText().toString().toString().trim());
                                if (copied) {
                                    Toast.makeText(ChannelConnectActivity.getInstance(), "Copied Successfully", Toast.LENGTH_SHORT).show();
                                    if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                                        if (CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)) != null) {
                                            updateAdapter(CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)));
                                        }
                                    }
                                }
                                // The dialog is dismissed after a copy attempt whether
                                // copyDocument succeeded or not; only success refreshes the views.
                                dialog.dismiss();
                            } else {
                                CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), "title", "Info", "Document already exist in the Folder : ' " + et_brandname.getText().toString().toString().trim() + " '", "ok");
                            }
                        } else if (SEARCH_TYPE.equalsIgnoreCase("Move")) {
                            if (!CouchbaseHandler.getInstance().isDocumentPresentInFolder(selectedDoc, et_brandname.getText().toString().toString().trim())) {
                                // moveDocument takes the document, both folder names and the
                                // source folder's document list; a non-null return counts as
                                // success.
                                String folderName1 = CouchbaseHandler.getInstance().moveDocument(selectedDoc, folderName, et_brandname.getText().toString().trim(), documentList);
                                if (folderName1 != null) {
                                    Toast.makeText(ChannelConnectActivity.getInstance(), "Moved Successfully", Toast.LENGTH_SHORT).show();
                                    if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                                        if (CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)) != null) {
                                            updateAdapter(CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)));
                                        }
                                    }
                                }
                                dialog.dismiss();
                            } else {
                                CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), "", "Info", "Document already exist in the Folder : ' " + et_brandname.getText().toString().toString().trim() + " '", "ok");
                            }
                        }
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("Please provide different folder name");
                    }
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Folder name can not be Empty");
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only fills the text field; nothing is copied or moved until OK is pressed.
                et_brandname.setText(foldersList.get(position).toString().trim());
            }
        });
        dialog.show();
    }

    /**
     * Sets the activity title, using the localized string when one exists and the
     * Offline_Documents text otherwise. With USE_COUCHDB on, it then registers a pull listener so
     * that replicated changes rebuild the views while the fragment is active.
     */
    @Override
    public void onResume() {
        super.onResume();
        String defaultValue = ChannelConnectActivity.getInstance().getResources().getString(R.string.Offline_Documents);
        String localizedLable = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_Offline_Documents), defaultValue);
        ChannelConnectActivity.getInstance().setTitle(localizedLable);
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
            CouchbaseHandler.getInstance().addPullListener(new CDBPullListener() {
                @Override
                public void onPull(Replication.ChangeEvent replication) {
                    System.out.println("sam database changed..");
                    // The rebuild is posted to the UI thread because it replaces adapters and
                    // changes view visibility.
                    ChannelConnectActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CouchbaseHandler.getInstance().getSBDocuments(selectedSBName) != null) {
                                if (CouchbaseHandler.getInstance().getOfflineList(CouchbaseHandler.getInstance().getSBDocuments(selectedSBName)) != null) {
                                    // The documents are reloaded only after both queries return
                                    // non-null; updateAdapter then fetches again and re-appends
                                    // the manuals in list mode.
                                    kcDocumentsLists = CouchbaseHandler.getInstance().getSBDocuments(selectedSBName);
                                    cdbOfflineDataModelList = CouchbaseHandler.getInstance().getOfflineList(kcDocumentsLists);
                                    updateAdapter(cdbOfflineDataModelList);
                                    System.out.println("database updated");
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Removes the pull listener, pairing with the registration that each onResume makes.
     */
    @Override
    public void onPause() {
        super.onPause();
        CouchbaseHandler.getInstance().removePullListener();
    }

    /**
     * Appends every document of the named set to kcDocumentsLists, creating the list when it is
     * null. A set that returns null adds nothing. The list appended to is whichever one was last
     * assigned to the field.
     */
    public void addDocs(String carBrand) {
        if (kcDocumentsLists == null) {
            kcDocumentsLists = new ArrayList<>();
        }
        if (CouchbaseHandler.getInstance().getSBDocuments(carBrand) != null) {
            List<Document> list = CouchbaseHandler.getInstance().getSBDocuments(carBrand);
            for (int i = 0; i < list.size(); i++) {
                kcDocumentsLists.add(list.get(i));
            }
        }
    }

}
