/*
 * JNI stand-in for the native library "net-encrypt" (loaded by
 * com.obdadex.choudbrush.native_lib.net_encrypt.NEncrypt). The original library's code is not in
 * the project. Documented, reversible encodings agreed with the replacement server
 * (stubs/server decodes the same way):
 *   encryptDictText(s) -> s unchanged (identity)
 *   encryptSign(s)     -> lowercase hex of the UTF-8 bytes of s
 *   decrypt(url, s)    -> s unchanged (no decoder; the replacement server sends plain JSON)
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_obdadex_choudbrush_native_1lib_net_1encrypt_NEncrypt_encryptDictText(JNIEnv *env, jclass cls, jstring s)
{
    (void) env; (void) cls;
    return s;
}

static jstring hex_utf8(JNIEnv *env, jstring s)
{
    static const char digits[] = "0123456789abcdef";
    jclass strCls;
    jmethodID getBytes;
    jstring charset;
    jbyteArray bytes;
    jsize n, i;
    jbyte *b;
    char *out;
    jstring result;

    if (s == NULL) return NULL;
    strCls = (*env)->FindClass(env, "java/lang/String");
    getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, charset);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) return NULL;
    n = (*env)->GetArrayLength(env, bytes);
    b = (*env)->GetByteArrayElements(env, bytes, NULL);
    out = (char *) malloc((size_t) n * 2 + 1);
    if (out == NULL) {
        (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
        return NULL;
    }
    for (i = 0; i < n; i++) {
        unsigned char c = (unsigned char) b[i];
        out[2 * i] = digits[c >> 4];
        out[2 * i + 1] = digits[c & 0x0f];
    }
    out[2 * n] = '\0';
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_obdadex_choudbrush_native_1lib_net_1encrypt_NEncrypt_encryptSign(JNIEnv *env, jclass cls, jstring s)
{
    (void) cls;
    return hex_utf8(env, s);
}

JNIEXPORT jstring JNICALL
Java_com_obdadex_choudbrush_native_1lib_net_1encrypt_NEncrypt_decrypt(JNIEnv *env, jclass cls, jstring baseUrl, jstring s)
{
    (void) env; (void) cls; (void) baseUrl;
    return s;
}
