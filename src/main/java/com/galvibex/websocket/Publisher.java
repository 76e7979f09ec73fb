/*
 * Two-level registry from a key to a map of subscriber to value. subscribe creates the inner map
 * on first use and replaces any value the same subscriber already had under that key. get returns
 * null when either the key or the subscriber is absent, and unsubscribe does nothing in that case.
 * Inner maps that become empty stay in the outer map.
 */
package com.galvibex.websocket;

import android.util.ArrayMap;

public class Publisher<T, S> {
  private ArrayMap<T, ArrayMap<Subscriber, S>> array = new ArrayMap<T, ArrayMap<Subscriber, S>>();
  public S get(T eventName, Subscriber subscriber) {
    ArrayMap<Subscriber, S> subscribers = array.get(eventName);
    S returningValue = null;

    if (subscribers != null) {
      returningValue = subscribers.get(subscriber);
    }

    return returningValue;
  }

  public void unsubscribe(T eventName, Subscriber subscriber) {
    ArrayMap<Subscriber, S> subscribers = array.get(eventName);

    if (subscribers != null) {
      subscribers.remove(subscriber);
    }
  }

  public void subscribe(T eventName, Subscriber subscriber, S callback) {
    ArrayMap<Subscriber, S> subscribers = array.get(eventName);

    if (subscribers != null) {
      subscribers.put(subscriber, callback);
    } else {
      ArrayMap<Subscriber, S> newSubscribers = new ArrayMap<Subscriber, S>();
      newSubscribers.put(subscriber, callback);

      array.put(eventName, newSubscribers);
    }
  }


}
