package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * A pick list (the cart) as PICK_LIST_JSON holds it: its items.
 */
public class PickListTemp {

    private List<PickListItem> listItems;

    public List<PickListItem> getListItems() {
        return listItems;
    }
}
