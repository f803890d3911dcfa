package com.selvimex.channelconnect.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.localization.ApplicationLabelEntity;
import com.selvimex.domain.user.DateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the data the app keeps for a session: the app properties (when none are held yet), the date
 * formats and, for a logged-in user, the labels and messages of the user's language and the catalogs that the
 * app reads from the local store (SubscriptionFrequency, SRStatus), into that store. The downloads run side by side; after each, the receiver gets REQUEST_NAME and waitingIntentCount
 * (the downloads still running; 0 when all are done).
 */
public class AppDataHolder {

    private static final Map<String, String> URLS = new HashMap<String, String>();

    static {
        URLS.put("App Properties", "/appProperties");
        URLS.put("Date Formats", "/dateFormats");
        URLS.put("Labels", "/application/label/refresh");
        URLS.put("Messages", "/application/message/refresh");
        URLS.put("Catalogs", "/catalog/cache/refresh");
    }

    /** The catalogs that screens read from the local store (CatalogUtils.getCatalogsFromDB). */
    private static final String CATALOGS = "{\"catalogNames\":[{\"catalogName\":\"SubscriptionFrequency\"},{\"catalogName\":\"SRStatus\"}]}";

    /** The app data for the user (after login, or to browse without login). */
    public static void downloadCompleteAppCache(Activity activity, ResultReceiver receiver) {
        List<String> requests = new ArrayList<String>();
        if (AppPropertiesHolder.getInstance().getAppProperties() == null) {
            requests.add("App Properties");
        }
        requests.add("Date Formats");
        if (CommonUtilities.getInstance().isLogeedin(activity)) {
            requests.add("Labels");
            requests.add("Messages");
            requests.add("Catalogs");
        }
        download(activity, receiver, requests);
    }

    /** The data the login screen may use before anyone logs in: the app properties. */
    public static void downloadNonLoginAppCache(Activity activity, ResultReceiver receiver) {
        download(activity, receiver, Arrays.asList("App Properties"));
    }

    private static void download(final Activity activity, final ResultReceiver receiver, final List<String> requests) {
        final AtomicInteger waiting = new AtomicInteger(requests.size());
        for (final String request : requests) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", URLS.get(request));
            bundle.putString("REQUEST_TYPE", request.equals("Catalogs") ? "POST" : "GET");
            bundle.putString("postString", request.equals("Catalogs") ? CATALOGS : null);
            new GenericAsyncTask(activity, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                            && response.getItems() != null) {
                        save(activity, request, new Gson().toJson(response.getItems()));
                    }
                    if (receiver != null) {
                        Bundle result = new Bundle();
                        result.putString("REQUEST_NAME", request);
                        result.putInt("waitingIntentCount", waiting.decrementAndGet());
                        receiver.send(0, result);
                    }
                }

                @Override
                public void OnTaskInProgress(int percentage) {
                }
            }, true).execute();
        }
    }

    private static void save(Activity activity, String request, String items) {
        Gson gson = new Gson();
        if (request.equals("App Properties")) {
            AppProperties[] properties = gson.fromJson(items, AppProperties[].class);
            if (properties.length > 0) {
                AppPropertiesHolder.getInstance().setAppProperties(properties[0]);
                CommonUtilities.getInstance().savePreference(activity, "app_properties", gson.toJson(properties[0]));
            }
        } else if (request.equals("Date Formats")) {
            DateFormat[] formats = gson.fromJson(items, DateFormat[].class);
            CommonUtilities.getInstance().saveDatePreference(activity, "DATE_FORMATS", new ArrayList<DateFormat>(Arrays.asList(formats)));
        } else {
            if (LocalizationHelper.getInstance().datasource == null) {
                LocalizationHelper.getInstance().initDataSource(activity);
            }
            DataSource datasource = LocalizationHelper.getInstance().datasource;
            if (request.equals("Labels")) {
                datasource.setLocaleLabels("labels", gson.fromJson(items, ApplicationLabelEntity[].class), (Context) activity);
            } else if (request.equals("Messages")) {
                datasource.setLocaleMsgs("messages", gson.fromJson(items, AppMessageEntity[].class), (Context) activity);
            } else {
                datasource.setLocaleCatalogs(gson.fromJson(items, CatalogItem[].class), (Context) activity);
                // setLocaleCatalogs closes the store; the label and message look-ups read it open.
                datasource.open();
            }
        }
    }
}
