/*
 * Holds the auth endpoint, cluster and token that PusherWebsocket reads when it configures its
 * client.
 */
package com.fenlenia.utils.websocket.pusher;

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
