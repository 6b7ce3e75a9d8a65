/*
 * native-lib: the device id digests behind deviceinfo's native methods. Each id is 32 hex
 * characters, two FNV-1a 64-bit hashes of a label naming the id, the type code and the
 * identifier(s), so it is stable for the same inputs and differs by id kind and type.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv1a(uint64_t hash, const char *text) {
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        hash ^= *p;
        hash *= 0x100000001b3ULL;
    }
    return hash;
}

static jstring digest(JNIEnv *env, const char *label, jstring first, jstring second) {
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
    const char *parts[] = {label, "|", a, "|", b};
    uint64_t h1 = 0xcbf29ce484222325ULL;
    uint64_t h2 = 0x6c62272e07bb0142ULL;
    for (int i = 0; i < 5; i++) {
        h1 = fnv1a(h1, parts[i]);
        h2 = fnv1a(h2, parts[i]);
    }
    if (first) (*env)->ReleaseStringUTFChars(env, first, a);
    if (second) (*env)->ReleaseStringUTFChars(env, second, b);
    char out[33];
    snprintf(out, sizeof out, "%016llx%016llx", (unsigned long long) h1, (unsigned long long) h2);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV3DeviceIDFromJNI(JNIEnv *env, jobject self, jint type, jstring identifier) {
    char label[16];
    snprintf(label, sizeof label, "v3:%d", (int) type);
    return digest(env, label, identifier, NULL);
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getDeviceSignFromJNI(JNIEnv *env, jobject self, jint type, jstring identifier) {
    char label[16];
    snprintf(label, sizeof label, "sign:%d", (int) type);
    return digest(env, label, identifier, NULL);
}

JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV2DeviceIDFromJNI(JNIEnv *env, jobject self, jstring identifier, jstring utdid) {
    return digest(env, "v2", identifier, utdid);
}
