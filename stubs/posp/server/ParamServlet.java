/*
 * Stand-in for the backend's "param" servlet: parameter queries selected by queryType.
 */
package posp.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Properties;

class ParamServlet implements PospServer.Servlet {

	private final PospState state;
	private final PospServer.Servlet register;
	private final PospServer.Servlet merchStatus;
	private final PospServer.Servlet cardRisk;

	ParamServlet(PospState state) throws IOException {
		this.state = state;
		register = new RegisterParamServlet(state);
		merchStatus = new MerchStatusParamServlet(state);
		cardRisk = new CardValidServlet(state, "param");
	}

	@Override
	public Properties service(Properties request) throws Exception {
		String queryType = request.getProperty("queryType");
		switch (String.valueOf(queryType)) {
		case "3042":
			return multiMerch(request.getProperty("arg1"));
		case "3201":
		case "3202":
		case "3203":
		case "3022":
		case "3031":
			return register.service(request);
		case "3103":
			return merchStatus.service(request);
		case "3204":
		case "3206":
			return cardRisk.service(request);
		default:
			return PospState.reply("12", "不支持的查询类型[" + queryType + "]");
		}
	}

	/** 3042: 某一行业(多费率类型)下的商户 **/
	private Properties multiMerch(String multiCode) {
		JSONObject type = PospState.find(state.multiTypes, "multiCode", multiCode);
		if (type == null) {
			return PospState.reply("25", "行业类型[" + multiCode + "]不存在");
		}
		Properties reply = PospState.reply("00", "查询成功");
		reply.put("result", type.getJSONArray("merchants").toJSONString());
		return reply;
	}
}
