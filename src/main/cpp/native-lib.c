/* native-lib: gives MainActivity the API base URL that the build was given (Maven property api.base.url). */
#include <jni.h>

#ifndef API_BASE_URL
#define API_BASE_URL "http://localhost:8089/"
#endif

JNIEXPORT jstring JNICALL
Java_com_zenvatia_mahadevstatus_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, API_BASE_URL);
}
