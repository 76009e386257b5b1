/*
 * Logs a user in from the login screen and rebuilds the local tables from the login response. run
 * reads the phone number, password and remember-password box, rejects empty or malformed input,
 * then creates the DAOs, which every save method needs. It sends the login request and, on
 * response code "00", writes the data in this order: terminals, app and branch settings, merchant,
 * multi-rate types and their merchants, user, and the review-refusal reason. It then opens
 * MainActivity. Any exception aborts the rest and is shown through the handler, and the progress
 * dialog is always closed at the end.
 */
package com.miradex.mpos.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.bean.AppBean;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.MultiMerchBean;
import com.miradex.mpos.bean.MultiTypeBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.posp.util.Base64Util;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.comm.util.Md5Util;
import com.miradex.mpos.dao.impl.AppDao;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.MultiMerchDao;
import com.miradex.mpos.dao.impl.MultiTypeDao;
import com.miradex.mpos.dao.impl.RefuseReasonDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.util.S100Util;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UserLoginThread implements Runnable {
	
	/**
	 * The DAOs are created in run only after the input checks pass. The save methods use them, so
	 * those methods must not be called before that step.
	 */
	private TermDao termDao;
	private AppDao appDao;
	private UserDao userDao;
	private MerchDao merchDao;
	private MultiTypeDao multiTypeDao;
	private MultiMerchDao multiMerchDao;
	private RefuseReasonDao refuseReasonDao;
	
	/**
	 * Progress text, messages and closing the progress dialog all go through UIUtil with this
	 * handler. The activity is used for reading views, SharedPreferences and navigation.
	 */
	private Handler handler;
	private Activity activity;
	
	/**
	 * Only stores its arguments. No work is done until run is called.
	 */
	public UserLoginThread(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Each early return, the failed-login branch and the catch all end in the finally block, so
	 * the progress dialog is closed on every path.
	 */
	public void run() {
		try {
			LogUtil.info("用户开始登陆");

			// 登陆手机号验证
			EditText userComp = (EditText) activity.findViewById(R.id.login_user);
			String userName = userComp.getText().toString();
			if (Util.isEmpty(userName)) {
				UIUtil.showMessage(handler, "请输入手机号码");
				return;
			}

			// 手机号码长度验证
			if (userName.length() != 11) {
				UIUtil.showMessage(handler, "手机号码的长度["
						+ userName.length() + "]有误");
				return;
			}

			EditText pwdComp = (EditText) activity.findViewById(R.id.login_pwd);
			String userPwd = pwdComp.getText().toString();

			// 登陆密码验证
			if (Util.isEmpty(userPwd)) {
				UIUtil.showMessage(handler, "请输入登陆密码");
				return;
			}

			// 初始化对象
			termDao = new TermDao(activity);
			appDao = new AppDao(activity);
			userDao = new UserDao(activity);
			merchDao = new MerchDao(activity);
			multiTypeDao = new MultiTypeDao(activity);
			multiMerchDao = new MultiMerchDao(activity);
			
			// 提示
			UIUtil.showProgressText(handler, "正在登陆,请稍候...");

			// 保存用户相关的数据值，包括是否记住密码
			CheckBox remComp = (CheckBox) activity
					.findViewById(R.id.login_rem);
			// The bean is filled now and stored only in saveUserInfo, after the merchant step. The
			// password is Base64Util-encoded from its default-charset bytes, and the checkbox
			// becomes "YES" or "NO".
			UserBean user = new UserBean();
			user.setLoginName(userName);
			user.setPassword(Base64Util.encrypt(userPwd.getBytes()));
			if (remComp.isChecked()) {
				user.setRemPwd("YES");
			} else {
				user.setRemPwd("NO");
			}
			
			// 向后台请求数据
			LogUtil.info("向后台请求数据");
			// The request carries the MD5 of the password, not the Base64 value kept locally.
			Properties request = buildLoginMessage(userName, userPwd);
			PospComm comm = new PospCommImpl(handler, "login");
			Properties response = comm.receiveBySend(request, true);
			String respCode = response.getProperty("respCode");
			String message = response.getProperty("message");
			// Only "00" counts as success. Any other code shows the server's message and leaves
			// the local tables unchanged.
			if ("00".equals(respCode)) { // 说明登陆成功
				LogUtil.info("登陆成功");

				// 更新本地数据库数据
				UIUtil.showProgressText(handler, "更新本地终端信息");
				// A missing "term" key becomes "[]", which saveTermInfo treats as an empty list
				// and uses to delete every local terminal. An empty-string value, by contrast,
				// leaves local terminals untouched.
				if (response.containsKey("term")) {
					saveTermInfo(response.getProperty("term"));
				} else {
					saveTermInfo("[]");
				}

				// The app, merchant and user steps throw when their data is missing. Tables
				// already rewritten before the throw stay rewritten, and the user is not sent to
				// the main screen.
				saveAppInfo(response.getProperty("branch"), response.getProperty("app"));
				MerchBean merch = saveMerchInfo(response.getProperty("merch"));
				saveMultiType(response.getProperty("multi"));
				saveUserInfo(user, merch, response.getProperty("user"));

				// 保存审核拒绝原因
				String reasonTmp = response.getProperty("reason");
				LogUtil.info(new StringBuilder("--->>审核拒绝原因：").append(reasonTmp).toString());
				// A null reason is replaced by fixed text, so after a successful login the
				// "reason" key always holds a string. commit writes it synchronously.
				if (reasonTmp == null) {
					reasonTmp = "获取审核拒绝原因失败！";
				}
				SharedPreferences sharedPreferences = activity.getSharedPreferences("reason", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putString("reason", reasonTmp);
				editor.commit();

				// 仅在支持S100硬件时添加S100的IC参数
				if (S100Util.SUPPORT_S100) {
					S100Util.addS100IcParam();
				}

				// 跳转到主菜单界面
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				// Finishing removes the login activity from the back stack, so pressing back from
				// the main screen does not return to it.
				activity.finish();
			} else {
				LogUtil.info(new StringBuilder("登陆失败,返回码[")
						.append(respCode).append("],")
						.append(message).toString());
				UIUtil.showMessage(handler, message);
			}
		} catch (Exception e) {
			// The exception message is appended to the shown text, including the messages thrown
			// by the save methods.
			LogUtil.error("登陆失败", e);
			UIUtil.showMessage(handler, "登陆失败,"
					+ e.getMessage());
		} finally {
			// 关闭进度条
			UIUtil.stopProgressDialog(handler);
		}
	}
	
	/**
	 * 组织发往后台的参数
	 * @param userName
	 * @param userPwd
	 * @return
	 * @throws Exception
	 */
	private Properties buildLoginMessage(String userName, String userPwd) throws Exception {
		// Only two fields are sent: the raw phone number and the MD5 digest of the password.
		Properties request = new Properties();
		request.put("userName", userName);
		request.put("password", Md5Util.encrypt(userPwd));
		return request;
	}
	
	/**
	 * 保存APP信息
	 * @param branchInfo
	 * @param appInfo
	 * @throws Exception
	 */
	private AppBean saveAppInfo(String branchInfo, String appInfo) throws Exception {
		// 删除本地的APP信息
		LogUtil.info("清除本地的分公司信息");
		// The delete runs before the checks. If branch or app data is missing, the app table is
		// left empty and the thrown message ends the login.
		appDao.del();
		if(StrUtil.isEmpty(branchInfo)) {
			throw new Exception("未返回分公司信息");
		}
		
		if (StrUtil.isEmpty(appInfo)) {
			throw new Exception("未返回APP信息");
		}

		JSONObject app = JSONObject.parseObject(appInfo);
		JSONObject branch = JSONObject.parseObject(branchInfo);
		AppBean bean = new AppBean();
		bean.setBranchno(app.getString("branchno"));
		
		// 是否支持多费率
		if("2".equals(app.getString("appOpenMulti")) 
				&& "2".equals(branch.getString("openMulti"))) {
			LogUtil.info("该APP有一机多费率的功能");
			bean.setOpenMulti("2");
		} else {
			LogUtil.info("该APP没有一机多费率的功能, APP["
					+ app.getString("appOpenMulti") + "], 分公司["
					+ branch.getString("openMulti") + "]");
			bean.setOpenMulti("1");
		}
		
		// 是否支持T+0
		if("2".equals(app.getString("appOpenT0")) 
				&& "2".equals(branch.getString("openT0"))) {
			LogUtil.info("该APP有T+0的功能");
			bean.setOpenT0("2");
		} else {
			LogUtil.info("该APP没有T+0的功能, APP["
					+ app.getString("appOpenT0") + "], 分公司["
					+ branch.getString("openT0") + "]");
			bean.setOpenT0("1");
		}
		
		// 获取T+0起提金额，APP最新版本，APP展示内容
		bean.setT0MinAmount(branch.getString("t0MinAmount"));
		bean.setT0Rate(app.getString("appRateT0"));
		bean.setT1Rate(app.getString("appRateT1"));
		bean.setVersion(app.getString("appVersion"));
		bean.setAppHelpContent(app.getString("appHelpContent"));
		bean.setAppMyselfContent(app.getString("appMyselfContent"));
		
		LogUtil.info("重新创建本地的分公司信息");
		LogUtil.info(bean.toString());
		appDao.add(bean);

		return bean;
	}
	
	/**
	 * Replaces the stored merchant with the one in the response and maps the three server status
	 * fields to a single local status. It returns the bean for the user step.
	 */
	private MerchBean saveMerchInfo(String merchInfo) throws Exception {
		// 删除本地的商户信息
		LogUtil.info("清除本地的商户信息");
		merchDao.del();
		if(StrUtil.isEmpty(merchInfo)) {
			throw new Exception("未返回商户信息");
		}

		JSONObject merch = JSONObject.parseObject(merchInfo);
		MerchBean bean = new MerchBean();
		bean.setId(merch.getString("id"));
		// The branch number is a fixed value, not taken from the response.
		bean.setBranchno("8880110106");
		bean.setMerchno(merch.getString("merchno"));
		bean.setTrueName(merch.getString("legalName"));
		bean.setMerchName(merch.getString("merchName"));
		bean.setIdentityCard(merch.getString("identityCard"));
		bean.setAddress(merch.getString("address"));
		bean.setCert1(merch.getString("identity1Img"));
		bean.setCert2(merch.getString("identity2Img"));
		bean.setCert3(merch.getString("identity3Img"));
		bean.setAccountno(merch.getString("accountno"));
		bean.setAccountName(merch.getString("accountName"));
		bean.setMobile(merch.getString("mobile"));
		bean.setBankno(merch.getString("bankno"));
		bean.setBankName(merch.getString("bankName"));
		bean.setBank1(merch.getString("card1Img"));
		bean.setBank2(merch.getString("card2Img"));
		// 设置商户状态
		String status = merch.getString("status");
		bean.setBizType(merch.getString("bizType"));
		bean.setTransCtrl(merch.getString("transCtrl"));
		bean.setT0rate(merch.getString("t0Rate"));
		bean.setT1rate(merch.getString("t1Rate"));
		// 初审状态和终审状态
		String auditStatus = merch.getString("auditStatus");
		String judgStatus = merch.getString("judgStatus");
		// The raw status values are written before the mapping below. They stay saved even when
		// the mapping throws.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("status", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("status", status);
		editor.putString("auditStatus", auditStatus);
		editor.putString("judgStatus", judgStatus);
		editor.commit();
		// The mapping works as follows: status "0" gives "1" and status "2" gives "4". Status "1"
		// depends on the review fields: audit "1" gives "2" and audit "2" gives "3". Audit "3"
		// falls through to judgment, where "1" gives "2", "2" gives "3" and "3" throws. Any other
		// value throws.
		if ("0".equals(status)) {
			bean.setStatus("1");
		} else if ("1".equals(status)) {
			if ("1".equals(auditStatus)) {
				bean.setStatus("2");
			} else if ("2".equals(auditStatus)) {
				bean.setStatus("3");
			} else if ("3".equals(auditStatus)) {
				if ("1".equals(judgStatus)) {
					bean.setStatus("2");
				} else if ("2".equals(judgStatus)) {
					bean.setStatus("3");
				} else if ("3".equals(judgStatus)) {
					throw new Exception("状态[" + status + "/"
							+ auditStatus + "/"
							+ judgStatus + "]异常");
				} else {
					throw new Exception("终审状态[" + judgStatus + "]异常");
				}
			} else {
				throw new Exception("初审状态[" + auditStatus + "]异常");
			}

			// 针对各种审核情况的处理
			if ("1".equals(auditStatus)
					|| "1".equals(judgStatus)) {
				bean.setStatus("2");
			}
			if ("2".equals(auditStatus)
					|| "2".equals(judgStatus)) {
				bean.setStatus("3");
			}
		} else if ("2".equals(status)) {
			bean.setStatus("4");
		} else {
			throw new Exception("状态[" + status + "]异常");
		}

		// 重建商户信息
		LogUtil.info("重新创建本地的商户信息");
		LogUtil.info(bean.toString());
		merchDao.add(bean);
		
		return bean;
	}
	
	/**
	 * 保存用户信息
	 * @param user
	 * @param merch
	 * @param userInfo
	 * @return
	 * @throws Exception
	 */
	private UserBean saveUserInfo(UserBean user, MerchBean merch, String userInfo) throws Exception {
		if(StrUtil.isEmpty(userInfo)) {
			throw new Exception("未返回用户信息");
		}

		JSONObject obj = JSONObject.parseObject(userInfo);
		user.setMerchId(obj.getString("merchId"));
		user.setTrueName(obj.getString("trueName"));
		
		// 重建本地的用户信息
		LogUtil.info("清除本地的用户数据");
		userDao.del();
		LogUtil.info("重新创建本地的用户数据");
		LogUtil.info(user.toString());
		userDao.add(user);
		
		return user;
	}
	
	/**
	 * 保存一机多费率信息
	 * @param multiTypeInfo
	 * @return
	 * @throws Exception
	 */
	private List<MultiTypeBean> saveMultiType(String multiTypeInfo) throws Exception {
		// 清除本地的信息
		LogUtil.info("清除本地的多费率信息");
		// Both tables are cleared even when the response has no multi-rate data, so the stored
		// merchants per type always match the latest login.
		multiTypeDao.del();
		multiMerchDao.del();
		
		if(!StrUtil.isEmpty(multiTypeInfo)) {
			JSONArray jsonArray = JSONArray.parseArray(multiTypeInfo);
			int size = jsonArray.size();
			LogUtil.info("登陆返回的行业个数[" + size + "]");
			LogUtil.info("重新批量生成本地的一机多费率信息");
			List<MultiTypeBean> multi = new ArrayList<MultiTypeBean>();
			for(int i = 0; i < size; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MultiTypeBean bean = new MultiTypeBean();
				bean.setId(obj.getString("id"));
				// 根据实际返回的类型设置行业的代码
				String industryType = obj.getString("industryType");
				// Industry types "1", "2", "4" and "8" each map to a fixed code. That code is also
				// the type id used when fetching merchants.
				if("1".equals(industryType)) {
					bean.setMultiCode("01001");
				} else if("2".equals(industryType)) {
					bean.setMultiCode("01003");
				} else if("4".equals(industryType)) {
					bean.setMultiCode("0100993");
				} else if("8".equals(industryType)) {
					bean.setMultiCode("01004");
				} else {
					// The throw leaves saveMultiType and reaches run's catch. By then, merchants
					// for the earlier types are already stored, but the type list itself has not
					// been written.
					throw new Exception("未知的行业类型["+industryType+"]");
				}
				bean.setMultiName(obj.getString("multiName"));
				bean.setMultiRate(obj.getString("multiRate"));
				bean.setMultiFixed(obj.getString("multiFixed"));
				LogUtil.info(bean.toString());
				multi.add(bean);
				
				// 根据类型，获取和保存对应的商户信息
				saveBizTypeMerch(bean.getMultiCode(), bean.getMultiName());
			}
			
			// 批量保存多费率编号
			multiTypeDao.batchAdd(multi);
			
			return multi;
		} else {
			LogUtil.error("该商户没有多费率信息");
			
			// A null return means the response had no multi-rate data. The caller ignores the
			// return value.
			return null;
		}
	}
	
	
	/**
	 * Fetches the merchants of one multi-rate type, using the mapped code as arg1, and appends
	 * them to the multi-merchant table.
	 */
	private void saveBizTypeMerch(String typeId, String typeName) {
		try {
			UIUtil.showProgressText(handler,
					new StringBuilder("获取业务类型[")
							.append(typeName).append("]的商户信息...").toString());
	        // 发送查询请求
	        PospComm conn = new PospCommImpl(handler);
	        Properties params = new Properties();
	        params.put("queryType", "3042");
	        params.put("arg1", typeId);
	        Properties response = conn.receiveBySend("param", params, true);

			// 获取内容
			String respCode = response.getProperty("respCode");
			String message = response.getProperty("message");
			String result = response.getProperty("result");

			// A null respCode throws inside the try and is handled by the same catch as a non-"00"
			// code.
			if (respCode.equals("00")) {
				// 获取返回的数据
				if (!StrUtil.isEmpty(result)) {
					JSONArray jsonArray = JSONArray.parseArray(result);
					int size = jsonArray.size();
					List<MultiMerchBean> data = new ArrayList<MultiMerchBean>();
					LogUtil.info(new StringBuilder("业务类型总记录数[").append(size).append("]").toString());
					for (int i = 0; i < size; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// The casts expect string values in the JSON.
						String merchno = (String) obj.get("merchno");
						String merchName = (String) obj.get("merchName");

						// 设置多费率信息
						MultiMerchBean bean = new MultiMerchBean();
						bean.setTypeId(typeId);
						bean.setMerchno(merchno);
						bean.setMerchName(merchName);
						data.add(bean);
					}

					// 保存多费率商户信息
					LogUtil.info(new StringBuilder("保存多费率信息[").append(typeName)
							.append("]-[").append(data.size()).append("]")
							.toString());
					multiMerchDao.batchAdd(data);
				}
			} else {
				throw new Exception(message);
			}
		} catch (Exception e) {
			// 日志
			LogUtil.error("获取行业类型出现异常,原因: ", e);
			// 关闭进度条
			UIUtil.stopProgressDialog(handler);
			// 提示
			UIUtil.showMessage(handler, "获取行业类型出现异常");
			// The method returns normally, so saveMultiType goes on to the next type and the login
			// still completes, even though the dialog was closed and an error shown.
			return;
		}
	}
	
	/**
	 * 保存终端相关信息
	 * @param termInfo
	 * @throws Exception
	 */
	private void saveTermInfo(String termInfo) throws Exception {
		// An empty string skips the sync and keeps every local terminal. "[]" goes through and
		// deletes them all.
		if (!StrUtil.isEmpty(termInfo)) {
			// 获取已经存在的终端信息
			LogUtil.info("获取已经存在的终端信息");
			// This snapshot is taken before any insert, so terminals added below are never
			// candidates for deletion.
			List<TermBean> existTerm = termDao.listAll();
			LogUtil.info("查询到[" + existTerm.size() + "]个终端");

			// 判断新增或删除的终端信息
			JSONArray jsonArray = JSONArray.parseArray(termInfo);
			int size = jsonArray.size();
			LogUtil.info("登陆返回的终端个数[" + size + "]");
			List<String> serial = new ArrayList<String>();
			List<TermBean> addTermData = new ArrayList<TermBean>();
			// For example, with local terminals A and B and a response of B and C, C is queued for
			// insert and A is deleted later, while B is kept as is.
			for (int i = 0; i < size; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String serialno = (String) obj.get("serialno");
				String termType = (String) obj.get("termType");
				serial.add(serialno);
				TermBean term = termDao.getBySerialno(serialno);
				if (term == null) {
					LogUtil.info("机身号[" + serialno + "]在本地不存在-->新增终端信息");
					// 不存在就新增到本地
					TermBean newTerm = new TermBean();
					newTerm.setSerialno(serialno);
					newTerm.setTermType(termType);
					// New terminals start with status "0". Existing ones keep their stored fields.
					newTerm.setStatus("0");
					addTermData.add(newTerm);
					LogUtil.info("需要新增终端[" + newTerm + "]");
				} else {
					LogUtil.info("机身号[" + serialno + "]在本地已存在-->无需更新终端");
				}
			}

			// 新增返回的在本地中不存在的机身号的终端
			if (addTermData.size() > 0) {
				LogUtil.info("需要批量新增[" + addTermData.size() + "]个终端信息");
				termDao.batchAdd(addTermData);
			}

			// 删除本地存在的在返回的终端中不存在的机身号的终端
			List<String> delTermData = new ArrayList<String>();
			// Any local serial number not listed in the response is collected and removed in one
			// batch.
			for (int i = 0; i < existTerm.size(); i++) {
				TermBean term = existTerm.get(i);
				String serialno = term.getSerialno();
				if (!serial.contains(serialno)) {
					delTermData.add(serialno);
					LogUtil.info("需要清除的机身号[" + serialno + "]");
				}
			}

			if (delTermData.size() > 0) {
				LogUtil.info("需要批量删除[" + delTermData.size() + "]个终端信息");
				termDao.batchDel(delTermData);
			}

			LogUtil.info("终端信息更新完毕");
		} else {
			LogUtil.info("未下发终端信息");
		}

	}
}
