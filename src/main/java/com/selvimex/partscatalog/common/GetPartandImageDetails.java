/*
 * Runs a two-step load for a BOM item: part details are fetched and parsed, then the part image
 * and hotspot data are fetched and the hotspot screen is shown or refreshed.
 * getPartDetailsOfBomItem starts the details task, and its completion runs ProcessPartDetails,
 * which fills the shared part lists off the main thread and calls getPartImageOfId when it
 * finishes. The image callback then stores those lists and the hotspot JSON in PartInfoHolder, so
 * it relies on the details step having run first. Activity-wide state is read and written through
 * static members of PartsCatalogGlobalResultDisplayActivity.
 */
package com.selvimex.partscatalog.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.PartsCatalogPartDetailsTaskListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.partscatalog.Attachment;
import com.selvimex.domain.partscatalog.BomItem;
import com.selvimex.domain.partscatalog.BomItemToPart;
import com.selvimex.domain.partscatalog.PartDetailsResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.partinformation.common.PartInfoHolder;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.partscatalog.asynctask.PartsCatalogPartDetailsTask;
import com.selvimex.partscatalog.asynctask.PartsCatalogPartImageTask;
import com.selvimex.partscatalog.asynctask.PartsCatalogPartImageTaskListener;
import com.selvimex.partscatalog.domain.PartsCatalogPartImagePost;
import com.selvimex.partscatalog.fragments.PartImageHotSpotFragment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the parts of a BOM item, then its image and hotspots, and opens or refreshes the hotspot
 * screen. The part lists are started afresh on each part details load.
 */
public class GetPartandImageDetails implements PartsCatalogPartDetailsTaskListener, PartsCatalogPartImageTaskListener {

    AppCompatActivity context;
    ArrayList<String> partDetailsResponseList = new ArrayList<>();
    /**
     * These two lists are replaced, not cleared, at the start of each ProcessPartDetails run; the
     * holder receives whichever list objects are current when the image arrives.
     */
    ArrayList<PartDetailsResponse> listPartDetailsResponses = new ArrayList<>();
    ArrayList<BomItemToPart> bomItemToPartArrayList = new ArrayList<>();
    String part_code;
    /**
     * True refreshes the fragment already shown instead of opening a new hotspot fragment.
     */
    boolean isRefreshRequired;

    public GetPartandImageDetails(AppCompatActivity context, boolean isRefreshRequired) {
        this.context = context;
        this.isRefreshRequired = isRefreshRequired;
    }

    /**
     * Remembers part_code for the next successful image load, which puts it in the fragment bundle
     * once and then clears it.
     */
    public void getPartDetailsOfBomItem(BomItem bomItem, String part_code) {
        this.part_code = part_code;
        getPartDetailsOfBomItem(bomItem);
    }

    /**
     * A null item does nothing. The item is serialized as the post body, and its id is also put
     * under BOM_ID for the task's offline lookup; if serialization throws IOException, the request
     * is not sent and only the stack trace is printed.
     */
    public void getPartDetailsOfBomItem(BomItem bomItem) {

        if (bomItem != null) {
            PartsCatalogGlobalResultDisplayActivity.selectedBomItem = bomItem;
            Bundle cb = new Bundle();
            JSONParser<BomItem> jsonParser = new JSONParser<BomItem>();
            try {
                String pcpdpDataj = jsonParser.convertDomainToJson(bomItem);
                cb.putString("PARTS_CATALOG_PART_DETAILS_POST_DATA", pcpdpDataj);
                cb.putLong("BOM_ID", bomItem.getId());
                // The activity instance, not the context field, is given to the task.
                new PartsCatalogPartDetailsTask(bomItem, this).getPartsCatalogPartDetails(PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance(), cb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the image request for the given id, sending the id as a string with fixed flags
     * hasAttchmnt "N" and isActive "Y", plus BOM_ID; a serialization failure stops the request.
     */
    public void getPartImageOfId(int bomItemId) {
        PartsCatalogPartImagePost pcpdp = new PartsCatalogPartImagePost();
        pcpdp.setId(String.valueOf(bomItemId));
        pcpdp.setHasAttchmnt("N");
        pcpdp.setIsActive("Y");

        Bundle cb = new Bundle();
        JSONParser<PartsCatalogPartImagePost> jsonParser = new JSONParser<PartsCatalogPartImagePost>();
        try {
            String pcpdpDataj = jsonParser.convertDomainToJson(pcpdp);
            cb.putString("PARTS_CATALOG_PART_IMAGE_POST_DATA", pcpdpDataj);
            cb.putLong("BOM_ID", bomItemId);
            new PartsCatalogPartImageTask(this).getPartsCatalogPartImage(PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance(), cb);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPartsCatalogPartDetailsTaskStarted() {

    }

    @Override
    public void onPartsCatalogPartDetailsTaskCompleted(BomItem bomItem, MizeResponse mizeResponse) {
        // A null response or null meta is dropped without any message; any other response, SUCCESS
        // or not, goes through ProcessPartDetails, which then starts the image load.
        if (mizeResponse != null && mizeResponse.getMeta() != null) {
            if (mizeResponse.getMeta().getStatus() != null && (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))) {
                new ProcessPartDetails(bomItem, mizeResponse).execute();
            } else if (mizeResponse != null && mizeResponse.getMeta() != null) {
                new ProcessPartDetails(bomItem, mizeResponse).execute();
            }
        }
    }

    /**
     * Joins the short description of each app message, each followed by a newline, so messages "A"
     * and "B" give "A", newline, "B", newline in one Info dialog; with no messages nothing is
     * shown.
     */
    private void handleServiceFailure(ResponseMeta responseMeta) {

        if (responseMeta != null && responseMeta.getAppMessages() != null && responseMeta.getAppMessages().size() > 0) {
            String msg = "";
            for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
                AppMessage appMessage = responseMeta.getAppMessages().get(i);
                msg = msg + appMessage.getShortDesc() + "\n";
            }
            CommonUtilities.getInstance().showDialog(PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance(), null, "Info", msg, "Ok");
        }
    }

    @Override
    public void onPartsCatalogPartDetailsTaskProgress(int progress) {

    }

    @Override
    public void onPartsCatalogPartImageTaskStarted() {

    }

    @Override
    public void onPartsCatalogPartImageTaskCompleted(MizeResponse mizeResponse) {

        try {
            if (mizeResponse != null && mizeResponse.getMeta() != null) {
                if (mizeResponse.getMeta().getStatus() != null && (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))) {
                    Gson gson = new Gson();
                    if (mizeResponse.getItems() != null) {
                        // Items are round-tripped through Gson so the untyped list becomes BomItem
                        // objects.
                        String jsonString = gson.toJson(mizeResponse.getItems());
                        BomItem[] items = new Gson().fromJson(jsonString, BomItem[].class);
                        String partsCatalogHotspotDetails = null;
                        // Offline with missing or empty attachment infos on the first item, the
                        // infos are taken from its cached attachments.
                        if (!ConnectionManager.getInstance().isInternetAvailable(PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance())
                                && items != null && items.length > 0 && items[0] != null && (items[0].getAttachmentInfos() == null || items[0].getAttachmentInfos().isEmpty())) {
                            // Offline: take the attachment infos from the first cached attachment
                            List<Attachment> attachments = items[0].getAttachments();
                            if (attachments != null && !attachments.isEmpty() && attachments.get(0).getAttachmentInfos() != null) {
                                items[0].setAttachmentInfos(attachments.get(0).getAttachmentInfos());
                                partsCatalogHotspotDetails = gson.toJson(items[0]);
                            }
                        } else {
                            // Online, or offline when the first item already has attachment infos,
                            // the hotspot data is the first JSON element as text; an empty item
                            // list makes getJSONObject(0) throw, which lands in the catch and
                            // shows the not-available dialog.
                            JSONArray jsonarray1 = null;
                            jsonarray1 = new JSONArray(jsonString);
                            JSONObject mainObjectvista = jsonarray1
                                    .getJSONObject(0);
                            partsCatalogHotspotDetails = mainObjectvista.toString();
                        }
                        // If the offline branch found no usable attachment, the hotspot details
                        // stay null and are still passed on.
                        Bundle bundle = new Bundle();
                        bundle.putString("PARTS_CATALOG_HOTSPOT_DETAILS", partsCatalogHotspotDetails);
                        // Cleared after use so a later load without a code does not reuse it.
                        if (part_code != null) {
                            bundle.putString("part_code", part_code);
                            part_code = null;
                        }

                        // The holder gets the shared lists, which hold the parts of the latest
                        // ProcessPartDetails run.
                        PartInfoHolder.getInstance().getPartImageInfo().setPartsDetailsList(listPartDetailsResponses);
                        PartInfoHolder.getInstance().getPartImageInfo().setBomItemToParts(bomItemToPartArrayList);
                        PartInfoHolder.getInstance().getPartImageInfo().setPartsCatalogHotspotDetails(partsCatalogHotspotDetails);

                        // Only the non-refresh path passes the bundle, and with it part_code; the
                        // refresh path closes the left drawer if present and reloads the current
                        // fragment.
                        if (isRefreshRequired) {
                            if (PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance().mzNavigationdrawer != null)
                                PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance().mzNavigationdrawer.closeLeftDrawer();

                            NavigationHandler.getInstance().refreshFragment(context.getSupportFragmentManager(), context.getSupportFragmentManager().beginTransaction());
                        } else {
                            PartsCatalogSpecs.getInstance().moveToFragment(new PartImageHotSpotFragment(), bundle);
                        }

                    }


                } else if (mizeResponse != null && mizeResponse.getMeta() != null) {
                    // Non-SUCCESS replies show their app messages.
                    handleServiceFailure(mizeResponse.getMeta());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.getInstance().showDialog(PartsCatalogGlobalResultDisplayActivity.getPartsCatalogGlobalResultDisplayActivityInstance(), null, "Info", "Part image details are not available.", "Ok");
        }
    }

    @Override
    public void onPartsCatalogPartImageTaskProgress(int progress) {

    }

    /**
     * Parses the details response off the main thread behind a modal spinner, then chains the
     * image request from onPostExecute.
     */
    public class ProcessPartDetails extends AsyncTask<Void, Void, Void> {
        MizeResponse mizeResponse;
        BomItem bomItem;
        ProgressDialog pd;

        public ProcessPartDetails(BomItem bomItem, MizeResponse mizeResponse) {
            this.mizeResponse = mizeResponse;
            this.bomItem = bomItem;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fresh lists here mean that a response without parts, or one that fails to parse,
            // leaves both lists empty rather than holding the previous item's parts.
            listPartDetailsResponses = new ArrayList<>();
            bomItemToPartArrayList = new ArrayList<>();
            if (mizeResponse != null && mizeResponse.getItems() != null) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(mizeResponse.getItems());
                JSONArray jsonarray1 = null;
                try {
                    jsonarray1 = new JSONArray(jsonString);
                    List<BomItemToPart> bomItemToParts = new ArrayList<>();
                    List<PartDetailsResponse> partDetailsResponseList = new ArrayList<>();
                    if (jsonarray1 != null && jsonarray1.length() > 0) {
                        // Only the first item's bomItemToParts array is read; the same JSON is
                        // deserialized twice, once into PartDetailsResponse and once into
                        // BomItemToPart, so both lists have the same length and order.
                        JSONObject bomItemToPartJsonObject = new JSONObject(jsonarray1.get(0).toString());
                        if (bomItemToPartJsonObject.opt("bomItemToParts") != null) {
                            JSONArray bomItemToPartsJsonArray = new JSONArray(bomItemToPartJsonObject.getString("bomItemToParts"));
                            if (bomItemToPartsJsonArray.length() > 0) {
                                Type listType = new TypeToken<List<PartDetailsResponse>>() {
                                }.getType();
                                partDetailsResponseList = new Gson().fromJson(bomItemToPartsJsonArray.toString(), listType);

                                Type bomItemToPartslistType = new TypeToken<List<BomItemToPart>>() {
                                }.getType();
                                bomItemToParts = new Gson().fromJson(bomItemToPartsJsonArray.toString(), bomItemToPartslistType);
                            }
                        }
                    }
                    // Added only after both parses succeed; any exception is caught and printed,
                    // leaving the lists empty.
                    listPartDetailsResponses.addAll(partDetailsResponseList);
                    bomItemToPartArrayList.addAll(bomItemToParts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the context field and not cancelable by the user; it is dismissed in
            // onPostExecute.
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setMessage("Processing Parts...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With a null item, the image request and the static selection updates are skipped.
            if (bomItem != null) {
                try {
                    // An exception from dismiss is swallowed so the image request below still goes
                    // out.
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {

                }
                getPartImageOfId(bomItem.getId());
                // Records the item's code and the item itself in static fields of the activity,
                // after the image request has been started.
                PartsCatalogGlobalResultDisplayActivity.seletedBomItem = bomItem.getCode();
                PartsCatalogGlobalResultDisplayActivity.bomItem = bomItem;
            }

        }
    }
}
