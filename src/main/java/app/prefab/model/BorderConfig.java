/*
 * Holds a border item and its image-to-use size coefficient.
 */
package app.prefab.model;

import app.border.BorderItem;

public class BorderConfig {
    public BorderItem config;
    public float forSizeRateCoefficient;//图片尺寸和实际使用时的系数
}
