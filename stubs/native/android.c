/*
 * Stand-in for the S100 terminal's native library "Android" (libAndroid.so), loaded by the
 * in-tree vpos.apipackage.Icc, Key and Sys. Implements the native methods the code calls:
 *  - Sys.Lib_ReadCPUSN fills the CPU serial: the hex digits of the environment variable
 *    S100_CPUSN, or a fixed stand-in serial (16 bytes), and returns 0;
 *  - Icc.Lib_IccCheck / Lib_IccOpen report that no card is in the slot;
 *  - Key.Lib_KbCheck reports that no key was pressed;
 *  - every other call returns NO_DEVICE (the terminal hardware is not there).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libAndroid.so android.c
 */
#include <jni.h>
#include <stdlib.h>

#define NO_DEVICE (-1001)
#define NO_CARD (-1)
#define NO_KEY (-1)

static const jbyte STAND_IN_SN[16] = { 0x51, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01,
		0x51, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01 };

static int hexval(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1ReadCPUSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	jbyte buf[16];
	const char *env_sn = getenv("S100_CPUSN");
	int i, n = (*env)->GetArrayLength(env, sn);
	for (i = 0; i < 16; i++) {
		int hi, lo;
		if (env_sn == NULL) {
			buf[i] = STAND_IN_SN[i];
		} else if ((hi = hexval(env_sn[0])) >= 0 && (lo = hexval(env_sn[1])) >= 0) {
			buf[i] = (jbyte) (hi << 4 | lo);
			env_sn += 2;
		} else {
			buf[i] = 0;
		}
	}
	(*env)->SetByteArrayRegion(env, sn, 0, n < 16 ? n : 16, buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1PowerOn(JNIEnv *env, jclass cls)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1PowerOff(JNIEnv *env, jclass cls)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1ReadSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1WriteSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccCheck(JNIEnv *env, jclass cls, jbyte slot)
{
	return NO_CARD;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccOpen(JNIEnv *env, jclass cls, jbyte slot, jbyte vcc,
		jbyteArray atr)
{
	return NO_CARD;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccClose(JNIEnv *env, jclass cls, jbyte slot)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccCommand(JNIEnv *env, jclass cls, jbyte slot,
		jbyteArray cmd, jbyteArray rsp)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbCheck(JNIEnv *env, jclass cls)
{
	return NO_KEY;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbGetKey(JNIEnv *env, jclass cls)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbFlush(JNIEnv *env, jclass cls)
{
	return NO_DEVICE;
}
