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
    /**
     * True means no notification at all, whatever the other fields hold.
     */
    public final boolean disabled;
    public final StateMessage idleConfig;
    public final StateMessage pausedConfig;
    public final StateMessage connectedConfig;
    public final StateMessage connectingConfig;

    /**
     * Values are stored as given, with no checks. A null or 0 passes through and means the
     * notifier's default.
     */
    public NotificationConfig(String channelId, int smallIconId, Bitmap icon, String title, String clickAction,
                              boolean disabled, StateMessage idleConfig, StateMessage pausedConfig, StateMessage connectedConfig,
                              StateMessage connectingConfig) {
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

    /**
     * Null or empty leaves the notifier's default channel.
     */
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

    public StateMessage getIdleConfig() {
        return idleConfig;
    }

    public StateMessage getPausedConfig() {
        return pausedConfig;
    }

    public StateMessage getConnectedConfig() {
        return connectedConfig;
    }

    public StateMessage getConnectingConfig() {
        return connectingConfig;
    }

    @Override
    public String toString() {
        // The icon and the per-state messages are left out. StateMessage has no toString of its
        // own, so it would print only its identity.
        return "NotificationConfig{channelId='" + channelId + "', smallIconId=" + smallIconId
                + ", title='" + title + "', clickAction='" + clickAction + "', disabled=" + disabled + "}";
    }

    /**
     * The title and message shown for one VPN state.
     */
    public static class StateMessage {
        /**
         * Either may be null, which leaves the notifier's default text for that state.
         */
        public final String title;
        public final String message;

        public StateMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
