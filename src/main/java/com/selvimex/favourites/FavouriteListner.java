/*
 * A callback for favourite requests that returns the result array, unfavourite flag and search
 * text on success, or app messages on failure.
 */
package com.selvimex.favourites;

import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.HomeList;

import java.util.List;

public interface FavouriteListner {
    void onFavourateListSuccess(HomeList[] result, boolean isUnFavourite, String searchText);
    void onFailure(List<AppMessage> appMessages);
}
