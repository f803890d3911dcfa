/*
 * Keeps one process-wide data-only Red5 Pro connection and a shared object that users of the same
 * entity join to coordinate a lock. r5connect loads chat.properties and the session user, then
 * opens the connection. When streaming starts, a background thread joins the shared object and
 * sends a ping. messageTransmit answers peers' pings, hands the first ping-resp from the locked
 * user to the PingResponseListener, and forwards l-chat and l-release messages to the
 * LChatListener. All listeners and lock state live in the singleton, and closeConnections tears it
 * down so getInstance later starts fresh.
 */
package com.selvimex.livechat;

import android.app.Activity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.red5pro.streaming.R5Connection;
import com.red5pro.streaming.R5SharedObject;
import com.red5pro.streaming.R5StreamProtocol;
import com.red5pro.streaming.config.R5Configuration;
import com.red5pro.streaming.event.R5ConnectionEvent;
import com.red5pro.streaming.event.R5ConnectionListener;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedObjectHandler implements R5ConnectionListener {

    private static SharedObjectHandler instance = new SharedObjectHandler();
    private PingResponseListener pingResponseListener;
    private LChatListener lChatListener;
    private LReleaseListener lReleaseListener;
    private SharedObjectInfo sharedObjecInfo;
    private Activity activity;
    private boolean isChatWinowOpened;
    private String userId;
    private String userName;
    /**
     * Ensures that at most one ping-resp per session reaches the listener; initVideoProperties and
     * closeConnections reset it.
     */
    private boolean isPingResponseGotAlready = false;
    private boolean isLockedUser = false;
    private String lockedUserId;
    private String streamName;
    protected Thread callThread;
    protected ArrayList<String> messageBuffer;

    private R5Connection r5Connection;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Set true in onSharedObjectConnect and false on connection close or disconnect, a failed
     * join, or closeConnections. It decides whether createSharedObject joins again or only pings
     * again.
     */
    protected Boolean SOConnected= false;

    public ArrayList<String> getMessageBuffer() {
        return messageBuffer;
    }

    public void setMessageBuffer(ArrayList<String> messageBuffer) {
        this.messageBuffer = messageBuffer;
    }

    public boolean isChatWinowOpened() {
        return isChatWinowOpened;
    }

    public void setChatWinowOpened(boolean chatWinowOpened) {
        isChatWinowOpened = chatWinowOpened;
    }



    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setLockedUser(boolean lockedUser) {
        isLockedUser = lockedUser;
    }


    public boolean isLockedUser() {
        return isLockedUser;
    }

    public String getLockedUserId() {
        return lockedUserId;
    }

    public void setLockedUserId(String lockedUserId) {
        this.lockedUserId = lockedUserId;
    }

    //blocking default constructor initialization
    private SharedObjectHandler() {
    }

    /**
     * Returns the eagerly built instance, or a new one once closeConnections has set it to null;
     * state from the previous session is not carried over.
     */
    public static SharedObjectHandler getInstance() {
        if (instance == null) {
            instance = new SharedObjectHandler();
        }
        return instance;
    }

    Properties properties;
    public void setPingResponseListener(PingResponseListener pingResponseListener) {
        this.pingResponseListener = pingResponseListener;
    }
    public void setLChatListener(LChatListener lChatListener) {
        this.lChatListener = lChatListener;
    }
    public void setlReleaseListener(LReleaseListener lReleaseListener) {
        this.lReleaseListener = lReleaseListener;
    }
    public SharedObjectInfo getSharedObjecInfo() {
        return sharedObjecInfo;
    }
    public void setSharedObjecInfo(SharedObjectInfo sharedObjecInfo) {
        this.sharedObjecInfo = sharedObjecInfo;
    }
    /**
     * Resets per-session state before connecting: a fresh message buffer and a cleared
     * ping-response flag. userId is taken from the session's getId only when a login id exists,
     * and userName only when it is non-null. Either may therefore stay null, or keep a value from
     * an earlier session on this same instance.
     */
    private void initVideoProperties(Activity activity, SharedObjectInfo sharedObjecInfo) {
        properties = CommonUtilities.getInstance().getServiceProperties(activity,"chat.properties");
        this.sharedObjecInfo = sharedObjecInfo;
        messageBuffer = new ArrayList<>();
        this.activity = activity;
        isPingResponseGotAlready = false;
        if(CommonUtilities.getInstance().getUserSessionInfo(activity)!=null) {
            if(CommonUtilities.getInstance().getUserSessionInfo(activity).getLoginId() !=null){
                userId = CommonUtilities.getInstance().getUserSessionInfo(activity).getId();
            }
            if(CommonUtilities.getInstance().getUserSessionInfo(activity).getName() !=null){
                userName = CommonUtilities.getInstance().getUserSessionInfo(activity).getName();
            }
        }

    }

    public void r5connect(Activity activity, SharedObjectInfo sharedObjectInfo) {
        initVideoProperties(activity, sharedObjectInfo);
        // stream.port and stream.subscribeBufferTime must be present and numeric, otherwise
        // parsing throws before any connection is created.
        R5Configuration config = new R5Configuration(R5StreamProtocol.RTSP,
                getStreamHost(activity),
                Integer.parseInt(properties.getProperty("stream.port")),
                getStreamContext(activity),
                Float.parseFloat(properties.getProperty("stream.subscribeBufferTime")));
        config.setLicenseKey("YOUR_RED5PRO_LICENSE_KEY");
        r5Connection = new R5Connection(config);
        // Registering this handler before starting the stream lets onConnectionEvent see
        // START_STREAMING, which triggers the shared object join.
        r5Connection.addListener(this);
        r5Connection.startDataOnlyStream();
    }


    /**
     * Null until the join thread creates it, and null again after closeConnections; while it is
     * null, sendMessage drops every message.
     */
    R5SharedObject sObject;
    @Override
    public void onConnectionEvent(R5ConnectionEvent event) {
        // Event codes are compared by value; any event other than these three is ignored.
        if (event.value() == R5ConnectionEvent.START_STREAMING.value()) {
            createSharedObject();
        } else if (event.value() == R5ConnectionEvent.CLOSE.value() || event.value() == R5ConnectionEvent.DISCONNECTED.value()) {
           SOConnected=false;
        }
    }

    /**
     * Called through the shared object's client, which createSharedObject sets to this handler;
     * only after it runs does createSharedObject skip creating a new shared object.
     */
    public void onSharedObjectConnect(JSONObject data) {
        SOConnected=true;
        System.out.println("@@@dev connection successful");
    }


    private void createSharedObject() {
        // The first join runs on a separate thread that waits 250 ms, creates the shared object
        // and then pings. When already connected, only a new ping is sent.
        if (! SOConnected) {
            final SharedObjectHandler safeThis = this;
            this.callThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(250);
                        System.out.println("Sending call for shared object");
                        // Join the shared object.
                        sObject = new R5SharedObject(getSharedObjStreamName(activity, sharedObjecInfo), r5Connection);
                        // Pointing the client at this handler is what routes remote calls to
                        // messageTransmit and onSharedObjectConnect.
                        sObject.client = safeThis;
                        sendPingMessage();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        // Any failure marks the object as not connected, so a later
                        // START_STREAMING event attempts the join again.
                        SOConnected=false;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        SOConnected=false;
                    }
                }
            });
            this.callThread.start();
        }else {
            this.sendPingMessage();
        }
    }

    private void sendPingMessage() {
        JSONObject message = new JSONObject();
        try {
            // When the current user is the locked user, no action key is set. Peers'
            // messageTransmit then ignores the message, since it acts only on messages that carry
            // an action.
            if (userId != null && lockedUserId != null && userId.equalsIgnoreCase(lockedUserId)) {
            } else {
                message.put("action", "ping");
            }
            // The shared object name plus the current time in milliseconds, e.g.
            // dev_T1_Lock_Case_42_123456. If the name cannot be built, the key is just the time.
            message.put("soKey", getSharedObjStreamName(activity,sharedObjecInfo) + System.currentTimeMillis());
            if (userName != null) {
                message.put("user", userName);
            }
            if (userId != null) {
                message.put("userId", userId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sendMessage(message);
    }


    /** Send message over the shared object. **/
    public void sendMessage(JSONObject message) {
        // Delivered to peers as a call to their messageTransmit handler; a message sent before the
        // join finishes is dropped.
        if (sObject != null) {
            System.out.println("@@@dev sendMessage"+ new Gson().toJson(message));
            sObject.send("messageTransmit", message);
        }
    }

    /** Remote shared object message handler. **/
    public void messageTransmit(JSONObject message) {
        if (message != null) {
            System.out.println("@@@dev shared object message" + new Gson().toJson(message));
            try {
                // Dispatches on action, ignoring case: ping, ping-resp, or l-chat/l-release. Any
                // other action, or a message with no action, does nothing.
                if (message.has("action") && message.get("action") != null) {
                    if (message.get("action").toString().equalsIgnoreCase("ping")) {
                        // Replies only to pings from other users. A ping with this user's own id,
                        // or one arriving while userId is null, gets no reply. A ping without a
                        // userId throws JSONException, which is caught below.
                        if (userId != null && message.get("userId") != null && !userId.equalsIgnoreCase(message.getString("userId"))) {
                            sendPingResponseMessage();
                        }
                    } else if (message.get("action").toString().equalsIgnoreCase("ping-resp")) {
                        if (pingResponseListener != null) {
                            System.out.println("@@@dev locked user id" + lockedUserId);
                            // Skips this user's own responses; of the rest, only the first from
                            // lockedUserId since the last reset reaches the listener. Example:
                            // with lockedUserId u7, responses from u3, u7 and u7 again deliver
                            // only the first u7.
                            if (userId != null && message.get("userId") != null && userId.equalsIgnoreCase(message.getString("userId"))) {
                            } else {
                                if (message != null && message.get("userId") != null && lockedUserId != null && message.get("userId").toString().equalsIgnoreCase(lockedUserId) && !isPingResponseGotAlready) {
                                    isPingResponseGotAlready = true;
                                    pingResponseListener.onPingRespone(message);
                                }
                            }
                        }
                    } else {
                        // Both branches below forward the message identically, so any user gets
                        // l-chat and l-release as long as a listener is set.
                        if (message.get("action").toString().equalsIgnoreCase("l-chat") || message.get("action").toString().equalsIgnoreCase("l-release")) {
                            if (lChatListener != null) {
                                if(isLockedUser()){
                                    System.out.println("@@@dev lchatlistener"+lChatListener);
                                    lChatListener.onLchatResponse(message);
                                }else{
                                        lChatListener.onLchatResponse(message);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendPingResponseMessage() {
        JSONObject message = new JSONObject();
        try {
            message.put("action", "ping-resp");
            message.put("soKey", getSharedObjStreamName(activity,sharedObjecInfo) + System.currentTimeMillis());
            if (userName != null) {
                message.put("user", userName);
            }
            if (userId != null) {
                message.put("userId", userId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sendMessage(message);
    }


    /**
     * Builds environment_tenant_Lock_entityType_entityId_ and also stores it in streamName. For
     * example, dev, T1, Case and 42 give dev_T1_Lock_Case_42_. If any part is null, it returns an
     * empty string and leaves streamName unchanged.
     */
    private String getSharedObjStreamName(Activity activity,SharedObjectInfo sharedObjecInfo) {
        if (CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "environment") != null
                && CommonUtilities.getInstance().getUserSessionInfo(activity) != null
                && CommonUtilities.getInstance().getUserSessionInfo(activity).getTenant() != null
                && CommonUtilities.getInstance().getUserSessionInfo(activity).getTenant().getCode() != null
                && sharedObjecInfo != null
                && sharedObjecInfo.getEntityId() != null
                && sharedObjecInfo.getEntityType() != null) {
            streamName = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "environment") + "_"
                    + CommonUtilities.getInstance().getUserSessionInfo(activity).getTenant().getCode() + "_Lock_"
                    + sharedObjecInfo.getEntityType() + "_" + sharedObjecInfo.getEntityId() + "_";
            return streamName;
        }
        return "";
    }

    private String getStreamHost(Activity activity) {
        String streamUrl = "";
        if (CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "mediaStreamURL")!=null &&
                !CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "mediaStreamURL").isEmpty()) {
            streamUrl = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "mediaStreamURL").replace("https://","").trim();
        }
        return streamUrl;
    }

    /**
     * Uses the red5ProApp property as the connection context, or an empty string when it is
     * missing or empty.
     */
    private String getStreamContext(Activity activity) {
        String appName= "";
        if (CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "red5ProApp")!=null &&
                !CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "red5ProApp").isEmpty()) {
            appName =CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "red5ProApp");
        }
        return appName;
    }

    /**
     * Empty unless user id, user name and entity id are all known; for example, entity 42 and name
     * N give "Lock on #42 is released by N".
     */
    public String getReleaseLockMessage(){
        String releaseLockMessage = "";
        if(userId!=null && userName!=null &&
                sharedObjecInfo!=null && sharedObjecInfo.getEntityId()!=null){
            releaseLockMessage = "Lock on #"+sharedObjecInfo.getEntityId()+" is released by "+userName;
        }
        return releaseLockMessage;
    }

    /**
     * Stops the join thread, closes the shared object and data stream, and clears listeners, lock
     * state and buffers, including ChatDialogFragment's static buffer. Nulling instance makes the
     * next getInstance return a new handler. An exception is logged, and any steps after the
     * failing one are skipped.
     */
    public void closeConnections() {
        try {
            if (callThread != null) {
                callThread.interrupt();
                callThread = null;
            }
            if(sObject!=null ){
                sObject.close();
                sObject.client =null;
                sObject =null;
                SOConnected = false;

            }
            if(r5Connection!=null) {
                r5Connection.stopDataOnlyStream();
                r5Connection =null;
            }
            isLockedUser =false;
            lChatListener =null;
            pingResponseListener =null;
            lReleaseListener =null;
            lockedUserId=null;
            sharedObjecInfo=null;
            isPingResponseGotAlready = false;
            isChatWinowOpened = false;
            instance = null;
            messageBuffer = null;
            ChatDialogFragment.messageBuffer =null;
            System.out.println("@@@dev closed all connetions");
        } catch (Exception e){
            System.out.println("@@@dev occured error while closing connections"+e.getMessage());
            e.printStackTrace();
        }
    }
}
