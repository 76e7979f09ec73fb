package com.fenlenia.utils.websocket.pusher;

import com.fenlenia.utils.websocket.pusher.channel.ChannelEvents;
import com.fenlenia.utils.websocket.pusher.channel.PusherChannel;
import com.fenlenia.utils.websocket.pusher.connection.PusherConnection;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wrapper around the Pusher client which handles channel subscriptions and the connection
 */
public class PusherWebsocket {
    /**
     * Here we store connectionEvent listeners
     */
    private PusherConnection pusherConnection;
    private Pusher pusher;
    /**
     * Map channels by events
     * List<Subscriber> -> listeners would be called each time events are received
     * Channel Event Listener -> allows us to bind/unbind from channels independently
     */
    public Publisher<String, ChannelEvents> channelEvents = new Publisher<>();

    //Names of the successfully subscribed channels, used by unsubscribeAll
    private List<String> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * Set by disconnect() and cleared by connect(). PusherConnection reads it to close a
     * connection that finishes opening after a disconnect was requested.
     */
    private Boolean shouldDisconnect = false;

    /**
     * Only creates the client. Nothing connects until connect() is called.
     */
    public PusherWebsocket(String apiKey, PusherAuthOptions pusherAuthOptions) {
        pusher = new Pusher(apiKey, createPusherOptions(pusherAuthOptions));
        pusherConnection = new PusherConnection(pusher, this);
    }

    /**
     * Once we would like to connect, we need to setup an endpoint of the service
     * @param pusherAuthOptions -> auth options
     */
    private PusherOptions createPusherOptions(PusherAuthOptions pusherAuthOptions) {
        PusherOptions options = new PusherOptions();
        options.setCluster(pusherAuthOptions.cluster);
        // Private and presence channels need this authorizer. Without an endpoint only public
        // channels can be used.
        if(pusherAuthOptions.authEndpoint != null) {
            options.setAuthorizer(createPusherOptionsAuthorizer(pusherAuthOptions));
        }
        return options;
    }

    /**
     * Handle private/presence-channel authentication via API endpoint
     *
     * @param pusherAuthOptions -> auth options
     */
    private HttpAuthorizer createPusherOptionsAuthorizer(PusherAuthOptions pusherAuthOptions) {
        HttpAuthorizer authorizer = new HttpAuthorizer(pusherAuthOptions.authEndpoint);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        // Without a jwt the auth request carries only the Accept header.
        if(pusherAuthOptions.jwt != null) {
            headers.put("Authorization", "Bearer " + pusherAuthOptions.jwt);
        }
        authorizer.setHeaders(headers);
        return authorizer;
    }

    /**
     * Call subscription each time subscriber binds channel with an event
     * @param channelName -> channel name
     * @param eventName -> event name
     * @param subscriber
     */
    public void subscribe(String channelName, String eventName, Subscriber subscriber) {
        // Reuses an existing channel subscription with the same name. Every call still binds one
        // more listener for the event.
        PusherChannel channel = subscribePusherChannel(channelName);
        channel.bind(channelName, eventName, subscriber);
    }

    /**
     * Based on the channel name we create various channels with events listener
     * @param channelName
     */
    private PusherChannel subscribePusherChannel(String channelName) {
        Channel channel;
        // The name prefix picks the channel kind. PusherChannel.bind uses the same prefixes, so
        // the listener type matches the channel type.
        if(channelName.startsWith("private-")) {
            //private channel event bind
            if(pusher.getPrivateChannel(channelName) != null) {
                return new PusherChannel(pusher, pusher.getPrivateChannel(channelName), this);
            }
            channel = subscribePrivateChannel(channelName);
        }
        else if(channelName.startsWith("presence-")) {
            //presence channel event bind
            if(pusher.getPresenceChannel(channelName) != null) {
                return new PusherChannel(pusher,pusher.getPresenceChannel(channelName), this);
            }
            channel = subscribePresenceChannel(channelName);
        } else {
            //public chat event bind
            if(pusher.getChannel(channelName) != null) {
                return new PusherChannel(pusher,pusher.getChannel(channelName), this);
            }
            channel = subscribeChannel(channelName);
        }
        return new PusherChannel(pusher, channel, this);
    }


    /**
     * Subscribe to private channel
     */
    private PrivateChannel subscribePrivateChannel(String channelName) {
        // Names are added only when the server confirms the subscription. A channel whose
        // authentication fails never reaches unsubscribeAll.
        //Once subscription succesed we would need subscription name, so we could unbind/disconnect
        return pusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                System.out.println(String.format("Authorization failure due to [%s], exception was [%s]", message, e));
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                System.out.println(String.format("Subscription to channel [%s] succeeded", channelName));
                subscriptions.add(channelName);
            }

            // Left empty because events reach subscribers through the listeners that PusherChannel
            // binds per event.
            @Override
            public void onEvent(PusherEvent event) {

            }
        });
    }

    /**
     * Subscribe to presence channel
     */
    private PresenceChannel subscribePresenceChannel(String channelName) {
        return pusher.subscribePresence(channelName, new PresenceChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                System.out.println(String.format("Authorization failure due to [%s], exception was [%s]", message, e));
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                System.out.println(String.format("Subscription to channel [%s] succeeded", channelName));
                subscriptions.add(channelName);
            }

            @Override
            public void onEvent(PusherEvent event) {

            }

            @Override
            public void onUsersInformationReceived(String channelName, Set<User> users) {
                // The initial member list is passed through userSubscribed, so it is logged the
                // same way as later joins.
                for(User user : users){
                    userSubscribed(channelName, user);
                }
            }

            @Override
            public void userSubscribed(String channelName, User user) {
                System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
            }

            @Override
            public void userUnsubscribed(String channelName, User user) {
                System.out.println(String.format("A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
            }
        });
    }

    //Regular subscription

    /**
     * Subscribe to a public channel
     * @param channelName -> pusher channel name
     */
    private Channel subscribeChannel(String channelName) {
        //Once subscription succesed we would need subscription name, so we could unbind/disconnect
        return pusher.subscribe(channelName, new ChannelEventListener() {
            @Override
            public void onEvent(PusherEvent event) {

            }

            @Override
            public void onSubscriptionSucceeded(String channel) {
                System.out.println("Subscribed to channel: " + channel);
                subscriptions.add(channel);
            }
        });
    }

    /**
     * The flag is cleared first so an earlier disconnect() does not close this new connection when
     * it reports CONNECTED.
     */
    public void connect() {
        shouldDisconnect = false;
        pusher.connect(pusherConnection.setupConnectionEventListener());
    }

    public void disconnect() {
        // Set before disconnecting so that a CONNECTED transition still in flight triggers another
        // disconnect.
        shouldDisconnect = true;
        pusher.disconnect();
    }

    /**
     * The list is left as is, so the names remain after this call. Only channels that reported
     * success are included.
     */
    public void unsubscribeAll() {
        subscriptions.forEach(subscription -> {
            pusher.unsubscribe(subscription);
        });
    }

    /**
     * Neither the subscriptions list nor the stored channelEvents records are touched here.
     */
    public void unsubscribe(String channelName) {
        pusher.unsubscribe(channelName);
    }

    public PusherConnection connection() {
        return pusherConnection;
    }

    /**
     * True from disconnect() until the next connect().
     */
    public Boolean shouldBeDisconnected() {
        return shouldDisconnect;
    }
}
