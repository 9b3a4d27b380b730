/*
 * Adapts a MasterApi message callback to a FormLoader.LoadListener, passing success straight
 * through and a failure's error text on to onError.
 */
package com.bridania.master.form;

import com.bridania.master.api.MasterApi;

final class LoadListenerCallback implements MasterApi.MessageCallback {

    final FormLoader.LoadListener listener;

    LoadListenerCallback(FormLoader.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        listener.onSuccess();
    }

    @Override
    public final void onFailure(String error) {
        listener.onError(error);
    }
}
