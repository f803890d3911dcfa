/*
 * A single shared instance that packs a download request into Intent extras and starts
 * DownloadService, keeping the latest listener and view-holder object for that service to read
 * back. Both download overloads store the listener and object before starting the service. When
 * the service later handles the start command, it picks up whatever the most recent call left
 * here. A second call made before then replaces them. The service stores a reference to itself
 * here on each start command.
 */
package com.selvimex.androidutils.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadHtmlManager {
    /**
     * Created eagerly at class load; the private constructor makes this the only instance.
     */
    private static DownloadHtmlManager ourInstance = new DownloadHtmlManager();

    DownloadService mDownloadService;

    /**
     * Replaced by every download call and read by DownloadService in onStartCommand, so only the
     * latest caller's listener is used.
     */
    private DownloadListener downloadListener;
    Object object;

    public static DownloadHtmlManager getInstance() {
        return ourInstance;
    }

    private DownloadHtmlManager() {
    }

    /**
     * Null strings are stored as null extras, and the service reads them back as null; the
     * COMMONFILES flag is not set here, so the service's getBoolean falls back to false.
     */
    public void download(Context context, String doctitle, String selectedtype, String id, String url, String brand, String selectedItemContentType, String summaryText, String resultDetailsText, Object viewHolderObject, Bundle bundle, DownloadListener downloadListener) {
        this.object = viewHolderObject;
        this.downloadListener = downloadListener;
        Bundle i = new Bundle();
        i.putString("URL", url);
        i.putString("TITLE", doctitle);
        i.putString("BRAND", brand);
        i.putString("SELECTEDRESULTSUMMARY", summaryText);
        i.putString("SELECTEDRESULTDETAILS",resultDetailsText);
        i.putString("SELECTEDID", id);
        i.putString("SELECTEDCONTENTTYPE",selectedItemContentType);
        i.putString("SELECTEDTYPE", selectedtype);

        // Only a non-null indexProcessType is copied; otherwise the key is absent and the service
        // reads null.
        if(bundle != null && bundle.getString("indexProcessType",null) !=null ){
            i.putString("indexProcessType", bundle.getString("indexProcessType"));
        }

        // Start the download service with the collected extras
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtras(i);
        context.startService(intent);
    }


    /**
     * Same extras as the other overload, plus COMMONFILES, which makes the service suppress its
     * start, finish and failure notifications when true.
     */
    public void download(Context context, String doctitle, String selectedtype, String id, String url, String brand, String selectedItemContentType,String summaryText, String resultDetailsText, Object viewHolderObject, boolean onlycomonfiles, Bundle bundle, DownloadListener downloadListener) {
        this.object = viewHolderObject;
        this.downloadListener = downloadListener;
        Bundle i = new Bundle();
        i.putString("URL", url);
        i.putString("TITLE", doctitle);
        i.putString("BRAND", brand);
        i.putString("SELECTEDRESULTSUMMARY", summaryText);
        i.putString("SELECTEDRESULTDETAILS",resultDetailsText);
        i.putString("SELECTEDID", id);
        i.putString("SELECTEDCONTENTTYPE",selectedItemContentType);
        i.putString("SELECTEDTYPE", selectedtype);
        i.putBoolean("COMMONFILES", onlycomonfiles);

        if(bundle != null && bundle.getString("indexProcessType",null) !=null ){
            i.putString("indexProcessType", bundle.getString("indexProcessType"));
        }
        // Start the download service with the collected extras
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtras(i);
        context.startService(intent);
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Returns the object passed to the most recent download call, or null if none has been made.
     */
    public Object getViewHolderObject(){
        return object;
    }

    public void setDownloadService(DownloadService downloadService) {
        mDownloadService = downloadService;
    }

    public DownloadService getDownloadService() {
        return mDownloadService;
    }
}
