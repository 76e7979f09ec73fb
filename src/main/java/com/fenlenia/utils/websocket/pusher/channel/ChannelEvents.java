package com.fenlenia.utils.websocket.pusher.channel;

import com.pusher.client.channel.ChannelEventListener;

/**
 * In order to unbind events, we need to store all channels with their
 * relevant listeners
 */
public class ChannelEvents {
    /**
     * The exact listener instance is kept because channel.unbind needs the same object that was
     * bound.
     */
    public String channelName;
    public String event;
    public ChannelEventListener listener;

    public ChannelEvents(String channelName, String event, ChannelEventListener listener) {
        this.channelName = channelName;
        this.event = event;
        this.listener = listener;
    }
}
