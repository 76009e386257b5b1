/*
 * Stand-in for the S100 terminal's native library "Android" (libAndroid.so): the hardware behind
 * the in-tree vpos.apipackage.Icc, Key, Sys and the stand-ins vpos.apipackage.Mcr and
 * vpos.emvkernel.EmvKernel. It simulates:
 *  - the CPU serial (Sys.Lib_ReadCPUSN): the hex digits of the system property s100.serial, or
 *    the stand-in serial 5100000000520005 (the S100 of the backend stand-in's stock);
 *  - the magnetic head and the card slot (Mcr, Icc) with the card the run presents: the seed card
 *    of <posp.data>/cards.json whose cardno is the property s100.card, swiped or inserted as
 *    s100.entry says ("swipe" or "insert", default "insert"); its stripe (track 2) and chip carry
 *    its cardno, expDate and serviceCode; a card has a chip when its service code starts with 2 or 6;
 *  - the EMV kernel (EmvKernel) on that chip: the UnionPay application (debit or credit as the seed
 *    card's cardType), selected through the AID the app adds; EmvLib_GetTLV answers the tags the
 *    app reads from the card's data and the transaction's amount, date and time; the transaction
 *    always goes online (transStatus 1), the PIN being the app's;
 *  - the keypad (Key): the keys typed at each PIN prompt are the property s100.keys, read when the
 *    prompt flushes the keypad: digits, C = CLEAR, E = ENT, X = ESC; one key every 200 ms at most,
 *    as a cardholder types.
 * Settings are Java system properties, read through JNI when the hardware is used.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libAndroid.so android.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NO_DEVICE (-1001)
#define NO_CARD (-1)
#define NO_KEY (-1)
#define EMV_NO_APP (-3)
#define EMV_NO_DATA (-13)
#define EMV_IC_RESET (-19)
#define EMV_IC_COMMAND (-20)
#define KEY_PACE_MS 200

/* ---- settings ---- */

static int prop(JNIEnv *env, const char *name, char *buf, int size)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
	const char *s;
	buf[0] = 0;
	if (val == NULL) return -1;
	s = (*env)->GetStringUTFChars(env, val, NULL);
	snprintf(buf, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, val, s);
	return (int) strlen(buf);
}

static int hexval(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

/* packs digits (and D) into BCD bytes, padding with F; returns the byte count */
static int bcd(const char *digits, unsigned char *out)
{
	int i, n = (int) strlen(digits);
	for (i = 0; i < (n + 1) / 2; i++) {
		int hi = hexval(digits[2 * i]);
		int lo = 2 * i + 1 < n ? hexval(digits[2 * i + 1]) : 0xF;
		out[i] = (unsigned char) (hi << 4 | lo);
	}
	return (n + 1) / 2;
}

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* ---- the card presented ---- */

struct card {
	char pan[20];
	char exp[5];		/* YYMM */
	char service[4];
	int credit;
	int inserted;
	int chip;
};

/* the string value of "key" inside [from, to) of the JSON text, into out */
static int json_string(const char *from, const char *to, const char *key, char *out, int size)
{
	char quoted[40];
	const char *p, *end;
	snprintf(quoted, sizeof quoted, "\"%s\"", key);
	p = strstr(from, quoted);
	if (p == NULL || p >= to) return -1;
	p = strchr(p + strlen(quoted), ':');
	if (p == NULL || (p = strchr(p, '"')) == NULL || p >= to) return -1;
	end = strchr(++p, '"');
	if (end == NULL || end - p >= size) return -1;
	memcpy(out, p, end - p);
	out[end - p] = 0;
	return 0;
}

/* the seed card named by s100.card, as s100.entry presents it; -1 when none is presented */
static int presented(JNIEnv *env, struct card *c)
{
	char no[64], dir[512], path[600], entry[16], value[64];
	char *text, *p;
	long size;
	FILE *f;
	int found = -1;

	if (prop(env, "s100.card", no, sizeof no) <= 0) return -1;
	if (prop(env, "posp.data", dir, sizeof dir) <= 0) strcpy(dir, "stubs/posp/data");
	snprintf(path, sizeof path, "%s/cards.json", dir);
	if ((f = fopen(path, "rb")) == NULL) return -1;
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	fseek(f, 0, SEEK_SET);
	text = malloc(size + 1);
	text[fread(text, 1, size, f)] = 0;
	fclose(f);
	for (p = strchr(text, '{'); p != NULL && found < 0; p = strchr(p + 1, '{')) {
		char *end = strchr(p, '}');
		if (end == NULL) break;
		if (json_string(p, end, "cardno", value, sizeof value) == 0 && strcmp(value, no) == 0
				&& strlen(value) < sizeof c->pan && json_string(p, end, "expDate", c->exp, sizeof c->exp) == 0) {
			strcpy(c->pan, value);
			if (json_string(p, end, "serviceCode", c->service, sizeof c->service) != 0) strcpy(c->service, "101");
			c->credit = json_string(p, end, "cardType", value, sizeof value) == 0
					&& strcmp(value, "\xe8\xb4\xb7\xe8\xae\xb0\xe5\x8d\xa1") == 0; /* 贷记卡 */
			found = 0;
		}
	}
	free(text);
	if (found < 0) {
		fprintf(stderr, "S100: card %s is not in %s\n", no, path);
		return -1;
	}
	prop(env, "s100.entry", entry, sizeof entry);
	c->inserted = strcmp(entry, "swipe") != 0;
	c->chip = c->service[0] == '2' || c->service[0] == '6';
	return 0;
}

/* ---- Sys ---- */

static const jbyte STAND_IN_SN[16] = { 0x51, 0x00, 0x00, 0x00, 0x00, 0x52, 0x00, 0x05,
		0x51, 0x00, 0x00, 0x00, 0x00, 0x52, 0x00, 0x05 };

static void cpu_sn(JNIEnv *env, jbyte *buf)
{
	char sn[64];
	int i, len = prop(env, "s100.serial", sn, sizeof sn);
	for (i = 0; i < 16; i++) {
		if (len < 0) {
			buf[i] = STAND_IN_SN[i];
		} else if (2 * i + 1 < len && hexval(sn[2 * i]) >= 0 && hexval(sn[2 * i + 1]) >= 0) {
			buf[i] = (jbyte) (hexval(sn[2 * i]) << 4 | hexval(sn[2 * i + 1]));
		} else {
			buf[i] = 0;
		}
	}
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1ReadCPUSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	jbyte buf[16];
	int n = (*env)->GetArrayLength(env, sn);
	cpu_sn(env, buf);
	(*env)->SetByteArrayRegion(env, sn, 0, n < 16 ? n : 16, buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1PowerOn(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1PowerOff(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1ReadSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Sys_Lib_1WriteSN(JNIEnv *env, jclass cls, jbyteArray sn)
{
	return NO_DEVICE;
}

/* ---- magnetic head (Mcr) ---- */

static int mcr_swiped;		/* the presented card went through the head since the reader opened */

JNIEXPORT jint JNICALL Java_vpos_apipackage_Mcr_Lib_1McrOpen(JNIEnv *env, jclass cls)
{
	mcr_swiped = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Mcr_Lib_1McrReset(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Mcr_Lib_1McrClose(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jbyte JNICALL Java_vpos_apipackage_Mcr_Lib_1McrGetStatus(JNIEnv *env, jclass cls)
{
	return 0;
}

/* 1 when a card is in the slot */
JNIEXPORT jbyte JNICALL Java_vpos_apipackage_Mcr_Lib_1McrCheckCard(JNIEnv *env, jclass cls)
{
	struct card c;
	return presented(env, &c) == 0 && c.inserted ? 1 : 0;
}

/* 0 when a card was swiped */
JNIEXPORT jint JNICALL Java_vpos_apipackage_Mcr_Lib_1McrCheck(JNIEnv *env, jclass cls)
{
	struct card c;
	return !mcr_swiped && presented(env, &c) == 0 && !c.inserted ? 0 : NO_CARD;
}

/* track 2 of the swiped card: PAN=YYMM, service code, discretionary data; bit mask 2 */
JNIEXPORT jint JNICALL Java_vpos_apipackage_Mcr_Lib_1McrRead(JNIEnv *env, jclass cls, jbyte keyNo, jbyte mode,
		jbyteArray t1, jbyteArray t2, jbyteArray t3)
{
	struct card c;
	char track2[40];
	if (mcr_swiped || presented(env, &c) != 0 || c.inserted) return 0;
	mcr_swiped = 1;
	snprintf(track2, sizeof track2, "%s=%s%s00000", c.pan, c.exp, c.service);
	(*env)->SetByteArrayRegion(env, t2, 0, (jsize) strlen(track2), (const jbyte *) track2);
	return 2;
}

/* ---- card slot (Icc) ---- */

static int icc_powered;
static struct card icc_card;

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccCheck(JNIEnv *env, jclass cls, jbyte slot)
{
	struct card c;
	return presented(env, &c) == 0 && c.inserted ? 0 : NO_CARD;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccOpen(JNIEnv *env, jclass cls, jbyte slot, jbyte vcc,
		jbyteArray atr)
{
	static const jbyte ATR[] = { 0x3B, 0x6C, 0x00, 0x00, (jbyte) 0x86, 0x38, 0x86, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };
	if (presented(env, &icc_card) != 0 || !icc_card.inserted) return NO_CARD;
	if (!icc_card.chip) return EMV_IC_RESET;
	icc_powered = 1;
	(*env)->SetByteArrayRegion(env, atr, 0, sizeof ATR, ATR);
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccClose(JNIEnv *env, jclass cls, jbyte slot)
{
	icc_powered = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Icc_Lib_1IccCommand(JNIEnv *env, jclass cls, jbyte slot,
		jbyteArray cmd, jbyteArray rsp)
{
	return NO_DEVICE;
}

/* ---- EMV kernel (EmvKernel) ---- */

static unsigned char app_aids[8][16];
static int app_aid_lens[8];
static unsigned char app_versions[8][2];
static int app_count, app_selected = -1;
static long emv_amount;
static unsigned char emv_date[3], emv_time[3], emv_un[4], emv_arqc[8];
static unsigned int emv_atc, emv_tsc;

JNIEXPORT void JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1SetFilePath(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1Init(JNIEnv *env, jclass cls)
{
	app_selected = -1;
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1EndTrans(JNIEnv *env, jclass cls, jbyteArray status)
{
	app_selected = -1;
	return 0;
}

/* the application parameters the app adds (AID, version); kept like the kernel's files */
JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1AddApp(JNIEnv *env, jclass cls, jobject app)
{
	jclass c = (*env)->GetObjectClass(env, app);
	jbyteArray aid = (jbyteArray) (*env)->GetObjectField(env, app, (*env)->GetFieldID(env, c, "AID", "[B"));
	jbyteArray version = (jbyteArray) (*env)->GetObjectField(env, app, (*env)->GetFieldID(env, c, "Version", "[B"));
	int len = (*env)->GetByteField(env, app, (*env)->GetFieldID(env, c, "AidLen", "B"));
	int i;
	if (aid == NULL || len < 5 || len > 16 || len > (*env)->GetArrayLength(env, aid)) return EMV_NO_DATA;
	for (i = 0; i < app_count; i++) {
		if (app_aid_lens[i] == len) {
			jbyte b[16];
			(*env)->GetByteArrayRegion(env, aid, 0, len, b);
			if (memcmp(b, app_aids[i], len) == 0) break;
		}
	}
	if (i == 8) return -15;
	(*env)->GetByteArrayRegion(env, aid, 0, len, (jbyte *) app_aids[i]);
	app_aid_lens[i] = len;
	memset(app_versions[i], 0, 2);
	if (version != NULL && (*env)->GetArrayLength(env, version) >= 2)
		(*env)->GetByteArrayRegion(env, version, 0, 2, (jbyte *) app_versions[i]);
	if (i == app_count) app_count++;
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1AddCapk(JNIEnv *env, jclass cls, jobject capk)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1BeforeTrans(JNIEnv *env, jclass cls, jlong amount,
		jlong other, jbyteArray time, jbyteArray date)
{
	if (!icc_powered) return EMV_IC_RESET;
	emv_amount = amount;
	(*env)->GetByteArrayRegion(env, date, 0, 3, (jbyte *) emv_date);
	(*env)->GetByteArrayRegion(env, time, 0, 3, (jbyte *) emv_time);
	return 0;
}

/* the card's UnionPay application, selected when an added AID is a prefix of it */
static int card_aid(unsigned char *aid)
{
	static const unsigned char UNIONPAY[8] = { 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01 };
	memcpy(aid, UNIONPAY, 8);
	if (icc_card.credit) aid[7] = 0x02;
	return 8;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1AppSel(JNIEnv *env, jclass cls, jbyte index, jlong count)
{
	unsigned char aid[16];
	int i, len = card_aid(aid);
	if (!icc_powered) return EMV_IC_COMMAND;
	for (i = 0; i < app_count; i++) {
		if (app_aid_lens[i] <= len && memcmp(app_aids[i], aid, app_aid_lens[i]) == 0) {
			app_selected = i;
			emv_atc++;
			return 0;
		}
	}
	return EMV_NO_APP;
}

static jint selected_step(void)
{
	if (!icc_powered) return EMV_IC_COMMAND;
	return app_selected < 0 ? EMV_NO_APP : 0;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1ReadAppData(JNIEnv *env, jclass cls)
{
	return selected_step();
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1CardAuth(JNIEnv *env, jclass cls)
{
	return selected_step();
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1ProcRestriction(JNIEnv *env, jclass cls)
{
	return selected_step();
}

/* online PIN: the cardholder's PIN goes to the issuer, nothing to verify on the card */
JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1CardholderVerify(JNIEnv *env, jclass cls)
{
	return selected_step();
}

/* GENERATE AC: an ARQC over the transaction data; the transaction goes online */
JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1ProcTransBeforeOnline(JNIEnv *env, jclass cls,
		jint force, jbyteArray status)
{
	unsigned long long h = 1469598103934665603ULL;
	char data[80];
	jbyte online = 1;
	int i, ret = selected_step();
	if (ret != 0) return ret;
	srand((unsigned) (now_ms() ^ emv_atc));
	for (i = 0; i < 4; i++) emv_un[i] = (unsigned char) rand();
	emv_tsc++;
	snprintf(data, sizeof data, "%s%ld%02X%02X%02X%02X%02X%02X%02X%u", icc_card.pan, emv_amount, emv_date[0],
			emv_date[1], emv_date[2], emv_un[0], emv_un[1], emv_un[2], emv_un[3], emv_atc);
	for (i = 0; data[i]; i++) h = (h ^ (unsigned char) data[i]) * 1099511628211ULL;
	for (i = 0; i < 8; i++) emv_arqc[i] = (unsigned char) (h >> (56 - 8 * i));
	(*env)->SetByteArrayRegion(env, status, 0, 1, &online);
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1ProcTransComplete(JNIEnv *env, jclass cls, jbyte result,
		jbyteArray rsp, jbyteArray auth, jint authLen, jbyteArray iad, jint iadLen, jbyteArray script, jint scriptLen)
{
	if (!icc_powered) return EMV_IC_COMMAND;
	app_selected = -1;
	return 0;
}

static int put(unsigned char *out, const unsigned char *v, int n)
{
	memcpy(out, v, n);
	return n;
}

static int put_bcd_num(unsigned char *out, unsigned long long v, int bytes)
{
	int i;
	for (i = bytes - 1; i >= 0; i--) {
		out[i] = (unsigned char) ((v % 10) | (v / 10 % 10) << 4);
		v /= 100;
	}
	return bytes;
}

static int days_in(int yy, int mm)
{
	static const int DAYS[12] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	return mm == 2 && yy % 4 == 0 ? 29 : DAYS[(mm + 11) % 12];
}

/* the value of tag for the card in the slot and the current transaction */
static int tlv(JNIEnv *env, const char *tag, unsigned char *out)
{
	char digits[48];
	int yy = atoi(icc_card.exp) / 100, mm = atoi(icc_card.exp) % 100;
	if (strcmp(tag, "5A") == 0) return bcd(icc_card.pan, out);
	if (strcmp(tag, "57") == 0) {
		snprintf(digits, sizeof digits, "%sD%s%s00000", icc_card.pan, icc_card.exp, icc_card.service);
		return bcd(digits, out);
	}
	if (strcmp(tag, "5F24") == 0) {
		snprintf(digits, sizeof digits, "%s%02d", icc_card.exp, days_in(yy, mm));
		return bcd(digits, out);
	}
	if (strcmp(tag, "5F25") == 0) {
		snprintf(digits, sizeof digits, "%02d%02d01", (yy + 95) % 100, mm);
		return bcd(digits, out);
	}
	if (strcmp(tag, "5F34") == 0) return put_bcd_num(out, 1, 1);
	if (strcmp(tag, "9F06") == 0 || strcmp(tag, "84") == 0) return card_aid(out);
	if (strcmp(tag, "50") == 0) {
		const char *label = icc_card.credit ? "PBOC CREDIT" : "PBOC DEBIT";
		return put(out, (const unsigned char *) label, (int) strlen(label));
	}
	if (strcmp(tag, "82") == 0) return put(out, (const unsigned char *) "\x7C\x00", 2);
	if (strcmp(tag, "9F36") == 0) {
		out[0] = (unsigned char) (emv_atc >> 8);
		out[1] = (unsigned char) emv_atc;
		return 2;
	}
	if (strcmp(tag, "9F26") == 0) return put(out, emv_arqc, 8);
	if (strcmp(tag, "9F27") == 0) return put(out, (const unsigned char *) "\x80", 1);
	if (strcmp(tag, "9F10") == 0) {
		static const unsigned char IAD[19] = { 0x07, 0x01, 0x01, 0x03, 0xA0, 0x00, 0x00, 0x01, 0x0A, 0x01 };
		put(out, IAD, 19);
		out[17] = (unsigned char) (emv_atc >> 8);
		out[18] = (unsigned char) emv_atc;
		return 19;
	}
	if (strcmp(tag, "9F37") == 0) return put(out, emv_un, 4);
	if (strcmp(tag, "95") == 0) return put(out, (const unsigned char *) "\x00\x00\x00\x00\x00", 5);
	if (strcmp(tag, "9B") == 0) return put(out, (const unsigned char *) "\xE8\x00", 2);
	if (strcmp(tag, "9A") == 0) return put(out, emv_date, 3);
	if (strcmp(tag, "9F21") == 0) return put(out, emv_time, 3);
	if (strcmp(tag, "9C") == 0) return put(out, (const unsigned char *) "\x00", 1);
	if (strcmp(tag, "9F02") == 0) return put_bcd_num(out, (unsigned long long) emv_amount, 6);
	if (strcmp(tag, "9F03") == 0) return put_bcd_num(out, 0, 6);
	if (strcmp(tag, "5F2A") == 0 || strcmp(tag, "9F1A") == 0) return put_bcd_num(out, 156, 2);
	if (strcmp(tag, "9F33") == 0) return put(out, (const unsigned char *) "\xE0\xE1\xC8", 3);
	if (strcmp(tag, "9F34") == 0) return put(out, (const unsigned char *) "\x42\x03\x00", 3);
	if (strcmp(tag, "9F35") == 0) return put(out, (const unsigned char *) "\x22", 1);
	if (strcmp(tag, "9F1E") == 0) {
		jbyte sn[16];
		int i;
		cpu_sn(env, sn);
		for (i = 0; i < 4; i++) snprintf(digits + 2 * i, 3, "%02X", (unsigned char) sn[i + 4]);
		return put(out, (const unsigned char *) digits, 8);
	}
	if (strcmp(tag, "9F09") == 0) return put(out, app_versions[app_selected], 2);
	if (strcmp(tag, "9F41") == 0) return put_bcd_num(out, emv_tsc, 4);
	if (strcmp(tag, "9F63") == 0) {
		memset(out, 0, 16);
		return 16;
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_vpos_emvkernel_EmvKernel_EmvLib_1GetTLV(JNIEnv *env, jclass cls, jstring tag,
		jbyteArray out, jintArray len)
{
	unsigned char value[64];
	const char *t;
	jint n;
	if (!icc_powered || app_selected < 0) return EMV_NO_DATA;
	t = (*env)->GetStringUTFChars(env, tag, NULL);
	n = tlv(env, t, value);
	(*env)->ReleaseStringUTFChars(env, tag, t);
	if (n < 0 || n > (*env)->GetArrayLength(env, out)) return EMV_NO_DATA;
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) value);
	(*env)->SetIntArrayRegion(env, len, 0, 1, &n);
	return 0;
}

/* ---- keypad (Key) ---- */

static char keys[64];
static int key_next;
static long key_last;

/* the prompt opens: the cardholder types s100.keys from now on */
JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbFlush(JNIEnv *env, jclass cls)
{
	if (prop(env, "s100.keys", keys, sizeof keys) < 0) keys[0] = 0;
	key_next = 0;
	key_last = now_ms();
	return 0;
}

JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbCheck(JNIEnv *env, jclass cls)
{
	return keys[key_next] != 0 && now_ms() - key_last >= KEY_PACE_MS ? 0 : NO_KEY;
}

/* digits 48-57, CLEAR 28, ESC 27, ENT 13 */
JNIEXPORT jint JNICALL Java_vpos_apipackage_Key_Lib_1KbGetKey(JNIEnv *env, jclass cls)
{
	char k = keys[key_next];
	if (k == 0) return NO_KEY;
	key_next++;
	key_last = now_ms();
	switch (k) {
	case 'C': return 28;
	case 'X': return 27;
	case 'E': return 13;
	default: return k >= '0' && k <= '9' ? k : NO_KEY;
	}
}
