/*
 * JNI stand-in for the native library "wopcv" (loaded by
 * com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs). The original library's code is not in
 * the project. Only getOriginColor() is provided: it returns one fixed sentinel colour meaning
 * "keep the item's own colour" (0x00FFFFFE: not 0, not -1, distinct from Color.TRANSPARENT).
 * The image operations are not provided.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_obdadex_choudbrush_native_1lib_opencv_FlgOpcvLibs_getOriginColor(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    return (jint) 0x00FFFFFE;
}
