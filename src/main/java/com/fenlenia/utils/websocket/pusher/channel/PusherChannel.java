package com.fenlenia.utils.websocket.pusher.channel;

import android.util.Log;

import com.fenlenia.utils.websocket.pusher.PusherWebsocket;
import com.fenlenia.utils.websocket.pusher.Subscriber;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;

import java.util.Set;

/**
 * Class which helps subscribe to channel event
 */
public class PusherChannel {
    /**
     * Wrappers are created on every subscribe, so bindings must not live here. They are recorded
     * in ref.channelEvents, which lets any wrapper for the channel unbind them.
     */
    private Pusher pusher;
    final private String LOG_TAG = "Pusher-Channel";
    private Channel channel;
    private PusherWebsocket ref;

    public PusherChannel(Pusher pusher, Channel channel, PusherWebsocket ref) {
        this.pusher = pusher;
        this.channel = channel;
        this.ref = ref;
    }

    /**
     * Binds subscriber to the channel event. Creates map of channel names with attached listeners for relevant subscribers
     * We need that when we unbind, we would have a listener stored
     * @param channelName -> channel name
     * @param eventName
     * @param subscriber -> event subscriber
     */
    public void bind(String channelName, String eventName, Subscriber subscriber) {
        ChannelEventListener channelEventListener;
        // Uses the same prefix rule as PusherWebsocket.subscribePusherChannel, so the listener
        // type matches the kind of channel.
        if(channelName.startsWith("private-")) {
            channelEventListener =  bindPrivateChannelEvent(subscriber);
        }
        else if(channelName.startsWith("presence-")) {
            channelEventListener = bindPresenceChannelEvent(subscriber);
        } else {
            channelEventListener =  bindChannelEvent(subscriber);
        }

        Log.d(LOG_TAG, "ChannelEvents bindeventName: " + eventName);
        // Recorded per channel, event name and subscriber. Binding the same event for the same
        // subscriber on this channel again replaces the earlier listener.
        unbind(eventName, subscriber);
        channel.bind(eventName, channelEventListener);
        ref.channelEvents.subscribe(topic(eventName), subscriber, new ChannelEvents(channel.getName(), eventName, channelEventListener));
    }

    /**
     * @param subscriber -> event subscriber
     */
    private PrivateChannelEventListener bindPrivateChannelEvent(Subscriber subscriber) {
        // Only onEvent forwards to the subscriber. PusherWebsocket's subscription listeners handle
        // authentication and subscription results.
        return new PrivateChannelEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                subscriber.receivedMessage(event);
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {

            }
        };
    }

    private PresenceChannelEventListener bindPresenceChannelEvent(Subscriber subscriber) {
        return new PresenceChannelEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                subscriber.receivedMessage(event);
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {

            }

            @Override
            public void onUsersInformationReceived(String channelName, Set<User> users) {

            }

            @Override
            public void userSubscribed(String channelName, User user) {

            }

            @Override
            public void userUnsubscribed(String channelName, User user) {

            }
        };
    }

    private ChannelEventListener bindChannelEvent(Subscriber subscriber) {
        return new ChannelEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                subscriber.receivedMessage(event);
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {

            }
        };
    }

    /**
     * The channelEvents topic of an event on this wrapper's channel.
     */
    private String topic(String eventName) {
        return channel.getName() + ":" + eventName;
    }

    /**
     * Unbind the subscriber's listener from the channel event
     * @param eventName -> event name
     */
    public void unbind(String eventName, Subscriber subscriber) {
        // Does nothing when no record exists for this wrapper's channel, event and subscriber.
        ChannelEvents channelEvents = ref.channelEvents.get(topic(eventName), subscriber);
        if(channelEvents != null) {
            channel.unbind(eventName, channelEvents.listener);
            ref.channelEvents.unsubscribe(topic(eventName),subscriber);
        }
    }
}
