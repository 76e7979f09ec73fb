package com.fenlenia.utils.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.features.consultation.callnotification.websocket.CallNotificationWebsocketService;
import com.fenlenia.features.consultation.callnotification.websocket.CallNotificationWebsocketServiceOptions;

/**
 * Class which receives the call notification sent by Firebase messaging service
 */
public class FirebaseMessageReceiver extends BroadcastReceiver {

    /**
     * Starts the call notification websocket when the received message is a call notification
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        startWebsocketService(extras);
    }

    private boolean isCallNotification(Bundle bundle) {
        return bundle.containsKey("callNotification");
    }

    /**
     * Handle receiving the message
     * @param bundle
     */
    private void startWebsocketService(Bundle bundle) {
        // Only extras that carry a "callNotification" key start the websocket. The key's value is
        // never read.
        if(isCallNotification(bundle)) {
            // Every call notification goes through the same shared service instance.
            CallNotificationWebsocketService  service = CallNotificationWebsocketService.getSharedInstance();
            service.setupWebsocket(new CallNotificationWebsocketServiceOptions(bundle, 30));
        }
    }
}
