/*
 * Wraps one Pusher channel and binds subscribers to its events, recording each listener in the
 * owning PusherWebsocket's channelEvents registry under a channel:event topic. bind picks a
 * listener type from the name prefix, removes any earlier listener for the same subscriber and
 * topic, then binds the new one and records it; unbind undoes both steps. A new wrapper is made
 * for every subscribe call, so the registry on the websocket is the only state wrappers share.
 */
package com.galvibex.websocket;

import android.util.Log;

import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;

import java.util.Set;

class PusherChannel {
  private Pusher pusher;
  private Channel channel;
  private PusherWebsocket ref;

  public PusherChannel(Pusher pusher, Channel channel, PusherWebsocket websocket) {
    this.pusher = pusher;
    this.channel = channel;
    this.ref = websocket;
  }

  public void bind(String channelName, String eventName, Subscriber subscriber) {
    ChannelEventListener listener;

    // PusherWebsocket passes the same name it used to look up or subscribe this channel, so the
    // prefix matches the wrapped channel's type.
    if (channelName.startsWith("private-")) {
      listener = bindPrivateChannelEvent(subscriber);
    } else if (channelName.startsWith("presence-")) {
      listener = bindPresenceChannelEvent(subscriber);
    } else {
      listener = bindChannelEvent(subscriber);
    }

    Log.d("incoming-call", "ChannelEvents bindeventName: " + eventName);

    // The registry key is the channel and event name. Binding the same event for the same
    // subscriber on this channel again replaces the earlier listener.
    this.unbind(eventName, subscriber);
    this.channel.bind(eventName, listener);

    // The record keeps the exact listener instance, since Channel.unbind needs that instance to
    // remove it.
    ChannelEvents channelEvents = new ChannelEvents(channel.getName(), eventName, listener);
    this.ref.channelEvents.subscribe(this.topic(eventName), subscriber, channelEvents);
  }

  /**
   * Each listener forwards only onEvent to the subscriber; authentication and subscription
   * callbacks are left empty here, while the listener given at subscribe time in PusherWebsocket
   * logs them and records successful names.
   */
  private PrivateChannelEventListener bindPrivateChannelEvent(Subscriber subscriber) {
    return new PrivateChannelEventListener() {
      @Override
      public void onAuthenticationFailure(String message, Exception e) {
      }

      @Override
      public void onSubscriptionSucceeded(String channelName) {
      }

      @Override
      public void onEvent(PusherEvent event) {
        subscriber.receivedMessage(event);
      }
    };
  }

  /**
   * Presence membership callbacks are dropped too, so subscribers see channel events but not joins
   * or leaves.
   */
  private PresenceChannelEventListener bindPresenceChannelEvent(Subscriber subscriber) {
    return new PresenceChannelEventListener() {
      @Override
      public void userSubscribed(String channelName, User user) {
      }

      @Override
      public void userUnsubscribed(String channelName, User user) {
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
      public void onEvent(PusherEvent event) {
        subscriber.receivedMessage(event);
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
   * The channelEvents key of an event on this wrapper's channel.
   */
  private String topic(String eventName) {
    // For channel private-room and event call the topic is private-room:call.
    return this.channel.getName() + ":" + eventName;
  }

  /**
   * Does nothing when no listener is recorded for this wrapper's channel, event and subscriber.
   */
  public void unbind(String eventName, Subscriber subscriber) {
    ChannelEvents channelEvents = this.ref.channelEvents.get(this.topic(eventName), subscriber);

    if (channelEvents != null) {
      // Removing the listener from both the channel and the registry keeps them in step, so a
      // later bind on the same topic finds nothing left to replace.
      this.channel.unbind(eventName, channelEvents.listener);
      this.ref.channelEvents.unsubscribe(this.topic(eventName), subscriber);
    }
  }
}
