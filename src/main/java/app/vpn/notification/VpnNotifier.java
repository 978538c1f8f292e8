/*
 * Keeps the VPN's ongoing notification in step with the session state. Session callbacks and
 * updateNotification normalise the incoming state and use the NotificationConfig and per-state
 * texts to decide whether anything should be shown. They then either post notification id 1
 * through buildNotification or cancel it. Title, body, icons and the tap intent come from the
 * config when it supplies them, and otherwise fall back to the app label, string resources and the
 * app icon. A connection-lost flag is kept in LocalStorage and written by markConnectionLost.
 */
package app.vpn.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

import app.base.util.AppInfo;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;
import app.hydra.core.storage.LocalStorage;
import app.hydra.core.utils.ConnectivityUtils;
import app.vpn.logging.Logger;

public class VpnNotifier implements SessionListener {

    public final Context context;
    public final NotificationManager notificationManager;
    public final Logger logger = new Logger(VpnNotifier.class.getSimpleName());
    /**
     * May be null; every reader checks for that and falls back to the app label, the
     * "miscellaneous" channel, the ic_vpn drawable or the app icon.
     */
    public NotificationConfig config;
    public LocalStorage prefs;

    public VpnNotifier(Context context, NotificationConfig config) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.config = config;
        logger.debug("Create notification manager with " + config);
        // the channel buildNotification posts to
        notificationManager.createNotificationChannel(new NotificationChannel(
                config != null ? config.getChannelID() : "miscellaneous", AppInfo.getLabel(context),
                NotificationManager.IMPORTANCE_LOW));
        prefs = LocalStorage.getInstance(context);
        // A stored 1 from an earlier markConnectionLost call makes the constructor run it again,
        // which logs the message and writes the same 1 back; any other value, including the 0
        // default, does nothing.
        if (prefs.getLong("hydra_pref_connection_lost", 0L) == 1L) {
            markConnectionLost();
        }
    }

    @Override
    public void onSessionStarted(final VpnState state) {
        // Every started-session state goes straight through updateNotification, including its
        // offline check and state normalisation.
        updateNotification(state);
    }

    @Override
    public void onSessionFailed(HydraException error) {
        // Only a VpnException whose code is 181 sets the connection-lost flag; every other error
        // leaves both the notification and storage unchanged.
        if (error instanceof VpnException) {
            if (((VpnException) error).code == 181) {
                markConnectionLost();
            }
        }
    }

    /**
     * Static, but it reads the manager's config, context and text helpers, so it must be given a
     * constructed VpnNotifier.
     */
    public static Notification buildNotification(VpnNotifier manager, VpnState state) {
        Notification.Builder builder;

        // From Android O a channel id is required; it matches the one the constructor registers,
        // with the same null-config fallback. Older releases use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String channelId = manager.config != null
                    ? manager.config.getChannelID()
                    : "miscellaneous";
            //noinspection ConstantConditions
            builder = new Notification.Builder(manager.context, channelId);
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(manager.context);
        }

        CharSequence title = manager.getTitleText(state);
        CharSequence contentText = manager.getContentText(state);

        // A null config or a zero smallIconId counts as unset, and the drawable named ic_vpn is
        // then looked up in the app's own package instead.
        final int iconId = (manager.config == null || manager.config.smallIconId() == 0)
                ? manager.context.getResources().getIdentifier("ic_vpn", "drawable", manager.context.getPackageName())
                : manager.config.smallIconId();

        builder
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(contentText);

        /*
         * click action, or the app's launch intent
         */
        PendingIntent contentIntent = null;
        try {
            Intent intent;
            // A non-empty click action from the config becomes the intent action. Otherwise the
            // app's launch intent is used, and that can be null, which leaves contentIntent null.
            if (manager.config != null && !TextUtils.isEmpty(manager.config.getClickAction())) {
                intent = new Intent(manager.config.getClickAction());
            } else {
                intent = manager.context.getPackageManager()
                        .getLaunchIntentForPackage(manager.context.getApplicationContext().getPackageName());
            }
            if (intent != null) {
                // The flags bring an existing activity to the top instead of stacking a new one,
                // and the extra lets the opened activity see that the tap came from this
                // notification.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sdk:extra_from_notification", true);
                // With request code 0 and FLAG_UPDATE_CURRENT, every rebuild updates the extras of
                // the same PendingIntent rather than creating a separate one.
                contentIntent = PendingIntent.getActivity(manager.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            // A failure here is only logged, and the notification is still built without a tap
            // action.
            manager.logger.error(e);
        }
        builder.setContentIntent(contentIntent);

        /*
         * icon
         */
        builder
                .setLargeIcon(drawableToBitmap(manager.context, manager.config))
                .setOnlyAlertOnce(true)
                .setOngoing(true);

        // BigTextStyle repeats the content text so a long message can expand past one line.
        builder.setStyle(new Notification.BigTextStyle()
                .bigText(contentText));

        return builder.build();
    }

    /**
     * Prefers the bitmap supplied by the config; otherwise it loads the app icon, reuses its
     * bitmap when it is a BitmapDrawable, and in any other case draws it into a new ARGB_8888
     * bitmap.
     */
    private static Bitmap drawableToBitmap(Context context, NotificationConfig config) {
        Bitmap result = null;
        Drawable drawable = null;
        if (config != null && config.icon() != null) {
            result = config.icon();
        } else {
            try {
                // If the package is not found, drawable stays null, the method returns null and
                // the notification gets no large icon.
                drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    // A BitmapDrawable with a null bitmap falls through to the drawing path below.
                    if (bitmapDrawable.getBitmap() != null) {
                        result = bitmapDrawable.getBitmap();
                    }
                }
                if (result == null) {
                    int width = drawable.getIntrinsicWidth();

                    int height = drawable.getIntrinsicHeight();
                    // Drawables without an intrinsic size report -1 (a ColorDrawable, for
                    // example). Falling back to 1x1 keeps createBitmap from being given a zero or
                    // negative size.
                    if (width <= 0 || height <= 0) {
                        width = 1;
                        height = 1;
                    }
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    // The bounds are set to the whole canvas so the drawable fills the bitmap
                    // rather than drawing at its default bounds.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        }
        return result;
    }

    /**
     * Normalises the state, runs the show-or-cancel decision at once, and for IDLE also asks the
     * SDK whether the session is paused; the SDK's answer comes back through the same listener.
     */
    public void updateNotification(final VpnState state) {
        // While offline it returns before anything changes, so a notification that is already
        // shown stays as it is.
        if (!ConnectivityUtils.isOnline(context)) {
            return;
        }
        logger.debugFormat("manageNotification: state %s", state.toString());
        ResultListener onResultListener = new ResultListener() {
            @Override
            public void onResult(Object result) {
                VpnState state = (VpnState) result;
                boolean shouldShowMessage = false;
                // A notification is shown only when the config is present and not disabled and
                // both the title and text are non-empty. For example, IDLE with no idle message
                // gives null content text, so id 1 is cancelled.
                if (config != null && !config.isDisabled()) {
                    CharSequence title = getTitleText(state);
                    CharSequence contentText = getContentText(state);
                    shouldShowMessage = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(contentText);
                }

                if (!shouldShowMessage) {
                    notificationManager.cancel(1);
                } else {
                    // Each listed state builds a notification and posts it under id 1, replacing
                    // the previous one; any state not listed leaves the current notification
                    // untouched.
                    switch (state) {
                        case PAUSED:
                            Logger.printer.info(logger.tag, "manageNotification: pause notification");
                            Notification notification = buildNotification(VpnNotifier.this, state);
                            try {
                                // Failures to post are caught and logged, so the listener never
                                // throws back into the SDK callback or into updateNotification.
                                notificationManager.notify(1, notification);
                            } catch (Throwable t) {
                                logger.error(t);
                            }
                            break;
                        case CONNECTED:

                            Logger.printer.info(logger.tag, "manageNotification: post notification");
                            notification = buildNotification(VpnNotifier.this, state);
                            try {
                                notificationManager.notify(1, notification);
                            } catch (Throwable t) {
                                logger.error(t);
                            }
                            break;
                        case IDLE:
                            Logger.printer.info(logger.tag, "manageNotification: cancel notification");
                            notification = buildNotification(VpnNotifier.this, state);
                            try {
                                notificationManager.notify(1, notification);
                            } catch (Throwable t) {
                                logger.error(t);
                            }
                            break;
                        case CONNECTING_VPN:
                            Logger.printer.info(logger.tag, "manageNotification: cancel notification");
                            notification = buildNotification(VpnNotifier.this, state);
                            try {
                                notificationManager.notify(1, notification);
                            } catch (Throwable t) {
                                logger.error(t);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(HydraException exception) {

            }
        };

        final VpnState realState;

        // The three connecting phases collapse to CONNECTING_VPN, so they share one message
        // config; every other state passes through unchanged.
        if (state.equals(VpnState.CONNECTING_PERMISSIONS)
                || state.equals(VpnState.CONNECTING_CREDENTIALS)
                || state.equals(VpnState.CONNECTING_VPN)) {
            realState = VpnState.CONNECTING_VPN;
        } else if (state.equals(VpnState.CONNECTED)) {
            realState = VpnState.CONNECTED;
        } else {
            realState = state;
        }

        if (realState == VpnState.IDLE) {
            // asks the SDK whether the session is paused, then updates again
            PausedStateCallback pausedCallback = new PausedStateCallback(this, onResultListener);
            // The SDK's initialisation check runs before its task runner is used. The request is
            // only queued here, and its result arrives later through PausedStateCallback.
            HydraSdk.checkInit();
            HydraSdk.taskRunner.getState(new app.hydra.core.PausedStateCallback(pausedCallback));
        }

        // Runs synchronously for every state, so for IDLE an IDLE notification can be posted first
        // and then replaced once the SDK reports PAUSED.
        onResultListener.onResult(realState);
    }


    /**
     * With no config the body is the app label. With a config, a non-empty state message wins;
     * otherwise PAUSED and CONNECTED fall back to the default string resources, and other states
     * return null.
     */
    public CharSequence getContentText(VpnState state) {

        if (config != null) {
            NotificationConfig.StateMessage messageConfig = getMessageConfig(state);
            if (messageConfig != null && !TextUtils.isEmpty(messageConfig.message)) {
                return messageConfig.message;
            }
        } else {
            return AppInfo.getLabel(context);
        }

        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        CharSequence contentText = null;
        final int resId;
        // Only PAUSED and CONNECTED have default strings, so, for example, CONNECTING_VPN without
        // a configured message yields null and the notification is cancelled.
        switch (state) {
            case PAUSED:
                resId = resources.getIdentifier("default_notification_paused_message", "string", packageName);
                contentText = context.getString(resId);
                break;
            case CONNECTED:
                resId = resources.getIdentifier("default_notification_connected_message", "string", packageName);
                contentText = context.getString(resId);
                break;
            default:
        }
        return contentText;
    }

    /**
     * The title is chosen in order: the state message title if non-empty, then config.title() if
     * non-null, then the app label. The last is also the result when the config is null.
     */
    public CharSequence getTitleText(VpnState state) {
        if (config != null) {
            NotificationConfig.StateMessage messageConfig = getMessageConfig(state);
            if (messageConfig != null && !TextUtils.isEmpty(messageConfig.title)) {
                return messageConfig.title;
            }

            String title = config.title();
            if (title != null) {
                return title;
            }
        }
        return AppInfo.getLabel(context);
    }

    /**
     * Stores 1 under hydra_pref_connection_lost, the value the constructor checks on the next
     * start.
     */
    public void markConnectionLost() {
        Logger.printer.info(logger.tag, "Connection lost, wait for connection to restart");
        // Values are gathered in the editor's map and only reach storage when commit runs.
        LocalStorage.Editor editor = new LocalStorage.Editor(prefs);
        editor.values.put("hydra_pref_connection_lost", 1L);
        editor.commit();
    }

    /**
     * Maps the four states that have their own message configs; any other state, or a null config,
     * gives null, and the callers then use their fallbacks.
     */
    public NotificationConfig.StateMessage getMessageConfig(VpnState state) {
        if (this.config == null) {
            return null;
        }

        switch (state) {
            case IDLE:
                return config.getIdleConfig();
            case PAUSED:
                return config.getPausedConfig();
            case CONNECTED:
                return config.getConnectedConfig();
            case CONNECTING_VPN:
                return config.getConnectingConfig();
        }
        return null;
    }
}
