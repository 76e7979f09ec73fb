/*
 * Stores one data value per topic and subscriber in a two-level map from topic to subscriber to
 * data. subscribe writes a pair, get reads it and unsubscribe removes it.
 */
package com.fenlenia.utils.websocket.pusher;

import android.util.ArrayMap;

public class Publisher<T, S> {
    private ArrayMap<T, ArrayMap<Subscriber, S>> array = new ArrayMap<>();

    public S get(T topic, Subscriber sub) {
        ArrayMap<Subscriber, S> subscribers = array.get(topic);
        if(subscribers != null)  {
            return subscribers.get(sub);
        }
        return null;
    }

    public void unsubscribe(T topic, Subscriber sub) {
        ArrayMap<Subscriber, S> subscribers = array.get(topic);
        if(subscribers != null)  {
            subscribers.remove(sub);
        }
    }

    /**
     * A second subscribe for the same topic and subscriber replaces its data. The inner map is
     * created on the topic's first subscribe.
     */
    public void subscribe(T topic, Subscriber sub, S data) {
        ArrayMap<Subscriber, S> subscribers = array.get(topic);
        if(subscribers != null)  {
            subscribers.put(sub, data);
        } else {
            ArrayMap<Subscriber, S> newSubs = new ArrayMap<>();
            newSubs.put(sub, data);
            array.put(topic, newSubs);
        }
    }
}
