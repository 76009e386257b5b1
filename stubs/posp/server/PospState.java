/*
 * Stand-in for the payment backend's database: merchants, users, terminal stock and bindings,
 * multi-rate types with their merchants, bank cards (PIN, balance), transactions and stored files.
 * Seeded from the JSON files of the data folder; uploaded/stored files live in java.io.tmpdir/posp-files.
 */
package posp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

class PospState {

	/** 与App之间传输TMK/TPK的密钥, 与App的KeyIC.ENCRYPT_KEY相同 **/
	static final byte[] TRANSPORT_KEY = { (byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07, (byte) 0xE2, (byte) 0x4D, (byte) 0xB8, (byte) 0x16,
			(byte) 0x6F, (byte) 0xC3, (byte) 0x29, (byte) 0x8E, (byte) 0x54, (byte) 0xA7, (byte) 0x1B, (byte) 0xD0 };

	final JSONObject branch;
	final JSONObject app;
	final List<JSONObject> merchants;
	final List<JSONObject> users;
	final List<JSONObject> terms;
	final List<JSONObject> multiTypes;
	final List<JSONObject> cards;
	/** 银行营业网点(开户行), 注册与结算卡修改共用 **/
	final List<JSONObject> branches;
	final List<JSONObject> trans = new ArrayList<JSONObject>();
	final File files = new File(System.getProperty("java.io.tmpdir"), "posp-files");

	private final File data;

	PospState(File data) throws IOException {
		this.data = data;
		JSONObject branchData = JSON.parseObject(read(data, "branch.json"));
		branch = branchData.getJSONObject("branch");
		app = branchData.getJSONObject("app");
		merchants = list(data, "merchants.json");
		users = list(data, "users.json");
		terms = list(data, "terms.json");
		multiTypes = list(data, "multi.json");
		cards = list(data, "cards.json");
		branches = list(data, "branches.json");
		// 预置的文件(证件照片, 升级包)放入文件库
		Path from = new File(data, "files").toPath();
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path to = files.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static String read(File data, String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private static List<JSONObject> list(File data, String name) throws IOException {
		return JSON.parseArray(read(data, name), JSONObject.class);
	}

	/** 数据目录中其它的种子数据(卡BIN, 钱包, 历史交易) **/
	List<JSONObject> seed(String name) throws IOException {
		return list(data, name);
	}

	/** 按字段值查找一条记录, 找不到返回null **/
	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject obj : list) {
			if (obj.getString(key).equals(value)) {
				return obj;
			}
		}
		return null;
	}

	/** 请求中userName的用户, 不存在时为null(应答unknownUser) **/
	JSONObject user(Properties request) {
		return find(users, "userName", request.getProperty("userName"));
	}

	static Properties unknownUser(Properties request) {
		return reply("14", "用户[" + request.getProperty("userName") + "]不存在");
	}

	/** 用户所属的商户 **/
	JSONObject merchOf(JSONObject user) {
		return find(merchants, "id", user.getString("merchId"));
	}

	/** 审核被拒绝的商户重新提交资料: 同新注册的商户一样重新进入审核, 不再有拒绝原因 **/
	static void resubmitted(JSONObject merch) {
		if ("2".equals(merch.getString("auditStatus")) || "2".equals(merch.getString("judgStatus"))) {
			merch.put("auditStatus", "1");
			merch.put("judgStatus", "0");
			merch.remove("reason");
		}
	}

	/** 已绑定到商户(登记)的终端, 否则为null **/
	JSONObject boundTerm(String serialno) {
		JSONObject term = find(terms, "serialno", String.valueOf(serialno));
		return term == null || term.getString("merchId") == null || term.getString("merchId").isEmpty() ? null : term;
	}

	/** 当前提供的APP版本: 系统属性posp.version, 默认为机构数据中的版本 **/
	String version() {
		return System.getProperty("posp.version", app.getString("appVersion"));
	}

	/** 文件库中的文件, 路径越出文件库时返回null **/
	File file(String path) {
		Path p = files.toPath().resolve(path).normalize();
		return p.startsWith(files.toPath()) ? p.toFile() : null;
	}

	/** 缺少的必填字段, 或文件库中没有的文件(字段名以Path结尾)的拒绝应答; 都齐全时为null **/
	Properties incomplete(Properties request, String... fields) {
		for (String field : fields) {
			String value = request.getProperty(field, "");
			if (value.trim().isEmpty()) {
				return reply("30", "缺少字段[" + field + "]");
			}
			if (field.endsWith("Path")) {
				File file = file(value);
				if (file == null || !file.isFile()) {
					return reply("31", "文件[" + value + "]不存在,请重新上传");
				}
			}
		}
		return null;
	}

	static Properties reply(String respCode, String message) {
		Properties reply = new Properties();
		reply.put("respCode", respCode);
		reply.put("message", message);
		return reply;
	}
}
