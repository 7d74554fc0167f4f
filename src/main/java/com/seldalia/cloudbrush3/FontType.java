/*
 * Converts a numeric font type code to a display name: codes 0 through 4 each map to a fixed name,
 * and any other code gets the default. GridImageAdapter uses it to fill the font type extra of the
 * intents it sends.
 */
package com.seldalia.cloudbrush3;

public class FontType {
    public static String getName(int type) {
        String name = "未知";
        switch (type) {
        case 0:
            name = "篆书";
            break;
        case 1:
            name = "隶书";
            break;
        case 2:
            name = "楷书";
            break;
        case 3:
            name = "行书";
            break;
        case 4:
            name = "草书";
            break;
        }
        return name;
    }
}
