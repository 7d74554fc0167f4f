/*
 * Holds a wall-mounted placement: an X rotation, a field of view and the destination rectangle as
 * four rates. The copy constructor copies all six fields; a null source leaves them at zero.
 */
package com.dalvevel.cloudbrushcore.utils.D9Bitmap;

import androidx.annotation.Keep;

// 依靠于墙面配置
@Keep
public class D9RelyOnWallConfig {
    // 角度旋转
    public float rotateX;
    public float fov;
    // 目标区域的位置与尺寸比例
    public float dstWRate;
    public float dstHRate;
    public float dstXRate;
    public float dstYRate;

    public D9RelyOnWallConfig(){

    }

    public D9RelyOnWallConfig(D9RelyOnWallConfig config) {
        if (config == null)
            return;
        fov = config.fov;
        rotateX = config.rotateX;
        dstWRate = config.dstWRate;
        dstHRate = config.dstHRate;
        dstXRate = config.dstXRate;
        dstYRate = config.dstYRate;
    }
}
