/*
 * Stand-in for what happens inside a BBPOS reader (M188/M368 WisePad, MI1210 EmvSwipe) behind the two
 * SDK stand-ins: the card presented to it, its KSN and random numbers, the working key it derives,
 * the track and chip data it encrypts, and the PIN it takes on its keypad. Settings (system properties):
 *   bbpos.card        card number of the seed card presented (stubs/posp/data/cards.json; default the first)
 *   bbpos.entry       how it is presented: insert (default), swipe, cancel (cancel key instead of a card), none
 *   bbpos.serviceCode service code on the card's track 2 (default 101)
 *   bbpos.ksn         the reader's KSN (default FFFF9876543210E00001)
 *   bbpos.pin         PIN typed on the keypad (M368): digits, "cancel", or empty (enter with no PIN)
 * The device serial (csn) is a setting of each SDK stand-in.
 */
package com.bbpos.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BbposReader {

	/** 读卡器内的基础密钥, 工作密钥由它对KSN与随机数加密派生 */
	private static final byte[] BASE_KEY = hex("0123456789ABCDEFFEDCBA9876543210");

	private static final SecureRandom RANDOM = new SecureRandom();

	/** 卡片的应用交易计数器 */
	private static final AtomicInteger ATC = new AtomicInteger(1);

	private final JSONObject card;

	private BbposReader(JSONObject card) {
		this.card = card;
	}

	/** The card the run presents, or null when the setting names no seed card. */
	public static BbposReader presented() {
		try {
			String dir = System.getProperty("posp.data", "stubs/posp/data");
			String text = new String(Files.readAllBytes(new File(dir, "cards.json").toPath()), StandardCharsets.UTF_8);
			List<JSONObject> cards = JSON.parseArray(text, JSONObject.class);
			String cardno = System.getProperty("bbpos.card", cards.get(0).getString("cardno"));
			for (JSONObject card : cards) {
				if (cardno.equals(card.getString("cardno"))) {
					return new BbposReader(card);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String entry() {
		return System.getProperty("bbpos.entry", "insert");
	}

	public static String ksn() {
		return System.getProperty("bbpos.ksn", "FFFF9876543210E00001");
	}

	/** PIN typed on the keypad: digits, "cancel" or "". */
	public static String keypadPin() {
		return System.getProperty("bbpos.pin", "");
	}

	public static String randomNumber() {
		byte[] b = new byte[8];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	public String pan() {
		return card.getString("cardno");
	}

	/** Track 2 as the reader sends it: digits, D as separator, F padding. */
	public String track2() {
		return pan() + "D" + card.getString("expDate") + System.getProperty("bbpos.serviceCode", "101") + "00000";
	}

	/** What a swipe hands the SDK: the KSN, a new random number, the PAN and track 2 encrypted under the working key. */
	public Hashtable<String, String> swipedTracks(String ksn) throws Exception {
		String random = randomNumber();
		Hashtable<String, String> tracks = new Hashtable<String, String>();
		tracks.put("ksn", ksn);
		tracks.put("randomNumber", random);
		tracks.put("PAN", pan());
		tracks.put("encTrack2", encrypt(workingKey(ksn, random), track2()));
		return tracks;
	}

	/** 3DES of ksn||randomNumber (the first 16 bytes, zero padded) under the base key. */
	public static byte[] workingKey(String ksn, String randomNumber) throws Exception {
		String data = (ksn.substring(0, 16) + randomNumber + "00000000000000000000000000000000").substring(0, 32);
		return des(Cipher.ENCRYPT_MODE, BASE_KEY, hex(data));
	}

	/** Hex data padded with F to whole blocks and encrypted under the working key. */
	public static String encrypt(byte[] wk, String data) throws Exception {
		StringBuilder sb = new StringBuilder(data);
		while (sb.length() % 16 != 0) {
			sb.append('F');
		}
		return hex(des(Cipher.ENCRYPT_MODE, wk, hex(sb.toString())));
	}

	/** ISO 9564 format 0 PIN block of the PIN with this card's PAN. */
	public String pinBlock(String pin) {
		String p = ("0" + pin.length() + pin + "FFFFFFFFFFFFFFFF").substring(0, 16);
		String pan = pan();
		byte[] a = hex(p);
		byte[] b = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		return hex(a);
	}

	/**
	 * The chip's data for the online request (field 55 tags), 9F41 last. The cryptogram is a MAC of
	 * the amount, unpredictable number and counter under a key of the card's own.
	 */
	public String iccData(String amount, boolean inquiry, String terminalTime, String csn) throws Exception {
		String amt = String.format("%012d", new BigDecimal(amount).movePointRight(2).longValue());
		String date = terminalTime.substring(0, 6);
		int atc = ATC.getAndIncrement();
		String atcHex = String.format("%04X", atc & 0xFFFF);
		String tsc = String.format("%08d", atc);
		String serial = hex((csn + "00000000").substring(0, 8).getBytes(StandardCharsets.US_ASCII));
		while (true) {
			String un = randomNumber().substring(0, 8);
			byte[] cardKey = new byte[16];
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest(pan().getBytes(StandardCharsets.US_ASCII)), 0, cardKey, 0, 16);
			String arqc = hex(des(Cipher.ENCRYPT_MODE, cardKey, hex(amt + un + atcHex + "00000000"))).substring(0, 16);
			String head = tlv("9F26", arqc) + tlv("9F27", "80") + tlv("9F10", "07010103A00000") + tlv("9F37", un)
					+ tlv("9F36", atcHex) + tlv("95", "0000000000") + tlv("9A", date) + tlv("9C", inquiry ? "31" : "00")
					+ tlv("9F02", amt) + tlv("5F2A", "0156") + tlv("82", "7C00") + tlv("9F1A", "0156")
					+ tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8") + tlv("9F34", "420300") + tlv("9F35", "22")
					+ tlv("9F1E", serial) + tlv("84", "A000000333010101") + tlv("9F09", "0020");
			// the app cuts field 55 after the first 9F4104: it must be this one
			if ((head + "9F4104").indexOf("9F4104") == head.length()) {
				return head + tlv("9F41", tsc);
			}
		}
	}

	/**
	 * The TLV the reader sends for online processing and as batch data: KSN (C3), random number
	 * (CA), encrypted track 2 equivalent (C8), encrypted chip data (C5), masked card number (C4), card
	 * sequence number (5F34), and the encrypted PIN block (99) when it got a PIN.
	 */
	public String onlineTlv(String iccData, String pin) throws Exception {
		String ksn = ksn();
		String random = randomNumber();
		byte[] wk = workingKey(ksn, random);
		String masked = pan().replaceAll("(?<=.{6}).(?=.{4})", "*");
		String tlv = tlv("C4", hex(masked.getBytes(StandardCharsets.US_ASCII))) + tlv("5F34", "01") + tlv("C3", ksn)
				+ tlv("CA", random) + tlv("C8", encrypt(wk, track2())) + tlv("C5", encrypt(wk, iccData));
		if (pin != null && pin.length() > 0) {
			tlv += tlv("99", encrypt(wk, pinBlock(pin)));
		}
		return tlv;
	}

	public static String tlv(String tag, String value) {
		int len = value.length() / 2;
		String l = String.format("%02X", len);
		if (len > 0xFF) {
			l = String.format("82%04X", len);
		} else if (len > 0x7F) {
			l = "81" + l;
		}
		return tag + l + value;
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
