/*
 * Callback that, for a 200 reply, parses the body as a JSON array and lets
 * NetworkHelper.parsePayments fill the caller's list before reporting success; other statuses go
 * to handleInvokeResponse, transport errors become NETWORK_ERROR and malformed JSON or any other
 * exception becomes UNKNOWN.
 */
package com.norbetra.antiradar.profile;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

class PaymentsCallback implements Callback {
    final OauthInstance owner;
    final AuthService.OnInvokeObserver observer;

    final List payments;

    PaymentsCallback(OauthInstance owner, AuthService.OnInvokeObserver observer, List payments) {
        this.owner = owner;
        this.observer = observer;
        this.payments = payments;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            if (response.code() == 200) {
                // The list is filled before notifyInvokeSuccess, so an observer reading it on
                // success sees the parsed entries; a body that is not a JSON array throws in the
                // JSONArray constructor and skips both calls.
                NetworkHelper.parsePayments(payments, new JSONArray(response.body().string()));
                NetworkHelper.notifyInvokeSuccess(observer);
            } else {
                NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
            }
        } catch (Exception ex) {
            NetworkHelper.notifyInvokeFailure(observer, AuthService.AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
        }
    }
}
