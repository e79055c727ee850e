/*
 * Stand-in for the native video engine libmxvideo.so: each native method of
 * com.belrazo.mxvideo.MXAVProvider is handed on to the Java stand-in
 * com.alritro.stubs.mxvideo.MxVideoEngine (FindClass + CallStatic...), which keeps each provider's
 * video state and calls the provider back as the engine would. The GL renderer's two entries
 * (com.belrazo.mxvideo.render.MXGLRenderJNI) draw nothing: no video frames exist here.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define ENGINE "com/alritro/stubs/mxvideo/MxVideoEngine"

/* Calls the engine's static method name(sig) with the JNI arguments; its answer by the sig's
 * return type (I or Z; 0 where the stand-in lacks the method). */
static jvalue call(JNIEnv *env, const char *name, const char *sig, ...) {
    jvalue result;
    result.j = 0;
    jclass cls = (*env)->FindClass(env, ENGINE);
    jmethodID m = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) return result;
    va_list args;
    va_start(args, sig);
    switch (sig[strlen(sig) - 1]) {
    case 'I': result.i = (*env)->CallStaticIntMethodV(env, cls, m, args); break;
    case 'Z': result.z = (*env)->CallStaticBooleanMethodV(env, cls, m, args); break;
    default: (*env)->CallStaticVoidMethodV(env, cls, m, args);
    }
    va_end(args);
    return result;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_CreateNativeAVProvider(JNIEnv *env, jobject thiz, jobject context, jstring module, jobject tracker) {
    return call(env, "create", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)I", thiz, context, module).i;
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_MXAVProvider_DestroyNativeAVProvider(JNIEnv *env, jobject thiz, jint h) {
    call(env, "destroy", "(I)V", h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NJoinVideo(JNIEnv *env, jobject thiz, jint h, jobject cfg, jobject proxy) {
    return call(env, "joinVideo", "(ILjava/lang/Object;Ljava/lang/Object;)Z", h, cfg, proxy).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NLeaveVideo(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "leaveVideo", "(I)Z", h).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NPreviewCatpure(JNIEnv *env, jobject thiz, jint h, jlong window) {
    return call(env, "previewCapture", "(IJ)Z", h, window).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStartMyVideo(JNIEnv *env, jobject thiz, jint h, jint cameraId) {
    return call(env, "startMyVideo", "(II)Z", h, cameraId).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStopMyVideo(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "stopMyVideo", "(I)Z", h).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NPauseMyVideo(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "pauseMyVideo", "(I)Z", h).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NResumeMyVideo(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "resumeMyVideo", "(I)Z", h).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NIsMyVideoStarted(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "isMyVideoStarted", "(I)Z", h).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NRequestVideo(JNIEnv *env, jobject thiz, jint h, jstring rosterId, jobject quality, jobject view) {
    return call(env, "requestVideo", "(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z", h, rosterId, quality, view).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NUnRequestVideo(JNIEnv *env, jobject thiz, jint h, jstring rosterId, jobject view) {
    return call(env, "unRequestVideo", "(ILjava/lang/String;Ljava/lang/Object;)Z", h, rosterId, view).z;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetVideoStatus(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "getVideoStatus", "(I)I", h).i;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetSpotlight(JNIEnv *env, jobject thiz, jint h, jstring rosterId) {
    return call(env, "setSpotlight", "(ILjava/lang/String;)Z", h, rosterId).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterJoined(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    return call(env, "rosterJoined", "(ILjava/lang/Object;)Z", h, roster).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterUpdated(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    return call(env, "rosterUpdated", "(ILjava/lang/Object;)Z", h, roster).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterLeft(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    return call(env, "rosterLeft", "(ILjava/lang/Object;)Z", h, roster).z;
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetGetCurrentCameraId(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "getCameraId", "(I)I", h).i;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetCurrentCameraId(JNIEnv *env, jobject thiz, jint h, jint cameraId) {
    return call(env, "setCameraId", "(II)Z", h, cameraId).z;
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NToogleCamera(JNIEnv *env, jobject thiz, jint h) {
    return call(env, "toggleCamera", "(I)Z", h).z;
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderOnSurfaceChanged(JNIEnv *env, jclass cls,
        jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderDrawScene(JNIEnv *env, jclass cls,
        jlong handle, jint flags, jint width, jint height) {
}
