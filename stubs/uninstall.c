/* Stand-in for the native library "uninstall" that LoginPage loads: the real one watches for the
   app's removal on a device; here the JNI function exists and does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_vellero_LoginPage_uninstall(JNIEnv *env, jobject self, jstring packageDir, jint sdkInt)
{
}
