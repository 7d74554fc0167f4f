package app.movie;

/** How a photo model's picture is fitted to its format size. */
public enum ScaleMode {
    CENTER_CROP,
    FIT_CENTER
}
