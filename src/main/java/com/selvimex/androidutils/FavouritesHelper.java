/*
 * Each public method builds a JSON body for one server call and sends it through post, which runs
 * a GenericPostDataAsyncTaskPost on AsyncTaskManager.THREAD_POOL and turns the response into a
 * HomeList array. That array goes to the Result the caller passed in, and that Result picks the
 * flag and text for onFavourateListSuccess. Any other outcome goes straight to the listener's
 * onFailure, with the server's messages or an empty list. The single instance holds no other
 * fields.
 */
package com.selvimex.androidutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.favourites.FavouriteListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's favourites at the server: lists them (entity of the bundle's entityName, narrowed by
 * search_text and master_EntityId), adds one and removes one by id, calling back the listener.
 * The listener's flag is true when the item is now not a favourite; its text is the favourite's
 * id (search_text for a list not asked about one item).
 */
public class FavouritesHelper {
    private static final FavouritesHelper instance = new FavouritesHelper();

    public static FavouritesHelper getInstance() {
        return instance;
    }

    public void getFavouriteList(Activity activity, final Bundle bundle, final FavouriteListner listner) {
        // search_text defaults to "", so the CONTAINS attribute is sent on every list call;
        // master_EntityId stays optional.
        final String searchText = bundle.getString("search_text", "");
        final String entityId = bundle.getString("master_EntityId");
        SearchRequest request = new SearchRequest();
        request.setEntityName(bundle.getString("entityName"));
        List<SearchRequestAttribute> attributes = new ArrayList<>();
        attributes.add(SearchRequestAttribute.of("search_text", searchText, "CONTAINS"));
        // Only a request about one item is narrowed by EQ on its id, and only then does the
        // callback text come from the result.
        if (entityId != null) {
            attributes.add(SearchRequestAttribute.of("master_EntityId", entityId, "EQ"));
        }
        request.setAttributes(attributes);
        post(activity, "/favourites/list", new Gson().toJson(request), new Result() {
            @Override
            void success(HomeList[] items) {
                // An empty result goes to onFailure with an empty message list, the same as a
                // response without meta.
                if (items.length == 0) {
                    listner.onFailure(new ArrayList<AppMessage>());
                } else if (entityId != null) {
                    // For master_EntityId "42", the text is items[0]'s master_Id attribute (name
                    // matched ignoring case), or null when it has none.
                    listner.onFavourateListSuccess(items, false, value(items[0], "master_Id"));
                } else {
                    listner.onFavourateListSuccess(items, false, searchText);
                }
            }
        }, listner);
    }

    public void doFavourite(Activity activity, Bundle bundle, final FavouriteListner listner) {
        Map<String, String> favourite = new HashMap<>();
        favourite.put("master_EntityId", bundle.getString("master_EntityId"));
        // The name comes from master_EntityName, else KC_RECORD_TITLE, else WEBVIEW_TITLE, else
        // null.
        favourite.put("master_EntityName", first(bundle, "master_EntityName", "KC_RECORD_TITLE", "WEBVIEW_TITLE"));
        String category = bundle.getString("master_EntityCategoryName");
        favourite.put("master_EntityCategoryName", category != null ? category : "Knowledge");
        post(activity, "/favourites/add", new Gson().toJson(favourite), new Result() {
            @Override
            void success(HomeList[] items) {
                // The flag is false because the item is now a favourite; the text is the new
                // favourite's master_Id, or null when the server returns no items.
                listner.onFavourateListSuccess(items, false, items.length > 0 ? value(items[0], "master_Id") : null);
            }
        }, listner);
    }

    public void doUnfavourite(Activity activity, Bundle bundle, final FavouriteListner listner) {
        // The id is final so the callback can report it back; the flag is true because the item is
        // no longer a favourite.
        final String id = bundle.getString("id");
        Map<String, String> favourite = new HashMap<>();
        favourite.put("id", id);
        post(activity, "/favourites/remove", new Gson().toJson(favourite), new Result() {
            @Override
            void success(HomeList[] items) {
                listner.onFavourateListSuccess(items, true, id);
            }
        }, listner);
    }

    /**
     * The step run only on a SUCCESS response; post handles every failure itself.
     */
    private abstract static class Result {
        abstract void success(HomeList[] items);
    }

    /**
     * The Bundle keys URL and postString carry the path and the JSON body to the task.
     */
    private void post(Activity activity, String url, String body, final Result result, final FavouriteListner listner) {
        Bundle params = new Bundle();
        params.putString("URL", url);
        params.putString("postString", body);
        new GenericPostDataAsyncTaskPost(activity, params, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // A missing response or meta gives onFailure with no messages.
                if (response == null || response.getMeta() == null) {
                    listner.onFailure(new ArrayList<AppMessage>());
                } else if ("SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())) {
                    Gson gson = new Gson();
                    // The items are written back to JSON and read as HomeList[], whatever type
                    // getItems returns; null items become an empty array, so success never gets
                    // null.
                    HomeList[] items = response.getItems() == null ? new HomeList[0]
                            : gson.fromJson(gson.toJson(response.getItems()), HomeList[].class);
                    result.success(items);
                } else {
                    List<AppMessage> messages = response.getMeta().getAppMessages();
                    listner.onFailure(messages != null ? messages : new ArrayList<AppMessage>());
                }
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Returns the value of the first attribute whose name matches ignoring case; null when there
     * is no match or no attribute list.
     */
    private static String value(HomeList item, String name) {
        if (item.getAttributes() != null) {
            for (Attributes attribute : item.getAttributes()) {
                if (name.equalsIgnoreCase(attribute.getName())) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the value of the first key that is set, checked in the order given; null when none
     * is.
     */
    private static String first(Bundle bundle, String... keys) {
        for (String key : keys) {
            if (bundle.getString(key) != null) {
                return bundle.getString(key);
            }
        }
        return null;
    }
}
