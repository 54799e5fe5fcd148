package com.c.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Shows an image in one view of a RemoteViews. Every change is followed by n(), which each
 * subclass uses to push the views to their host.
 */
abstract class y extends com.c.b.a_2 {
    private c_2 o;
    final RemoteViews m;
    final int n;

    @Override
    Object d() {
        return m();
    }

    y(v v1, z z, RemoteViews m, int n, int i, int i1, int i2, Object o, String s) {
        super(v1, null, z, i1, i2, i, null, s, o, false);
        this.m = m;
        this.n = n;
    }

    @Override
    void a(Bitmap bitmap, v.d_2 source) {
        m.setImageViewBitmap(n, bitmap);
        // Without this call the host keeps showing the old image.
        n();
    }

    @Override
    public void a() {
        // A zero value is skipped, so the view keeps its image and nothing is pushed.
        if (g != 0) {
            a(g);
        }
    }

    c_2 m() {
        // Built once and cached, so d() keeps returning the same key object.
        if (o == null) {
            o = new c_2(m, n);
        }
        return o;
    }

    void a(int i) {
        m.setImageViewResource(n, i);
        n();
    }

    // Pushes the changed RemoteViews to their host.
    abstract void n();

    static class b_2 extends y {
        private final int o;
        private final Notification p;

        @Override
        Object d() {
            return super.m();
        }

        b_2(v v1, z z, RemoteViews views, int i, int o, Notification p, int i1, int i2, String s, Object o1, int i3) {
            super(v1, z, views, i, i3, i1, i2, o1, s);
            this.o = o;
            this.p = p;
        }

        @Override
        void n() {
            ((NotificationManager) aj.a(a.d, "notification")).notify(o, p);
        }
    }

    static class a_2 extends y {
        private final int[] o;

        @Override
        Object d() {
            return super.m();
        }

        a_2(v v1, z z, RemoteViews views, int i, int[] o, int i1, int i2, String s, Object o1, int i3) {
            super(v1, z, views, i, i3, i1, i2, o1, s);
            this.o = o;
        }

        @Override
        void n() {
            AppWidgetManager.getInstance(a.d).updateAppWidget(o, m);
        }
    }

    // Identifies one view inside a RemoteViews.
    static class c_2 {
        final RemoteViews a;
        final int b;

        c_2(RemoteViews views, int viewId) {
            a = views;
            b = viewId;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                c_2 other = (c_2) o;
                // Equal only when the view id matches and the RemoteViews are equal.
                return b != other.b || !a.equals(other.a) ? false : result;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: a views hash of 7 and view id 5 give 7 * 31 + 5 = 222.
            return a.hashCode() * 31 + b;
        }
    }
}
