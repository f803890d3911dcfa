package com.selvimex.common;

import com.selvimex.domain.MizeResponse;

/**
 * Hears the posting of a record made offline, by its local id: started, then the server's reply.
 */
public interface OfflineRecordSaveListener {

	void saveInProgress(String offLineId);

	void saveCompleted(MizeResponse mizeResponse, String offLineId);
}
