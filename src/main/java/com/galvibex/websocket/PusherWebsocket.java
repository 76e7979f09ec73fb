/*
 * Owns one Pusher client and is the entry point for subscribing to channel events and controlling
 * the connection. subscribe reuses a channel the client already holds or subscribes to it by name,
 * then passes a PusherChannel wrapper the binding work, which is recorded in the public
 * channelEvents registry. Channel names that subscribed successfully are collected for
 * unsubscribeAll, and a shouldDisconnect flag set by disconnect and cleared by connect lets
 * PusherConnection end a connection that completes after a disconnect was requested.
 */
package com.galvibex.websocket;

import android.util.Log;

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

public class PusherWebsocket {
  /**
   * Shared by every PusherChannel wrapper made here, which reaches it through its reference back
   * to this object; keys are channel:event topics.
   */
  public Publisher<String, ChannelEvents> channelEvents = new Publisher<String, ChannelEvents>();
  private Pusher pusher;
  private PusherConnection pusherConnection;

  /**
   * Appended from Pusher subscription callbacks and never trimmed; the copy-on-write list lets
   * unsubscribeAll iterate a snapshot while appends happen.
   */
  private List<String> subscriptions = new CopyOnWriteArrayList<String>();
  private Boolean shouldDisconnect = false;

  public PusherWebsocket(String apiKey, PusherAuthOptions pusherAuthOptions) {
    Log.d("incoming-call", "create PusherWebsocket");

    // The client is created but not connected; channel events arrive only after connect.
    this.pusher = new Pusher(apiKey, createPusherOptions(pusherAuthOptions));
    this.pusherConnection = new PusherConnection(this.pusher, this);
  }

  private PusherOptions createPusherOptions(PusherAuthOptions pusherAuthOptions) {
    PusherOptions options = new PusherOptions();

    options.setCluster(pusherAuthOptions.cluster);

    // Without an auth endpoint no authorizer is configured for private or presence channels.
    if (pusherAuthOptions.authEndpoint != null) {
      options.setAuthorizer(createPusherOptionsAuthorizer(pusherAuthOptions));
    }

    return options;
  }

  private HttpAuthorizer createPusherOptionsAuthorizer(PusherAuthOptions pusherAuthOptions) {
    HttpAuthorizer authorizer = new HttpAuthorizer(pusherAuthOptions.authEndpoint);
    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("Accept", "application/json");

    if (pusherAuthOptions.jwt != null) {
      // Every authorization request carries Accept: application/json and, when a jwt is given, a
      // bearer Authorization header.
      headers.put("Authorization", "Bearer " + pusherAuthOptions.jwt);
    }

    authorizer.setHeaders(headers);

    return authorizer;
  }

  public void subscribe(String channelName, String event, Subscriber subscriber) {
    PusherChannel pusherChannel = this.subscribePusherChannel(channelName);

    pusherChannel.bind(channelName, event, subscriber);
  }

  private PusherChannel subscribePusherChannel(String channelName) {
    Channel channel;

    if (channelName.startsWith("private-")) {
      // A channel the client already holds is wrapped again rather than resubscribed, so a second
      // subscribe to the same name only adds or replaces an event binding.
      if (this.pusher.getPrivateChannel(channelName) != null) {
        return new PusherChannel(this.pusher, this.pusher.getPrivateChannel(channelName), this);
      }

      channel = this.subscribePrivateChannel(channelName);
    } else if (channelName.startsWith("presence-")) {
      if (this.pusher.getPresenceChannel(channelName) != null) {
        return new PusherChannel(this.pusher, this.pusher.getPresenceChannel(channelName), this);
      }

      channel = this.subscribePresenceChannel(channelName);
    } else {
      if (this.pusher.getChannel(channelName) != null) {
        return new PusherChannel(this.pusher, this.pusher.getChannel(channelName), this);
      }

      channel = this.subscribeChannel(channelName);
    }

    // A newly subscribed channel is returned at once, before the server confirms the subscription.
    return new PusherChannel(this.pusher, channel, this);
  }

  private PrivateChannel subscribePrivateChannel(String channelName) {
    // Names are appended only on success, so unsubscribeAll never touches channels still pending
    // or rejected.
    return this.pusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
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
    });
  }

  private PresenceChannel subscribePresenceChannel(String channelName) {
    return this.pusher.subscribePresence(channelName, new PresenceChannelEventListener() {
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
      public void onUsersInformationReceived(String channelName, Set<User> users) {
        for (User user : users) {
          // Each user in the initial member list is logged as if it had just joined.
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

      @Override
      public void onEvent(PusherEvent event) {
      }
    });
  }

  private Channel subscribeChannel(String channelName) {
    // This subscribe-time listener ignores events; subscribers receive them through the listeners
    // PusherChannel binds.
    return this.pusher.subscribe(channelName, new ChannelEventListener() {
      @Override
      public void onSubscriptionSucceeded(String channelName) {
        System.out.println("Subscribed to channel: " + channelName);

        subscriptions.add(channelName);
      }

      @Override
      public void onEvent(PusherEvent event) {}
    });
  }

  public PusherConnection connection() {
    return this.pusherConnection;
  }

  public void connect() {
    // Clearing the flag first means a connection completing after this call is kept rather than
    // ended by PusherConnection.
    this.shouldDisconnect = false;
    this.pusher.connect(this.pusherConnection.setupConnectionEventListener());
  }

  public void disconnect() {
    // The flag stays set, so if the client reaches CONNECTED later the connection listener
    // disconnects again.
    this.shouldDisconnect = true;
    this.pusher.disconnect();
  }

  public void unsubscribeAll() {
    // Unsubscribes every name that ever succeeded; the list is not cleared, so a second call
    // repeats the same names.
    this.subscriptions.forEach(channelName -> this.pusher.unsubscribe(channelName));
  }

  public void unsubscribe(String channelName) {
    // Leaves the name in the subscriptions list and the channel's channelEvents records in place.
    this.pusher.unsubscribe(channelName);
  }

  /**
   * Read by PusherConnection on each transition into CONNECTED.
   */
  public Boolean shouldBeDisconnected() {
    return this.shouldDisconnect;
  }
}
