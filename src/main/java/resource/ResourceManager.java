/*
 * Process-wide holder of the Resources passed to init; getResources returns null until init runs,
 * and a later init replaces the earlier value.
 */
package resource;

import android.content.res.Resources;

/** Holds the app's resources for the movie engine. */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();
    private Resources resources;

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void init(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
