package com.elvotro.android.ftf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in helper of the reader simulations (Elvotro I21A/I21B, Dorridex RY8100): the bank card a
 * run presents to a reader, one of the seed cards (cards.json of the folder in the system property
 * posp.data, default stubs/posp/data), read as a reader reads it: the magnetic stripe (track 2
 * "PAN=YYMM"+service code+discretionary data, track 3) or the chip (card sequence number, track 2
 * equivalent data, the IC data of field 55 with an ARQC computed under a key of the card).
 * Settings: PREFIX.card (card number presented) and PREFIX.entry ("swipe", the default; "insert"
 * for the chip; "badswipe" for a stripe the reader cannot decode).
 */
public class PresentedCard {
	public static final String SWIPE = "swipe";
	public static final String INSERT = "insert";
	public static final String BAD_SWIPE = "badswipe";

	public final String cardno;
	public final String expDate;
	public final String serviceCode;
	/** How the card is presented: SWIPE, INSERT or BAD_SWIPE. */
	public final String entry;

	private PresentedCard(JSONObject card, String entry) {
		this.cardno = card.getString("cardno");
		this.expDate = card.getString("expDate");
		this.serviceCode = card.containsKey("serviceCode") ? card.getString("serviceCode") : "101";
		this.entry = entry;
	}

	/** The card presented to a reader of this vendor prefix, null when none is set or it is not a seed card. */
	public static PresentedCard of(String prefix) {
		String cardno = System.getProperty(prefix + ".card");
		if (cardno == null) {
			return null;
		}
		try {
			File data = new File(System.getProperty("posp.data", "stubs/posp/data"), "cards.json");
			for (JSONObject card : JSON.parseArray(new String(Files.readAllBytes(data.toPath()),
					StandardCharsets.UTF_8), JSONObject.class)) {
				if (cardno.equals(card.getString("cardno"))) {
					return new PresentedCard(card, System.getProperty(prefix + ".entry", SWIPE));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cards.json", e);
		}
		return null;
	}

	/** True when the card has a chip (service code 2xx or 6xx). */
	public boolean chip() {
		return serviceCode.startsWith("2") || serviceCode.startsWith("6");
	}

	/** Track 2 (also the chip's track 2 equivalent data), '=' as separator, at most 37 characters. */
	public String track2() {
		String t = cardno + "=" + expDate + serviceCode + "0000000000";
		return t.length() > 37 ? t.substring(0, 37) : t;
	}

	/** Track 3: format code 99, PAN, country and currency code 156, expiry date. */
	public String track3() {
		return track3(cardno, expDate);
	}

	/** Track 3 of the stripe of card cardno expiring expDate (YYMM); also the Newland reader's. */
	public static String track3(String cardno, String expDate) {
		return "99" + cardno + "=1561560000000000000" + expDate + "000000000000000000";
	}

	/** Track data as readers pack it in nibbles: '=' as D, padded with F to at least len hex digits (even). */
	public static String nibbles(String track, int len) {
		StringBuilder sb = new StringBuilder(track.replace('=', 'D'));
		while (sb.length() < len || sb.length() % 2 != 0) {
			sb.append('F');
		}
		return sb.toString();
	}

	/** The application's card sequence number (tag 5F34). */
	public byte[] sequenceNo() {
		return new byte[] { 0x01 };
	}

	/**
	 * The IC data of field 55 the chip gives for a transaction of amount (fen) on this day, ending
	 * with the transaction sequence counter (9F41); the ARQC (9F26) is the 3DES CBC-MAC of the
	 * amount, unpredictable number, date and ATC under a key of the card (the MD5 of its PAN).
	 */
	public byte[] iccData(long amountFen, int atc) throws Exception {
		Random random = new Random();
		String amount = String.format("%012d", amountFen);
		String date = new SimpleDateFormat("yyMMdd").format(new Date());
		String unpredictable = String.format("%08X", random.nextInt());
		String counter = String.format("%04X", atc & 0xFFFF);
		byte[] key = MessageDigest.getInstance("MD5").digest(cardno.getBytes(StandardCharsets.US_ASCII));
		byte[] k24 = new byte[24];
		for (int i = 0; i < 24; i++) {
			k24[i] = key[i % 16];
		}
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"), new IvParameterSpec(new byte[8]));
		String mac = hex(cipher.doFinal(bytes(amount + unpredictable + date + counter + "00")));
		String arqc = mac.substring(mac.length() - 16);
		StringBuilder tlv = new StringBuilder();
		tlv.append(tlv("9F26", arqc)).append(tlv("9F27", "80")).append(tlv("9F10", "07010103A00000010A01000000000000000000"))
				.append(tlv("9F37", unpredictable)).append(tlv("9F36", counter)).append(tlv("95", "0000000000"))
				.append(tlv("9A", date)).append(tlv("9C", "00")).append(tlv("9F02", amount)).append(tlv("5F2A", "0156"))
				.append(tlv("82", "7C00")).append(tlv("9F1A", "0156")).append(tlv("9F03", "000000000000"))
				.append(tlv("9F33", "E0E1C8")).append(tlv("9F34", "420300")).append(tlv("9F35", "22"))
				.append(tlv("84", "A000000333010101")).append(tlv("9F09", "0020"))
				.append(tlv("9F41", String.format("%08d", atc)));
		return bytes(tlv.toString());
	}

	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	/** Bytes of a hex string. */
	public static byte[] bytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		return Util.BinToHex(b, 0, b.length);
	}
}
