/*
 * Record of one listener bound on a Pusher channel, kept in PusherWebsocket's registry so
 * PusherChannel.unbind can hand the same listener instance back to Channel.unbind.
 */
package com.galvibex.websocket;

import com.pusher.client.channel.ChannelEventListener;

class ChannelEvents {
  public String channelName;
  public String event;
  public ChannelEventListener listener;

  public ChannelEvents(String channelName, String event, ChannelEventListener listener) {
    this.channelName = channelName;
    this.event = event;
    this.listener = listener;
  }
}
