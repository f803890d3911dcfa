/*
 * Callbacks for a business entity fetch: a start signal, then completion with either the raw
 * response or a parsed BusinessEntity.
 */
package com.selvimex.businessentity;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;

/**
 * Receives the answer of a business-entity retrieval.
 */
public interface BusinessEntityListener {

    void onBusinessEntityTaskStarted();

    void onBusinessEntityTaskCompleted(MizeResponse mizeResponse);

    /**
     * RetrieveBusinessEntity calls only the MizeResponse overload.
     */
    void onBusinessEntityTaskCompleted(BusinessEntity businessEntity);
}
