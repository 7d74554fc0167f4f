/*
 * Binds three native file routines from the flg_file_crypt library, which is loaded when the class
 * first initializes.
 */
package com.obdadex.choudbrush.native_lib.flg_file_crypt;

public class NFlgFileCrypt {

    static {
        System.loadLibrary("flg_file_crypt");
    }

    public static native byte[] trans(String path);

    public static native byte[] decrypt(String path, int[] key);

    public static native boolean cryptFile(String filePath, String key);
}
