/*
 * Holds search state in a single process-wide instance, so every screen reading it sees the same
 * filters and criteria. Both fields stay null until something sets them; the activities page fills
 * the criteria only when it finds them null.
 */
package com.selvimex.entityactivity.common;

import com.selvimex.domain.SearchRequest;

import java.util.List;
import java.util.Map;

/**
 * Search state of the entity activity screens: the chosen filters and the search criteria.
 */
public class EntityActivityUtils {
    private static final EntityActivityUtils instance = new EntityActivityUtils();

    /**
     * Filter names mapped to their chosen values; null until set.
     */
    private Map<String, List<String>> selctedFilters;
    private SearchRequest searchCriteria;

    public static EntityActivityUtils getInstance() {
        return instance;
    }

    public Map<String, List<String>> getSelctedFilters() {
        return selctedFilters;
    }

    public void setSelctedFilters(Map<String, List<String>> selctedFilters) {
        this.selctedFilters = selctedFilters;
    }

    public SearchRequest getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchRequest searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
}
