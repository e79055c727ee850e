/*
 * Stand-in for the native video engine libmxvideo.so: each native method of
 * com.belrazo.mxvideo.MXAVProvider is handed on to the Java stand-in
 * com.alritro.stubs.mxvideo.MxVideoEngine (FindClass + CallStatic...), which keeps each provider's
 * video state and calls the provider back as the engine would. The GL renderer's two entries
 * (com.belrazo.mxvideo.render.MXGLRenderJNI) draw nothing: no video frames exist here.
 */
#include <jni.h>

#define ENGINE "com/alritro/stubs/mxvideo/MxVideoEngine"

static jclass engine(JNIEnv *env) { return (*env)->FindClass(env, ENGINE); }

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_CreateNativeAVProvider(JNIEnv *env, jobject thiz, jobject context, jstring module, jobject tracker) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "create", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, cls, m, thiz, context, module);
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_MXAVProvider_DestroyNativeAVProvider(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "destroy", "(I)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NJoinVideo(JNIEnv *env, jobject thiz, jint h, jobject cfg, jobject proxy) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "joinVideo", "(ILjava/lang/Object;Ljava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, cfg, proxy);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NLeaveVideo(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "leaveVideo", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NPreviewCatpure(JNIEnv *env, jobject thiz, jint h, jlong window) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "previewCapture", "(IJ)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, window);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStartMyVideo(JNIEnv *env, jobject thiz, jint h, jint cameraId) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "startMyVideo", "(II)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, cameraId);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NStopMyVideo(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "stopMyVideo", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NPauseMyVideo(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "pauseMyVideo", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NResumeMyVideo(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "resumeMyVideo", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NIsMyVideoStarted(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "isMyVideoStarted", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NRequestVideo(JNIEnv *env, jobject thiz, jint h, jstring rosterId, jobject quality, jobject view) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "requestVideo", "(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, rosterId, quality, view);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NUnRequestVideo(JNIEnv *env, jobject thiz, jint h, jstring rosterId, jobject view) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "unRequestVideo", "(ILjava/lang/String;Ljava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, rosterId, view);
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetVideoStatus(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getVideoStatus", "(I)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetSpotlight(JNIEnv *env, jobject thiz, jint h, jstring rosterId) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "setSpotlight", "(ILjava/lang/String;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, rosterId);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterJoined(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "rosterJoined", "(ILjava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, roster);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterUpdated(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "rosterUpdated", "(ILjava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, roster);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NAppRosterLeft(JNIEnv *env, jobject thiz, jint h, jobject roster) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "rosterLeft", "(ILjava/lang/Object;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, roster);
}

JNIEXPORT jint JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NGetGetCurrentCameraId(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getCameraId", "(I)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, cls, m, h);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NSetCurrentCameraId(JNIEnv *env, jobject thiz, jint h, jint cameraId) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "setCameraId", "(II)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h, cameraId);
}

JNIEXPORT jboolean JNICALL Java_com_belrazo_mxvideo_MXAVProvider_NToogleCamera(JNIEnv *env, jobject thiz, jint h) {
    jclass cls = engine(env);
    if (cls == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "toggleCamera", "(I)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, cls, m, h);
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderOnSurfaceChanged(JNIEnv *env, jclass cls,
        jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderDrawScene(JNIEnv *env, jclass cls,
        jlong handle, jint flags, jint width, jint height) {
}
