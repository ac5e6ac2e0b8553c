/*
 * Callback that hands every HTTP reply, whatever its status, to
 * NetworkHelper.handleInvokeResponse, reports transport errors as NETWORK_ERROR and any exception
 * while reading or handling the body as UNKNOWN.
 */
package com.norbetra.antiradar.profile;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class InvokeCallback implements Callback {
    final OauthInstance owner;
    final AuthService.OnInvokeObserver observer;

    InvokeCallback(OauthInstance owner, AuthService.OnInvokeObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            // string() reads the whole body and closes it, so the body is consumed here and cannot
            // be read a second time.
            NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
        } catch (Exception ex) {
            NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
        }
    }
}
