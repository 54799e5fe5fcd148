/*
 * Shows a loaded image in one view of a RemoteViews, which the app cannot draw itself but hands to
 * a host. When the load succeeds, complete writes the bitmap into the view. When it fails, error
 * writes the error resource there, if there is one. Each change then calls update, so the host
 * gets the changed views: NotificationAction re-posts its notification and AppWidgetAction updates
 * its widgets. The target is a RemoteViewsTarget, so actions on the same view of the same
 * RemoteViews have equal targets.
 */
package com.squareup.picasso;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Shows an image in one view of a RemoteViews. Every change is followed by update(), which each
 * subclass uses to push the views to their host.
 */
abstract class RemoteViewsAction extends Action {
    /**
     * Null until getOrCreateTarget first runs.
     */
    private RemoteViewsTarget target;
    final RemoteViews remoteViews;
    final int viewId;

    @Override
    Object getTarget() {
        return getOrCreateTarget();
    }

    RemoteViewsAction(Picasso picasso, Request data, RemoteViews remoteViews, int viewId, int errorResId, int memoryPolicy, int networkPolicy, Object tag, String key) {
        // The parent gets a null target; getTarget supplies the RemoteViewsTarget instead.
        super(picasso, null, data, memoryPolicy, networkPolicy, errorResId, null, key, tag, false);
        this.remoteViews = remoteViews;
        this.viewId = viewId;
    }

    @Override
    void complete(Bitmap bitmap, Picasso.LoadedFrom source) {
        remoteViews.setImageViewBitmap(viewId, bitmap);
        // Setting the bitmap only changes the local RemoteViews, so without update the host would
        // keep showing the old image.
        update();
    }

    @Override
    public void error() {
        // An errorResId of 0 means no error image: the view is left as it was and nothing is
        // pushed to the host.
        if (errorResId != 0) {
            setImageResource(errorResId);
        }
    }

    RemoteViewsTarget getOrCreateTarget() {
        // Built once and cached, so getTarget() keeps returning the same key object.
        if (target == null) {
            target = new RemoteViewsTarget(remoteViews, viewId);
        }
        return target;
    }

    void setImageResource(int resId) {
        remoteViews.setImageViewResource(viewId, resId);
        update();
    }

    // Pushes the changed RemoteViews to their host.
    abstract void update();

    static class NotificationAction extends RemoteViewsAction {
        private final int notificationId;
        private final Notification notification;

        @Override
        Object getTarget() {
            return super.getOrCreateTarget();
        }

        NotificationAction(Picasso picasso, Request data, RemoteViews remoteViews, int viewId, int notificationId, Notification notification, int memoryPolicy, int networkPolicy, String key, Object tag, int errorResId) {
            super(picasso, data, remoteViews, viewId, errorResId, memoryPolicy, networkPolicy, tag, key);
            this.notificationId = notificationId;
            this.notification = notification;
        }

        /**
         * Notifying again with the same notificationId replaces the notification already shown, so
         * the new image appears in place.
         */
        @Override
        void update() {
            ((NotificationManager) Utils.getService(picasso.context, "notification")).notify(notificationId, notification);
        }
    }

    static class AppWidgetAction extends RemoteViewsAction {
        private final int[] appWidgetIds;

        @Override
        Object getTarget() {
            return super.getOrCreateTarget();
        }

        AppWidgetAction(Picasso picasso, Request data, RemoteViews remoteViews, int viewId, int[] appWidgetIds, int memoryPolicy, int networkPolicy, String key, Object tag, int errorResId) {
            super(picasso, data, remoteViews, viewId, errorResId, memoryPolicy, networkPolicy, tag, key);
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        void update() {
            // One call updates every widget id in appWidgetIds with the same views.
            AppWidgetManager.getInstance(picasso.context).updateAppWidget(appWidgetIds, remoteViews);
        }
    }

    // Identifies one view inside a RemoteViews.
    static class RemoteViewsTarget {
        final RemoteViews remoteViews;
        final int viewId;

        RemoteViewsTarget(RemoteViews remoteViews, int viewId) {
            this.remoteViews = remoteViews;
            this.viewId = viewId;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this == o) {
                return true;
            }
            // Comparing exact classes means an instance of a subclass never equals a plain target.
            if (o != null && getClass() == o.getClass()) {
                RemoteViewsTarget other = (RemoteViewsTarget) o;
                // Equal only when both the view id and the RemoteViews are equal.
                return viewId != other.viewId || !remoteViews.equals(other.remoteViews) ? false : result;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal targets hash alike; a RemoteViews
            // hash of 10 and viewId 3 give 313.
            return remoteViews.hashCode() * 31 + viewId;
        }
    }
}
