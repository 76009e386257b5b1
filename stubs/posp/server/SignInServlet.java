/*
 * Stand-in for the backend's "signIn" servlet: issues TMK and TPK for a terminal under the transport key.
 * Each sign-in makes a new random master key and PIN key for the terminal (serialno), keeps them in
 * clear on the terminal's record (keys "tmk", "tpk", hex) for checking PIN blocks, and answers both
 * 3DES-encrypted under PospState.TRANSPORT_KEY (hex), as AbsSwiperCard and the readers decrypt them.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class SignInServlet implements PospServer.Servlet {

	private final PospState state;

	private final SecureRandom random = new SecureRandom();

	SignInServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) throws Exception {
		String serialno = request.getProperty("serialno");
		JSONObject term = state.boundTerm(serialno);
		if (term == null) {
			return PospState.reply("03", "终端[" + serialno + "]未登记");
		}
		byte[] tmk = new byte[16];
		byte[] tpk = new byte[16];
		random.nextBytes(tmk);
		random.nextBytes(tpk);
		synchronized (term) {
			term.put("tmk", hex(tmk));
			term.put("tpk", hex(tpk));
		}
		Properties reply = PospState.reply("00", "签到成功");
		reply.put("TMK", hex(des(true, PospState.TRANSPORT_KEY, tmk)));
		reply.put("TPK", hex(des(true, PospState.TRANSPORT_KEY, tpk)));
		return reply;
	}

	/** DES(8字节密钥)/3DES(16字节密钥, K1K2K1) ECB, 不填充 **/
	static byte[] des(boolean encrypt, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		for (int i = 0; i < 24; i++) {
			k[i] = key[i % key.length];
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
