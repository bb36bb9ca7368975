/*
 * Stand-in for the native library ndktest, which can't be had. It holds none of the app's
 * values: each of the splash's native methods returns an empty string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_resto_reelec_tricity_SplashScreenActivity_function(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_resto_reelec_tricity_SplashScreenActivity_gard(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_resto_reelec_tricity_SplashScreenActivity_asper(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_resto_reelec_tricity_SplashScreenActivity_skmain(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_resto_reelec_tricity_SplashScreenActivity_random(JNIEnv *env, jobject self) { return empty(env); }
