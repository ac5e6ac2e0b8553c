/*
 * Callback for requests whose successful reply is a bare numeric id: a 200 body is parsed as a
 * Long and appended to the caller's list before success is signalled, while other statuses,
 * transport errors and parse errors go to NetworkHelper's failure paths.
 */
package com.norbetra.antiradar.profile;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

class IdListCallback implements Callback {

    final OauthInstance owner;
    final AuthService.OnInvokeObserver observer;
    final List values;

    IdListCallback(OauthInstance owner, AuthService.OnInvokeObserver observer, List values) {
        this.owner = owner;
        this.observer = observer;
        this.values = values;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            if (response.code() == 200) {
                // values must be non-null, since add is called without a check; a null list, or a
                // body Long.valueOf rejects such as "42" with a trailing newline, throws here and
                // the catch reports UNKNOWN.
                values.add(Long.valueOf(response.body().string()));
                NetworkHelper.notifyInvokeSuccess(observer);
            } else {
                NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
            }
        } catch (Exception ex) {
            NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
        }
    }
}
