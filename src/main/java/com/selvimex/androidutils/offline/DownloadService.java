/*
 * A started service that runs each download request on its own AsyncTask. onStartCommand either
 * handles a cancel request by cancelling every recorded task on a new thread, or copies the
 * request extras into service fields and launches a new DownloadHTMLAndGetLnksTask with the URL.
 * Each task copies those fields when it is constructed, so a later start command does not change
 * an in-flight task's parameters. In the background it takes a notification id, delegates the
 * download to DownloadHTMLHelper and reports progress and completion to the listener held by
 * DownloadHtmlManager. Finishing shows a finished or failed notification unless only common files
 * were requested, then calls stopSelf.
 */
package com.selvimex.androidutils.offline;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.selvimex.offlinedataapi.OfflineDataModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service{
    DownloadHTMLHelper downloadHTMLHelper;
    List<OfflineDataModel> offlineDataModelList;
    DownloadHTMLAndGetLnksTask aTask;
    /**
     * A copy-on-write list lets forceStopService iterate on its own thread while onStartCommand
     * adds tasks on the main thread.
     */
    List<DownloadHTMLAndGetLnksTask> tasks = new CopyOnWriteArrayList<>();
    private String url;
    private String id;
    private String doctitle;
    private String brand;
    private String summaryText;
    private String resultDetailsText;
    List<Object> holder = new ArrayList<>();
    List<Object> notificationObjectHolder = new ArrayList<>();
    DownloadListener downloadlistener;
    private Object object;
    List<KCOfflineDataModel> newrecord;
    private String selectedtype;
    String selectedItemContentType;
    Type typeOfObjectsList;
    /**
     * Incremented once for each task that finishes doInBackground with a view-holder object.
     */
    private int downloadscount =0;
    private boolean isServiceCancelled;
    /**
     * Holds the id just handed out plus one; read and written only inside the service lock in
     * doInBackground.
     */
    int notifi_ID =0;
    private boolean onlyCommonFiles = false;
    private String indexProcessType;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * cancel(true) may interrupt a task's background thread, and makes AsyncTask call onCancelled
     * instead of onPostExecute on the main thread.
     */
    public void forceStopService(){
        stopSelf();
        isServiceCancelled = true;
        for (DownloadHTMLAndGetLnksTask task : tasks)
            task.cancel(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        //Keep a reference to the service in the manager
        DownloadHtmlManager.getInstance().setDownloadService(this);

        // With a null intent or no extras, the fields keep the previous request's values and a
        // task still starts with them.
        if (intent!=null && intent.getExtras()!=null) {

            // Either cancel flag turns this start into a stop request that returns before any task
            // is created.
            if (intent.getBooleanExtra("USER_CANCELLED",false) || intent.getBooleanExtra("USER_CANCELLED_ALL",false)) {

                intent.getBooleanExtra("USER_CANCELLED_ALL",false);

                Log.w("DOWNLOADSERVICE", "Cancelled");

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        forceStopService();
                    }
                });
                t.start();

                return Service.START_NOT_STICKY;
            } else {

                Bundle extras = intent.getExtras();

                url = extras.getString("URL");
                doctitle = extras.getString("TITLE");
                brand = extras.getString("BRAND");
                summaryText = extras.getString("SELECTEDRESULTSUMMARY");
                resultDetailsText = extras.getString("SELECTEDRESULTDETAILS");
                id = extras.getString("SELECTEDID");
                selectedItemContentType = extras.getString("SELECTEDCONTENTTYPE");
                selectedtype = extras.getString("SELECTEDTYPE");
                onlyCommonFiles = extras.getBoolean("COMMONFILES");
                // Null when the manager did not forward an indexProcessType.
                indexProcessType = extras.getString("indexProcessType");
            }
        }

        downloadlistener = DownloadHtmlManager.getInstance().getDownloadListener();
        // Run the download task in the background
        aTask = new DownloadHTMLAndGetLnksTask();
        tasks.add(aTask);
        // Running on the thread pool executor lets several downloads proceed at once; plain
        // execute runs tasks one at a time on newer platform versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
        } else {
            aTask.execute(url);
        }

        // If the process is killed, the system does not restart the service to redeliver this
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Duplicates are dropped by passing the list through a HashSet, so the final order is HashSet
     * iteration order, reversed.
     */
    private void addNotificationObj(NotificationHelper notificationhelper) {
        if(notificationhelper!=null) {
            notificationObjectHolder.add(notificationhelper);
            Set<Object> itemstemp = new HashSet<>();
            itemstemp.addAll(notificationObjectHolder);
            notificationObjectHolder.clear();
            notificationObjectHolder.addAll(itemstemp);
            Collections.reverse(notificationObjectHolder);
        }
    }

    /**
     * One instance per download start command; doInBackground runs on a pool thread, and the other
     * callbacks run on the main thread.
     */
    public class  DownloadHTMLAndGetLnksTask extends AsyncTask<String, Integer, Object> {
        private NotificationHelper notificationhelper;
        int maxProgress = 0;
        private Object object;
        /**
         * These initializers run in the constructor on the main thread during onStartCommand,
         * fixing this task's request values.
         */
        private final String doctitle = DownloadService.this.doctitle;
        private final String brand = DownloadService.this.brand;
        private final String summaryText = DownloadService.this.summaryText;
        private final String resultDetailsText = DownloadService.this.resultDetailsText;
        private final String id = DownloadService.this.id;
        private final String selectedItemContentType = DownloadService.this.selectedItemContentType;
        private final String selectedtype = DownloadService.this.selectedtype;
        private final boolean onlyCommonFiles = DownloadService.this.onlyCommonFiles;
        private final String indexProcessType = DownloadService.this.indexProcessType;

        /**
         * downloadHTMLHelper is a service-wide field holding the helper created most recently by
         * any task; nothing happens if no task has created one yet.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            //Notify service status
            if(downloadHTMLHelper !=null) {
                downloadHTMLHelper.cancelDownloading(true);
                notificationhelper.stopNotification();
                downloadlistener.onDownloadCompleted(false,null);
            }

        }

        @Override
        protected Object doInBackground(String... urls) {
            // Called on the background thread, before any notification exists.
            downloadlistener.onDownloadStarted();

            int taskNotifiId;
            // Locking on the service serializes id assignment and holder-list updates among tasks
            // running at the same time.
            synchronized (DownloadService.this) {
                // Register the view holder object passed in from the UI
                addHolderData();
                // The view holder is read at this point, from the manager's most recent download
                // call, not when the task was built.
                object = DownloadService.this.object;

                //Notification ID update
                int generatedId = getRandomUniqueNumber();

                if(notifi_ID==generatedId){
                    notifi_ID=getRandomUniqueNumber();
                }
                else {
                    notifi_ID=generatedId;
                }
                notificationhelper = new NotificationHelper(DownloadService.this,urls[0],notifi_ID);
                // Captured before the increment so the notification and the download helper share
                // the same id.
                taskNotifiId = notifi_ID;
                notifi_ID++;

                addNotificationObj(notificationhelper);
            }

            // Common-file-only downloads show no start notification.
            if(!onlyCommonFiles)
                notificationhelper.notifySaveStarted();

            // Download the page and save its data
            downloadHTMLHelper = new DownloadHTMLHelper();
            HashMap<Boolean, String> mapData = downloadHTMLHelper.initDownloadAndSaveData(DownloadService.this, doctitle, urls[0], brand,
                    downloadlistener,selectedItemContentType,summaryText,onlyCommonFiles,resultDetailsText, id, DownloadHTMLAndGetLnksTask.this, taskNotifiId, selectedtype,indexProcessType);
            Boolean success = false;
            Map<Object,Boolean> disabledButtons = null;

            // success ends as the key of the last entry iterated, and stays false if the map is
            // empty; the loop's id shadows the field and is unused.
            for (Map.Entry<Boolean, String> entry : mapData.entrySet()) {


                success = entry.getKey();

                String id = entry.getValue();


            }

            // The result type depends on the view holder: a map from holder to success when one
            // exists, otherwise a bare Boolean; onPostExecute checks the same field to choose its
            // cast.
            if(object != null){
                try {
                     disabledButtons = new HashMap<Object, Boolean>();
                    disabledButtons.put(object, success);
                    downloadscount = downloadscount + 1;
                    return disabledButtons;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                return success;
            }


            return disabledButtons;

        }

        /**
         * Shuffling the list 1 to 50 and taking the first element gives a uniformly random value
         * in that range.
         */
        private int getRandomUniqueNumber() {
            int number = 0;

            List<Integer> integers = new ArrayList<Integer>();
            for (int i = 1; i<=50; i++)
                integers.add(i);

            Collections.shuffle(integers);

            number = integers.get(0);
            return number;
        }


        /**
         * Called by the helper from the background thread; maxProgress is stored before
         * publishProgress so onProgressUpdate reads it on the main thread.
         */
        public void doProgress(int value,int maxProgress) {
            this.maxProgress = maxProgress;
            publishProgress(value);
        }

        /**
         * Unlike doProgress, this is not routed through publishProgress, so it runs on the
         * caller's thread.
         */
        public void doProgressTextUpdate(String text) {

            if (!onlyCommonFiles)
                notificationhelper.updateText(null,text,0);

        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The progress notification is updated even for common-file-only downloads, which
            // otherwise get no notifications.
            notificationhelper.updateProgress(progress[0],maxProgress,false);
            if(downloadlistener !=null)
                downloadlistener.onDownloadProgress(progress[0]);


        }

        @Override
        protected void onPostExecute(Object result) {
            // A null map, from the exception path in doInBackground, reports nothing to the
            // listener, but the service is still stopped below.
            if(object != null) {
                Map<Object, Boolean> resultmap = ((Map) result);
                if(resultmap != null) {
                    for (Map.Entry<Object, Boolean> entry : resultmap.entrySet()) {
                        Object viewHolderObject = entry.getKey();


                        boolean completed = entry.getValue();
                        if(downloadlistener != null) {
                            downloadlistener.onDownloadCompleted(completed, viewHolderObject);

                            if (completed)
                            {
                                if(!onlyCommonFiles)

                                    notificationhelper.notifyFinished("Offline Page");
                            }else {
                                if(!onlyCommonFiles)
                                    notificationhelper.notifyFailure("Download Failed");
                            }
                        }
                    }
                }
            }else{
                // Unboxes the Boolean returned when there was no view holder.
                boolean booleanResult = (boolean) result;
                // After a user cancel, the notification is skipped, but the listener is still told
                // the outcome.
                if(!isServiceCancelled){
                    if(!onlyCommonFiles) {
                        if (booleanResult)
                            notificationhelper.notifyFinished("Offline Page");
                        else {
                            notificationhelper.notifyFailure("Download Failed");
                        }
                    }
                }
                downloadlistener.onDownloadCompleted(booleanResult,null);
            }

            // stopSelf with no start id asks for the service to stop whichever start command
            // arrived last.
            stopSelf();
        }
    }

    /**
     * Runs inside the service lock; stores the manager's current view holder and adds it to
     * holder, deduplicated via a HashSet and then reversed.
     */
    private void addHolderData() {
        object = DownloadHtmlManager.getInstance().getViewHolderObject();
        if(object != null) {
            holder.add(object);
            Set<Object> itemstemp = new HashSet<Object>();
            itemstemp.addAll(holder);
            holder.clear();
            holder.addAll(itemstemp);
            Collections.reverse(holder);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; clients cannot bind to it.
        return null;
    }
}
