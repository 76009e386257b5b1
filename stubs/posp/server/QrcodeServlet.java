/*
 * Stand-in for the backend's QR payment servlets ("passiveQrcodePay", "qrcodeOrderQuery", "swiperPay", "orderQuery")
 * and for the wallet channels behind them (Alipay, WeChat): the customers' wallets with their payment codes, wallet
 * types and balances are seeded from wallets.json of the data folder. Orders are kept here; a paid order takes its
 * amount from the wallet's balance and is recorded in state.trans as a QR transaction (transType "2").
 * The customer's wallet app is outside the program: a run plays it with QrcodeServlet.pay(qrContent, payCode).
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class QrcodeServlet implements PospServer.Servlet {

	/** 钱包类型: 1 支付宝, 2 微信 **/
	private static final String WECHAT = "2";

	/** 订单与钱包, 同一后台的四个Servlet共用, 后台重新启动时重建 **/
	private static Book book;

	private final String name;

	QrcodeServlet(PospState state, String name) throws IOException {
		this.name = name;
		synchronized (QrcodeServlet.class) {
			if (book == null || book.state != state) {
				book = new Book(state);
			}
		}
	}

	/**
	 * 顾客的钱包App: 扫描二维码内容qrContent, 用付款码为payCode的钱包支付该订单.
	 * 返回钱包显示的渠道订单号; 支付不成时抛出异常, 其消息即钱包显示的原因.
	 */
	public static String pay(String qrContent, String payCode) {
		return book.payByQrcode(qrContent, payCode);
	}

	@Override
	public Properties service(Properties request) {
		JSONObject user = book.state.user(request);
		if (user == null) {
			return PospState.unknownUser(request);
		}
		if ("passiveQrcodePay".equals(name) || "swiperPay".equals(name)) {
			BigDecimal amount;
			try {
				amount = new BigDecimal(request.getProperty("amount")).setScale(2);
			} catch (RuntimeException e) {
				return PospState.reply("13", "交易金额[" + request.getProperty("amount") + "]有误");
			}
			if (amount.signum() <= 0) {
				return PospState.reply("13", "交易金额[" + amount + "]有误");
			}
			JSONObject order = book.newOrder(user, amount);
			Properties reply = PospState.reply("00", "下单成功");
			reply.put("refno", order.getString("orderno"));
			if ("passiveQrcodePay".equals(name)) {
				reply.put("barCode", order.getString("barCode"));
			} else {
				// 付款码交给钱包渠道扣款, 结果由orderQuery查询
				synchronized (book) {
					String[] refusal = book.charge(order, book.wallet(request.getProperty("authCode")));
					if (refusal != null) {
						order.put("status", "2");
						order.put("respCode", refusal[0]);
						order.put("message", refusal[1]);
					}
				}
			}
			return reply;
		}
		JSONObject order = book.order(request.getProperty("orderno"), user);
		if (order == null) {
			return PospState.reply("25", "订单[" + request.getProperty("orderno") + "]不存在");
		}
		synchronized (book) {
			String status = order.getString("status");
			if ("qrcodeOrderQuery".equals(name)) {
				Properties reply = PospState.reply("00", "查询成功");
				reply.put("status", status);
				if ("1".equals(status)) {
					reply.put("payType", order.getString("payType"));
					reply.put("channelOrderno", order.getString("channelOrderno"));
				}
				return reply;
			}
			// orderQuery
			if ("2".equals(status)) {
				return PospState.reply(order.getString("respCode"), order.getString("message"));
			}
			Properties reply = PospState.reply("00", "查询成功");
			if ("1".equals(status)) {
				reply.put("status", "SUCCESS");
				// 发行方: 钱包类型(1 支付宝, 2 微信)
				reply.put("bankType", order.getString("payType"));
				reply.put("transactionId", order.getString("orderno"));
				reply.put("outTransactionId", order.getString("channelOrderno"));
			} else {
				reply.put("status", "USERPAYING");
			}
			return reply;
		}
	}

	/** 订单(status: 0 等待支付, 1 已支付, 2 支付失败)与顾客的钱包 **/
	private static class Book {

		private final PospState state;

		private final List<JSONObject> wallets;

		private final List<JSONObject> orders = new ArrayList<JSONObject>();

		private int seq;

		Book(PospState state) throws IOException {
			this.state = state;
			wallets = state.seed("wallets.json");
		}

		synchronized JSONObject newOrder(JSONObject user, BigDecimal amount) {
			String orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
			JSONObject order = new JSONObject();
			order.put("orderno", orderno);
			order.put("userName", user.getString("userName"));
			order.put("merchId", user.getString("merchId"));
			order.put("amount", amount);
			order.put("status", "0");
			order.put("barCode", "https://qr.posp.example/pay/" + orderno);
			orders.add(order);
			return order;
		}

		synchronized JSONObject order(String orderno, JSONObject user) {
			JSONObject order = orderno == null ? null : PospState.find(orders, "orderno", orderno);
			return order != null && order.getString("userName").equals(user.getString("userName")) ? order : null;
		}

		synchronized JSONObject wallet(String payCode) {
			return payCode == null ? null : PospState.find(wallets, "payCode", payCode);
		}

		synchronized String payByQrcode(String qrContent, String payCode) {
			JSONObject order = PospState.find(orders, "barCode", qrContent);
			if (order == null || !"0".equals(order.getString("status"))) {
				throw new IllegalStateException("二维码已失效");
			}
			String[] refusal = charge(order, wallet(payCode));
			if (refusal != null) {
				throw new IllegalStateException(refusal[1]);
			}
			return order.getString("channelOrderno");
		}

		/** 从钱包扣款, 成功则订单已支付并记为二维码交易(返回null); 否则返回拒绝的响应码与原因 **/
		synchronized String[] charge(JSONObject order, JSONObject wallet) {
			BigDecimal amount = order.getBigDecimal("amount");
			if (wallet == null) {
				return new String[] { "14", "无效付款码" };
			} else if (wallet.getBigDecimal("balance").compareTo(amount) < 0) {
				return new String[] { "51", "余额不足" };
			} else {
				wallet.put("balance", wallet.getBigDecimal("balance").subtract(amount));
				Date now = new Date();
				String payType = wallet.getString("walletType");
				order.put("status", "1");
				order.put("payType", payType);
				order.put("channelOrderno", (WECHAT.equals(payType) ? "4200" : "2088")
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%06d", ++seq));
				JSONObject merch = PospState.find(state.merchants, "id", order.getString("merchId"));
				JSONObject trans = new JSONObject();
				trans.put("userName", merch.getString("mobile"));
				trans.put("transType", "2");
				trans.put("transDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
				trans.put("transTime", new SimpleDateFormat("HH:mm:ss").format(now));
				trans.put("backupOrderno", order.getString("orderno"));
				trans.put("transAmount", amount);
				trans.put("pay_type", "0");
				synchronized (state.trans) {
					state.trans.add(trans);
				}
				return null;
			}
		}
	}
}
