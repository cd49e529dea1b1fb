/*
 * Stand-in for the native library that com.calvaria.sisa.com.util.eSLSUtil loads
 * (System.loadLibrary("eslsutil")). The real library is not part of the project.
 * Its three natives are reached only through eSLSUtil.encryptData/decryptData, which
 * nothing calls: here they copy the data through unchanged (no encryption).
 */
#include <jni.h>

static jlong copy_bytes(JNIEnv *env, jlong len, jbyteArray in, jbyteArray out) {
    jsize n = (*env)->GetArrayLength(env, out);
    if (len < n) n = (jsize) len;
    if ((*env)->GetArrayLength(env, in) < n) n = (*env)->GetArrayLength(env, in);
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT jlong JNICALL Java_com_calvaria_sisa_com_util_eSLSUtil_Encrypt(
        JNIEnv *env, jclass cls, jlong len, jbyteArray in, jbyteArray out) {
    return copy_bytes(env, len, in, out);
}

JNIEXPORT jlong JNICALL Java_com_calvaria_sisa_com_util_eSLSUtil_Decrypt2(
        JNIEnv *env, jclass cls, jlong len, jbyteArray in, jbyteArray out) {
    return copy_bytes(env, len, in, out);
}

JNIEXPORT jlong JNICALL Java_com_calvaria_sisa_com_util_eSLSUtil_Decrypt(
        JNIEnv *env, jclass cls, jlong len, jintArray in, jbyteArray out) {
    jsize n = (*env)->GetArrayLength(env, out);
    if (len < n) n = (jsize) len;
    if ((*env)->GetArrayLength(env, in) < n) n = (*env)->GetArrayLength(env, in);
    jint *src = (*env)->GetIntArrayElements(env, in, NULL);
    for (jsize i = 0; i < n; i++) {
        jbyte b = (jbyte) src[i];
        (*env)->SetByteArrayRegion(env, out, i, 1, &b);
    }
    (*env)->ReleaseIntArrayElements(env, in, src, JNI_ABORT);
    return n;
}
