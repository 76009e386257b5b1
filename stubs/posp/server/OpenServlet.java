/*
 * Stand-in for the backend's "open" servlet: a merchant's registration. It creates the merchant (under review:
 * status 1, auditStatus 1) and its user, whose first password is the last six digits of the mobile; a registered
 * mobile, a taken merchant name or ID number, and a file not in the file store are refused. The initial password
 * goes out by SMS (kept by MessageServlet as msgType "open").
 */
package posp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

class OpenServlet implements PospServer.Servlet {

	/** 必填字段 **/
	private static final String[] FIELDS = { "userName", "trueName", "merchName", "idcard", "bizType", "accountno", "accountName",
			"bankName", "areaCode", "merchAddress", "signPath", "cert1Path", "cert2Path", "cert3Path", "bank1Path", "bank2Path" };

	private final PospState state;

	OpenServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) throws Exception {
		Properties refused = state.incomplete(request, FIELDS);
		if (refused != null) {
			return refused;
		}
		String mobile = request.getProperty("userName");
		if (!mobile.matches("1\\d{10}")) {
			return PospState.reply("30", "手机号码[" + mobile + "]有误");
		}
		if (PospState.find(state.users, "userName", mobile) != null) {
			return PospState.reply("15", "手机号码[" + mobile + "]已注册");
		}
		if (PospState.find(state.merchants, "merchName", request.getProperty("merchName")) != null) {
			return PospState.reply("15", "商户名称已经存在");
		}
		if (PospState.find(state.merchants, "identityCard", request.getProperty("idcard")) != null) {
			return PospState.reply("15", "该身份证号码已经存在");
		}
		JSONObject branch = PospState.find(state.branches, "value", request.getProperty("bankName"));
		if (branch == null) {
			return PospState.reply("25", "开户行[" + request.getProperty("bankName") + "]不存在");
		}

		int id = 0;
		for (JSONObject m : state.merchants) {
			id = Math.max(id, Integer.parseInt(m.getString("id")));
		}
		JSONObject merch = new JSONObject(true);
		merch.put("id", Integer.toString(id + 1));
		merch.put("merchno", state.branch.getString("branchno") + String.format("%05d", state.merchants.size() + 1));
		merch.put("legalName", request.getProperty("trueName"));
		merch.put("merchName", request.getProperty("merchName"));
		merch.put("identityCard", request.getProperty("idcard"));
		merch.put("address", request.getProperty("merchAddress"));
		merch.put("areaCode", request.getProperty("areaCode"));
		merch.put("signImg", request.getProperty("signPath"));
		merch.put("identity1Img", request.getProperty("cert1Path"));
		merch.put("identity2Img", request.getProperty("cert2Path"));
		merch.put("identity3Img", request.getProperty("cert3Path"));
		merch.put("accountno", request.getProperty("accountno"));
		merch.put("accountName", request.getProperty("accountName"));
		merch.put("mobile", mobile);
		merch.put("bankno", branch.getString("bankno"));
		merch.put("bankName", branch.getString("value"));
		merch.put("card1Img", request.getProperty("bank1Path"));
		merch.put("card2Img", request.getProperty("bank2Path"));
		// 待审核
		merch.put("status", "1");
		merch.put("bizType", request.getProperty("bizType"));
		merch.put("transCtrl", "1");
		merch.put("t0Rate", state.app.getString("appRateT0"));
		merch.put("t1Rate", state.app.getString("appRateT1"));
		merch.put("auditStatus", "1");
		merch.put("judgStatus", "0");
		merch.put("multi", new JSONArray());
		state.merchants.add(merch);

		JSONObject user = new JSONObject(true);
		user.put("userName", mobile);
		user.put("password", md5(mobile.substring(5)));
		user.put("merchId", merch.getString("id"));
		user.put("trueName", request.getProperty("trueName"));
		state.users.add(user);
		MessageServlet.send(mobile, "open", "您的商户注册资料已提交,登录密码为手机号码后六位,请等待审核。");
		return PospState.reply("00", "注册成功,初始密码为手机号码后六位,请等待审核");
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
