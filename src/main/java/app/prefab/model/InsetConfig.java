/*
 * Pairs a camera item with a D9EdgeInsetsF value held as its inset scale.
 */
package app.prefab.model;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;

import com.seldalia.cloudbrush3.camera.bean.CameraItem;

public class InsetConfig {
    public CameraItem config;
    public D9EdgeInsetsF insetScale;
}
