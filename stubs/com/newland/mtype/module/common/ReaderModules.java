/*
 * Stand-in for the firmware modules of a Newland reader (ME30; ME15 through the ME3x driver): card
 * reader, magnetic stripe, EMV kernel, PIN pad and LCD, as the SDK's Device hands them out.
 * The card presented is a setting: system property newland.card names a card number of the seed
 * cards (cards.json in the folder of system property posp.data, default stubs/posp/data); a card
 * whose service code starts with 2 or 6 is a chip card and is inserted, any other is swiped; a number
 * not among the seeds is a stripe card expiring 3012. Without the setting no card comes.
 * The PIN typed on the reader's keypad is the setting newland.pin; without it the cardholder cancels.
 * Keys: the master key is loaded under the reader's factory transfer key (the same one the app's
 * KeyIC.TRANSFER_ME30 holds), the PIN key under the master key; both are kept per reader serial
 * across connections, as in the reader's memory. The PIN block is ISO 9564 format 0 with the PAN of
 * the card read, 3DES-encrypted under the PIN key.
 */
package com.newland.mtype.module.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvotro.android.ftf.PresentedCard;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ReaderModules implements CardReader, Swiper, EmvModule, PinInput, LCD {

	/** 读卡器出厂的主密钥传输密钥 **/
	private static final byte[] TRANSFER_KEY = { (byte) 0x4E, (byte) 0x03, (byte) 0xDD, (byte) 0xE8, (byte) 0x6B, (byte) 0x34, (byte) 0x85,
			(byte) 0xAE, (byte) 0xB0, (byte) 0x67, (byte) 0x15, (byte) 0xDB, (byte) 0x3B, (byte) 0xFC, (byte) 0x6F, (byte) 0xBD };

	/** 每台读卡器(机身号)内存中的主密钥和工作密钥, 按索引号 **/
	private static final Map<String, Map<Integer, byte[]>> MAIN_KEYS = new HashMap<String, Map<Integer, byte[]>>();
	private static final Map<String, Map<Integer, byte[]>> PIN_KEYS = new HashMap<String, Map<Integer, byte[]>>();

	/** 每张卡的应用交易计数器(9F36) **/
	private static final Map<String, Integer> ATC = new HashMap<String, Integer>();

	private final String serialno;

	/** 本次读到的卡: 卡号, 二磁道(等效)数据, 有效期, 是否芯片卡 **/
	private String pan;
	private String track2;
	private String expDate;
	private boolean chip;

	private String screen = "";

	public ReaderModules(String serialno) {
		this.serialno = serialno;
	}

	/** Device.getStandardModule: 各模块 **/
	public Object get(ModuleType type) {
		return this;
	}

	@Override
	public Object getStandardModuleType() {
		return ModuleType.COMMON_CARDREADER;
	}

	/** 等待刷卡/插卡: 出示设置的卡, 芯片卡插入IC卡座, 其它刷磁条 **/
	@Override
	public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
			DeviceEventListener<OpenCardReaderEvent> listener) {
		// Unlike a real reader, which waits up to the timeout for a card to be swiped or inserted,
		// this stub reports at once on the calling thread; the timeout only becomes the seconds
		// passed to drawWithinTime, which ignores them.
		drawWithinTime(message, (int) unit.toSeconds(timeout));
		pan = null;
		final ModuleType[] opened = present() ? new ModuleType[] { chip ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER } : null;
		listener.onEvent(new OpenCardReaderEvent() {
			@Override
			public CardResultType getCardResultType() {
				return null;
			}

			@Override
			public ModuleType[] getOpenedCardReaders() {
				return opened;
			}
		}, listener.getUIHandler());
	}

	/** 读出设置的卡的数据, 没有设置卡时返回false **/
	private boolean present() {
		String cardno = System.getProperty("newland.card");
		if (cardno == null) {
			return false;
		}
		String service = "101";
		expDate = "3012";
		try {
			File seed = new File(System.getProperty("posp.data", "stubs/posp/data"), "cards.json");
			for (JSONObject card : JSON.parseArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JSONObject.class)) {
				if (cardno.equals(card.getString("cardno"))) {
					service = card.getString("serviceCode");
					expDate = card.getString("expDate");
				}
			}
		} catch (Exception e) {
			throw new DeviceRTException(1010, "读卡失败: " + e.getMessage());
		}
		pan = cardno;
		chip = service.startsWith("2") || service.startsWith("6");
		track2 = pan + "=" + expDate + service + "00000000";
		return true;
	}

	/**
	 * The body is empty because openCardReader has already reported before it returns, so no wait
	 * is pending here, whereas a real reader would stop waiting for the card.
	 */
	@Override
	public void cancelCardRead() {
	}

	/** 磁道数据(明文ASCII, "卡号=有效期服务代码..."); 芯片卡给出其二磁道等效数据, 没有三磁道 **/
	@Override
	public SwipResult readPlainResult(SwiperReadModel[] models) {
		if (pan == null) {
			return null;
		}
		final byte[] second = track2.getBytes(StandardCharsets.US_ASCII);
		// 三磁道: 刷磁条且要求读三磁道时; 芯片卡读出的只有二磁道等效数据
		final byte[] third = chip || !Arrays.asList(models).contains(SwiperReadModel.READ_THIRD_TRACK) ? null
				: PresentedCard.track3(pan, expDate).getBytes(StandardCharsets.US_ASCII);
		final String hash = hash(pan);
		return new SwipResult() {
			@Override
			public SwipResultType getRsltType() {
				return SwipResultType.SUCCESS;
			}

			@Override
			public byte[] getSecondTrackData() {
				return second;
			}

			@Override
			public byte[] getThirdTrackData() {
				return third;
			}

			@Override
			public Account getAccount() {
				return new Account() {
					@Override
					public String getAcctHashId() {
						return hash;
					}
				};
			}
		};
	}

	/** EMV流程: 读芯片数据, 强制联机, 请求联机时交给监听者 **/
	@Override
	public EmvTransController getEmvTransController(final EmvControllerListener listener) {
		return new EmvTransController() {
			@Override
			public void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline) {
				// The forceOnline flag is ignored, and the select-application, confirm and
				// PIN-entry callbacks are never made; a chip card always goes to onRequestOnline
				// and then onEmvFinished(true), whatever happened online, while a real EMV
				// kernel's outcome depends on the host's answer and the card.
				try {
					if (pan == null || !chip) {
						listener.onFallback(null);
						return;
					}
					EmvTransInfo info = transInfo(amount, cashback);
					listener.onRequestOnline(this, info);
					listener.onEmvFinished(true, info);
				} catch (Exception e) {
					listener.onError(this, e);
				}
			}
		};
	}

	/** 本次芯片交易的数据和55域标签 **/
	private EmvTransInfo transInfo(BigDecimal amount, BigDecimal cashback) throws Exception {
		int atc;
		synchronized (ATC) {
			atc = ATC.containsKey(pan) ? ATC.get(pan) + 1 : 1;
			ATC.put(pan, atc);
		}
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		String date = new SimpleDateFormat("yyMMdd").format(new Date());
		final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();
		tags.put(0x9F27, "80");
		tags.put(0x9F10, "07010103A0A000010A01000000000000000000");
		tags.put(0x9F37, hex(unpredictable));
		tags.put(0x9F36, String.format("%04X", atc));
		tags.put(0x95, "0000000000");
		tags.put(0x9A, date);
		tags.put(0x9C, "00");
		tags.put(0x9F02, String.format("%012d", amount.movePointRight(2).longValue()));
		tags.put(0x5F2A, "0156");
		tags.put(0x82, "7C00");
		tags.put(0x9F1A, "0156");
		tags.put(0x9F03, String.format("%012d", cashback.movePointRight(2).longValue()));
		tags.put(0x9F33, "E0E1C8");
		tags.put(0x9F34, "420300");
		tags.put(0x9F35, "22");
		String ifd = ("00000000" + serialno).substring(serialno.length());
		tags.put(0x9F1E, hex(ifd.getBytes(StandardCharsets.US_ASCII)));
		tags.put(0x84, "A000000333010101");
		tags.put(0x9F09, "0030");
		tags.put(0x9F41, String.format("%08d", atc));
		// 应用密文(ARQC): 卡片对交易数据的校验, 由卡号、金额、日期、随机数和计数器算出
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// A real EMV card computes its ARQC as a MAC under a key held in the card; here 9F26 is
		// just the first 8 bytes of a SHA-256 digest of these fields, with no card key involved.
		md.update((pan + tags.get(0x9F02) + date + tags.get(0x9F37) + tags.get(0x9F36)).getBytes(StandardCharsets.US_ASCII));
		tags.put(0x9F26, hex(md.digest()).substring(0, 16));
		final String seq = "01";
		return new EmvTransInfo() {
			@Override
			public String getCardNo() {
				return pan;
			}

			@Override
			public byte[] getTrack_2_eqv_data() {
				String t = track2.replace('=', 'D');
				return unhex(t.length() % 2 == 0 ? t : t + "F");
			}

			@Override
			public String getCardExpirationDate() {
				return expDate + "31";
			}

			@Override
			public String getCardSequenceNumber() {
				return seq;
			}

			@Override
			public TLVPackage setExternalInfoPackage(final List<Integer> wanted) {
				return new TLVPackage() {
					@Override
					public byte[] pack() {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						for (Integer tag : wanted) {
							String value = tags.get(tag);
							if (value == null) {
								continue;
							}
							byte[] t = unhex(tag > 0xFF ? String.format("%04X", tag) : String.format("%02X", tag));
							byte[] v = unhex(value);
							out.write(t, 0, t.length);
							if (v.length > 127) {
								out.write(0x81);
							}
							out.write(v.length);
							out.write(v, 0, v.length);
						}
						return out.toByteArray();
					}
				};
			}
		};
	}

	/** 装载主密钥: 用出厂传输密钥解密, 校验值相符才保存 **/
	@Override
	public byte[] loadMainKeyAndVerify(KekUsingType kekUsing, int mkIndex, byte[] cipherKey, byte[] checkValue, int kekIndex) {
		byte[] key = des(false, TRANSFER_KEY, cipherKey);
		byte[] check = verify(key, checkValue);
		synchronized (MAIN_KEYS) {
			slots(MAIN_KEYS).put(mkIndex, key);
		}
		return check;
	}

	/** 装载工作密钥: 用主密钥解密, 校验值相符才保存 **/
	@Override
	public byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mkIndex, int wkIndex, byte[] cipherKey, byte[] checkValue) {
		byte[] mainKey;
		synchronized (MAIN_KEYS) {
			mainKey = slots(MAIN_KEYS).get(mkIndex);
		}
		if (mainKey == null) {
			throw new DeviceRTException(1021, "主密钥[" + mkIndex + "]不存在");
		}
		byte[] key = des(false, mainKey, cipherKey);
		byte[] check = verify(key, checkValue);
		synchronized (MAIN_KEYS) {
			slots(PIN_KEYS).put(wkIndex, key);
		}
		return check;
	}

	private Map<Integer, byte[]> slots(Map<String, Map<Integer, byte[]>> keys) {
		if (!keys.containsKey(serialno)) {
			keys.put(serialno, new HashMap<Integer, byte[]>());
		}
		return keys.get(serialno);
	}

	private static byte[] verify(byte[] key, byte[] checkValue) {
		byte[] check = des(true, key, new byte[8]);
		for (int i = 0; i < checkValue.length && i < 8; i++) {
			if (check[i] != checkValue[i]) {
				throw new DeviceRTException(1020, "密钥校验值错误");
			}
		}
		return check;
	}

	/** 持卡人在键盘上输入密码(设置newland.pin), 以工作密钥加密PIN块; 取消时返回null **/
	@Override
	public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountType, String account,
			int maxLength, byte[] padding, boolean enterEnabled, String message, long timeout, TimeUnit unit) {
		drawWithinTime(message, (int) unit.toSeconds(timeout));
		String pin = System.getProperty("newland.pin");
		if (pin == null) {
			return null;
		}
		if (pan == null || !hash(pan).equals(account)) {
			throw new DeviceRTException(1030, "帐号不符");
		}
		byte[] pinKey;
		synchronized (MAIN_KEYS) {
			pinKey = slots(PIN_KEYS).get(key.getIndex());
		}
		if (pinKey == null) {
			throw new DeviceRTException(1031, "工作密钥[" + key.getIndex() + "]不存在");
		}
		if (pin.length() > maxLength) {
			pin = pin.substring(0, maxLength);
		}
		final byte[] encrypted;
		if (pin.isEmpty()) {
			encrypted = unhex("FFFFFFFFFFFFFFFF");
		} else {
			byte[] block = unhex(("0" + pin.length() + pin + "FFFFFFFFFFFFFFFF").substring(0, 16));
			byte[] acct = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
			for (int i = 0; i < 8; i++) {
				block[i] ^= acct[i];
			}
			encrypted = des(true, pinKey, block);
		}
		return new PinInputEvent() {
			@Override
			public byte[] getEncrypPin() {
				return encrypted;
			}
		};
	}

	@Override
	public void clearScreen() {
		screen = "";
	}

	@Override
	public void drawWithinTime(String message, int seconds) {
		// This only stores the text for toString: the seconds are ignored and nothing is displayed
		// or cleared afterwards, unlike a reader's LCD, which shows the message on its screen.
		screen = message;
	}

	@Override
	public String toString() {
		return "ReaderModules[" + serialno + ", screen=" + screen + "]";
	}

	/** 帐号在读卡器内的标识(卡号的摘要) **/
	private static String hash(String pan) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(pan.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new DeviceRTException(1040, e.getMessage());
		}
	}

	/** DES(8字节密钥)/3DES(16字节密钥) ECB, 不填充 **/
	private static byte[] des(boolean encrypt, byte[] key, byte[] data) {
		try {
			byte[] k = new byte[24];
			for (int i = 0; i < 24; i++) {
				k[i] = key[i % key.length];
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new DeviceRTException(1050, "加密失败: " + e.getMessage());
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
