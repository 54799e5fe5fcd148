// Stand-in for the ExplosionField library (com.example.administrator.viewexplosion): explode()
// makes the view clickable; a click reports onClick(), and when the field was made for an
// authenticated user the view then fades and shrinks away, after which onExplosionEnd() is
// called. The particle effect itself is not drawn.
package com.example.administrator.viewexplosion;

import android.content.Context;
import android.view.View;

public class ExplosionField {

    private static final long DURATION_MS = 300;

    private final Context context;
    private final boolean isAuth;
    private final ParticleFactories.ExplosionParticleFactory factory;

    public ExplosionField(Context context, boolean isAuth, ParticleFactories.ExplosionParticleFactory factory) {
        this.context = context;
        this.isAuth = isAuth;
        this.factory = factory;
    }

    public void explode(final View view, final OnExplosionListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAuth) {
                    // A view that is going away takes no second click.
                    view.setOnClickListener(null);
                    view.setClickable(false);
                }
                listener.onClick();
                if (isAuth) {
                    view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(DURATION_MS)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.INVISIBLE);
                                    listener.onExplosionEnd();
                                }
                            });
                }
            }
        });
    }

    public interface OnExplosionListener {

        void onExplosionEnd();

        void onClick();
    }
}
