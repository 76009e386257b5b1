/*
 * Stand-in for the backend's "transDetail" servlet: one card transaction by reference number.
 * Request: userName, refno, transType "1". Answer: transInfo, the merchant's record of that reference
 * (ticket: filePath of the signature uploaded for it, see sign()).
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

class TransDetailServlet implements PospServer.Servlet {

	private final PospState state;

	TransDetailServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		JSONObject tran = find(state, request.getProperty("userName"), request.getProperty("refno"));
		if (tran == null || !"1".equals(request.getProperty("transType"))) {
			return PospState.reply("25", "交易[" + request.getProperty("refno") + "]不存在");
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("transInfo", tran.toJSONString());
		return reply;
	}

	/** 商户的一笔刷卡交易, userName为null时不限商户 **/
	static JSONObject find(PospState state, String userName, String refno) {
		synchronized (state.trans) {
			for (JSONObject tran : state.trans) {
				if ("1".equals(tran.getString("transType")) && String.valueOf(refno).equals(tran.getString("refno"))
						&& (userName == null || userName.equals(tran.getString("userName")))) {
					return tran;
				}
			}
		}
		return null;
	}

	/** 交易签名(文件类型1001)上传后, 其文件路径记入参考号(remark)对应的交易 **/
	static void sign(PospState state, String refno, String filePath) {
		JSONObject tran = find(state, null, refno);
		if (tran != null) {
			tran.put("ticket", filePath);
		}
	}
}
