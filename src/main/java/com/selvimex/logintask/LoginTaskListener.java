package com.selvimex.logintask;

import com.selvimex.domain.MizeResponse;

/**
 * Receives the back-end's answer to a sign-in.
 */
public interface LoginTaskListener {

    void onDoSignInTask(MizeResponse signInResponse);
}
