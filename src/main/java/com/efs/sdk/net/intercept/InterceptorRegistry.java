/*
 * Keeps one static weak map from a PerspectiveTransformer key to its Interceptor, which all three
 * methods share. An entry drops out once nothing else holds its key.
 */
package com.efs.sdk.net.intercept;

import com.efs.sdk.net.intercept.api.Interceptor;
import java.util.WeakHashMap;

public final class InterceptorRegistry {
    private static final WeakHashMap<transform.PerspectiveTransformer, Interceptor> registry = new WeakHashMap<>();

    public static void register(transform.PerspectiveTransformer rp, Interceptor interceptor) {
        // Registering again with an equal key replaces the earlier interceptor.
        registry.put(rp, interceptor);
    }

    public static void unregister(transform.PerspectiveTransformer rp) {
        registry.remove(rp);
    }

    public static Interceptor lookup(transform.PerspectiveTransformer rp) {
        // Returns null when no interceptor is registered for this key.
        return registry.get(rp);
    }
}
