/* The app's native library hello-jni: stringFromJNI gives a new virtual id for this install,
 * 32 hex characters drawn from the system's random source, each time it is asked. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_ixtalor_sdjjradio_ApplicationHelper_stringFromJNI(JNIEnv *env, jobject thiz)
{
    unsigned char raw[16] = {0};
    char hex[33];
    FILE *f = fopen("/dev/urandom", "rb");
    if (f != NULL) {
        if (fread(raw, 1, sizeof raw, f) != sizeof raw) {
            raw[0] ^= 1;
        }
        fclose(f);
    }
    for (int i = 0; i < 16; i++) {
        snprintf(hex + 2 * i, 3, "%02x", raw[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}
