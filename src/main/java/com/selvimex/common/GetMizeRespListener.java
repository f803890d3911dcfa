package com.selvimex.common;

import com.selvimex.AsyncTaskListener;

/**
 * Receives the answer of a lookup action's service call.
 */
public interface GetMizeRespListener extends AsyncTaskListener {
}
