/*
 * Stand-in for the backend's card transaction servlets ("consum", "cardQuery"; the servlet name is the transType).
 * The card is found by the PAN of track2 among the seed cards; a chip card (service code 2xx/6xx) must
 * come with its chip data (field55). field52 is checked as an ISO 9564 format 0 PIN block under the TPK
 * that signIn issued to the terminal (serialno). consum debits the card's balance and records the
 * transaction in state.trans; cardQuery answers the balance.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

class TransServlet implements PospServer.Servlet {

	/** 系统流水号, 所有终端共用 **/
	private static final AtomicInteger TRACE = new AtomicInteger();

	private final PospState state;

	private final String name;

	TransServlet(PospState state, String name) {
		this.state = state;
		this.name = name;
	}

	@Override
	public Properties service(Properties request) throws Exception {
		String serialno = request.getProperty("serialno");
		JSONObject term = state.boundTerm(serialno);
		if (term == null) {
			return PospState.reply("03", "终端[" + serialno + "]未登记");
		}
		String tpk = term.getString("tpk");
		if (tpk == null) {
			return PospState.reply("A0", "终端未签到");
		}
		String track2 = request.getProperty("track2");
		if (track2 == null || track2.indexOf('=') < 13) {
			return PospState.reply("14", "无效卡号");
		}
		String pan = track2.substring(0, track2.indexOf('='));
		JSONObject card = PospState.find(state.cards, "cardno", pan);
		if (card == null) {
			return PospState.reply("14", "无效卡号[" + mask(pan) + "]");
		}
		String service = track2.substring(track2.indexOf('=') + 5, Math.min(track2.length(), track2.indexOf('=') + 6));
		if (("2".equals(service) || "6".equals(service)) && !chipData(request.getProperty("field55"))) {
			return PospState.reply("45", "芯片卡请插卡交易");
		}
		String exp = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
		if (exp.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
			return PospState.reply("54", "卡片已过期");
		}
		if (!card.getString("pin").equals(pin(request.getProperty("field52"), tpk, pan))) {
			return PospState.reply("55", "密码错误");
		}

		JSONObject merch = PospState.find(state.merchants, "id", term.getString("merchId"));
		Date now = new Date();
		String traceno = String.format("%06d", TRACE.incrementAndGet() % 1000000);
		Properties reply;
		synchronized (card) {
			BigDecimal balance = card.getBigDecimal("balance");
			if ("cardQuery".equals(name)) {
				reply = PospState.reply("00", "查询成功");
				reply.put("amount", balance.setScale(2).toPlainString());
			} else {
				BigDecimal amount = new BigDecimal(request.getProperty("amount")).setScale(2, RoundingMode.HALF_UP);
				if (amount.signum() <= 0) {
					return PospState.reply("13", "无效金额");
				}
				if (balance.compareTo(amount) < 0) {
					return PospState.reply("51", "余额不足");
				}
				card.put("balance", balance.subtract(amount).setScale(2).toPlainString());
				reply = PospState.reply("00", "交易成功");
				reply.put("amount", amount.toPlainString());
			}
		}
		String refno = new SimpleDateFormat("yyMMdd").format(now) + traceno;
		String termno = termno(serialno);
		reply.put("refno", refno);
		reply.put("cardno", mask(pan));
		reply.put("termno", termno);
		reply.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		reply.put("bankName", card.getString("bankName"));
		if ("consum".equals(name)) {
			String bizType = request.getProperty("bizType", "02002");
			JSONObject tran = new JSONObject();
			tran.put("userName", merch.getString("mobile"));
			tran.put("transType", "1");
			tran.put("transDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
			tran.put("transTime", new SimpleDateFormat("HH:mm:ss").format(now));
			tran.put("codeMemo", "消费");
			tran.put("cardno", mask(pan));
			tran.put("amount", reply.getProperty("amount"));
			tran.put("traceno", traceno);
			tran.put("batchno", "000001");
			tran.put("settleType", "02001".equals(bizType) ? "2" : "1");
			tran.put("refno", refno);
			tran.put("termno", termno);
			tran.put("bizType", bizType);
			tran.put("bankName", card.getString("bankName"));
			tran.put("address", merch.getString("address"));
			tran.put("ticket", "");
			synchronized (state.trans) {
				state.trans.add(tran);
			}
		}
		return reply;
	}

	/** 解开PIN块(ISO 9564格式0): TPK解密后与"0000"+卡号右12位(不含校验位)异或, 无PIN块或格式不符返回null **/
	private static String pin(String field52, String tpk, String pan) throws Exception {
		if (field52 == null || field52.length() != 16) {
			return null;
		}
		byte[] block = SignInServlet.des(false, SignInServlet.unhex(tpk), SignInServlet.unhex(field52));
		byte[] account = SignInServlet.unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			block[i] ^= account[i];
		}
		String clear = SignInServlet.hex(block);
		int len = Character.digit(clear.charAt(1), 16);
		if (clear.charAt(0) != '0' || len < 4 || len > 12 || !clear.substring(2 + len).matches("F*")) {
			return null;
		}
		return clear.substring(2, 2 + len);
	}

	/** 芯片数据(55域)须是TLV格式, 且带应用密文(9F26) **/
	private static boolean chipData(String field55) {
		if (field55 == null || field55.isEmpty() || field55.length() % 2 != 0) {
			return false;
		}
		byte[] b = SignInServlet.unhex(field55);
		boolean arqc = false;
		int i = 0;
		while (i < b.length) {
			int tag = b[i++] & 0xFF;
			// Only tags of one or two bytes are read here: after a first byte ending in 1F the
			// next byte is always taken as the last tag byte, whereas in the BER-TLV coding used
			// by EMV a second tag byte with its high bit set announces a further tag byte.
			if ((tag & 0x1F) == 0x1F) {
				if (i >= b.length) {
					return false;
				}
				tag = (tag << 8) | (b[i++] & 0xFF);
			}
			if (i >= b.length) {
				return false;
			}
			int len = b[i++] & 0xFF;
			// Only the one-byte length form and the 81 form are read here; a first length byte
			// such as 82, which in BER-TLV announces two following length bytes, is taken here as
			// the length itself.
			if (len == 0x81 && i < b.length) {
				len = b[i++] & 0xFF;
			}
			if (i + len > b.length) {
				return false;
			}
			arqc |= tag == 0x9F26 && len == 8;
			i += len;
		}
		return arqc;
	}

	/** 终端号: 机身号数字的后8位 **/
	private static String termno(String serialno) {
		String digits = serialno.replaceAll("\\D", "");
		return String.format("%8s", digits.length() > 8 ? digits.substring(digits.length() - 8) : digits).replace(' ', '0');
	}

	/** 卡号屏蔽: 与App显示一致, 保留前6位和后3位 **/
	static String mask(String cardno) {
		StringBuilder sb = new StringBuilder(cardno);
		for (int i = 6; i <= cardno.length() - 4; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}
}
