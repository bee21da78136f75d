package com.evmeto.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's screen-capture service, as a Robolectric shadow: the consent screen is
 * the system's (whoever answers the activity started for a result gives or refuses it), and a
 * given consent (RESULT_OK with the answer's data) yields a projection ({@link ShadowMediaProjection}).
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    public static final String CONSENT_ACTION = "android.media.projection.action.CAPTURE_CONSENT";

    private Context context;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected Intent createScreenCaptureIntent() {
        return new Intent(CONSENT_ACTION);
    }

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        try {
            return MediaProjection.class.getConstructor(Context.class, IMediaProjection.class, DisplayManager.class)
                    .newInstance(context, null, context.getSystemService(DisplayManager.class));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
