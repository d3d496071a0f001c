/*
 * Stand-in for the GPU under Robolectric: the renderer's thread has a current GL context, so
 * that EffectContext.createWithCurrentGlContext finds one.
 */
package com.cybera.pixeq.host;

import android.filterfw.core.GLEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GLEnvironment.class, isInAndroidSdk = false)
public class ShadowGlContext {
    /**
     * Always true, whether or not a context is current, unlike GLEnvironment, which checks.
     */
    @Implementation
    protected static boolean isAnyContextActive() {
        return true;
    }

    @Implementation
    protected boolean nativeInitWithCurrentContext() {
        return true;
    }
}
