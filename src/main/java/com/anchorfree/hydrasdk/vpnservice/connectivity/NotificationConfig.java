package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.graphics.Bitmap;

/**
 * What the app chooses for the VPN status notification: channel, icons, title, click action,
 * per-state texts, or that there is none. A null or empty value leaves the notifier's default.
 */
public class NotificationConfig {

    public final String channelId;
    public final int smallIconId;
    public final Bitmap icon;
    public final String title;
    public final String clickAction;
    public final boolean disabled;
    public final c_2 idleConfig;
    public final c_2 pausedConfig;
    public final c_2 connectedConfig;
    public final c_2 connectingConfig;

    public NotificationConfig(String channelId, int smallIconId, Bitmap icon, String title, String clickAction,
                              boolean disabled, c_2 idleConfig, c_2 pausedConfig, c_2 connectedConfig,
                              c_2 connectingConfig) {
        this.channelId = channelId;
        this.smallIconId = smallIconId;
        this.icon = icon;
        this.title = title;
        this.clickAction = clickAction;
        this.disabled = disabled;
        this.idleConfig = idleConfig;
        this.pausedConfig = pausedConfig;
        this.connectedConfig = connectedConfig;
        this.connectingConfig = connectingConfig;
    }

    public String getChannelID() {
        return channelId;
    }

    /**
     * The notification's small icon resource, 0 when unset.
     */
    public int smallIconId() {
        return smallIconId;
    }

    public Bitmap icon() {
        return icon;
    }

    public String title() {
        return title;
    }

    /**
     * The intent action the notification's click starts, instead of the launch intent.
     */
    public String getClickAction() {
        return clickAction;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public c_2 getIdleConfig() {
        return idleConfig;
    }

    public c_2 getPausedConfig() {
        return pausedConfig;
    }

    public c_2 getConnectedConfig() {
        return connectedConfig;
    }

    public c_2 getConnectingConfig() {
        return connectingConfig;
    }

    @Override
    public String toString() {
        return "NotificationConfig{channelId='" + channelId + "', smallIconId=" + smallIconId
                + ", title='" + title + "', clickAction='" + clickAction + "', disabled=" + disabled + "}";
    }

    /**
     * The title ({@code b}) and message ({@code c}) shown for one VPN state.
     */
    public static class c_2 {
        public final String b;
        public final String c;

        public c_2(String title, String message) {
            this.b = title;
            this.c = message;
        }
    }
}
