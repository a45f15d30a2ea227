/*
 * The ad and billing ids that FireBaseInitializeApp splits on "::".
 * The app's real ids are not in this source: these are the ad networks' published test ids
 * (AdMob's sample publisher, app and ad units; Audience Network's test placements) and plain
 * placeholders for the merchant id, the in-app public key and the Firebase key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dm_apps_ghost_camera_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "pub-3940256099942544"
            "::ca-app-pub-3940256099942544~3347511713"
            "::ca-app-pub-3940256099942544/6300978111"
            "::ca-app-pub-3940256099942544/1033173712"
            "::ca-app-pub-3940256099942544/2247696110"
            "::MERCHANT_ID_PLACEHOLDER"
            "::INAPP_PUBLIC_KEY_PLACEHOLDER"
            "::FIREBASE_KEY_PLACEHOLDER");
}

JNIEXPORT jstring JNICALL
Java_com_dm_apps_ghost_camera_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"
            "::VID_HD_16_9_15S_APP_INSTALL#YOUR_PLACEMENT_ID");
}
