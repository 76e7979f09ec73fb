/*
 * Cluster, optional auth endpoint and optional bearer token, read by PusherWebsocket when it
 * builds its Pusher options.
 */
package com.galvibex.websocket;

public class PusherAuthOptions {
  String authEndpoint;
  String cluster;
  String jwt;

  public PusherAuthOptions(String authEndpoint, String cluster, String jwt) {
    this.authEndpoint = authEndpoint;
    this.cluster = cluster;
    this.jwt = jwt;
  }
}
