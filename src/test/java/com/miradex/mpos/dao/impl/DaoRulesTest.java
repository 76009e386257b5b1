/*
 * Checks the rules the DAOs keep in the app's local database under Robolectric, for terminals, the
 * saved user and the merchant record. Each test fills the store through a DAO and then queries
 * that same DAO, so the helpers return the DAO they filled. The assertions compare ordered lists,
 * so they also fix the order in which listAll and listStartedTerm return rows.
 */
package com.miradex.mpos.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.util.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地数据库上各流程依赖的规则
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Adds one terminal per serial. All share one type and status "0", which the tests below read
	 * as not started.
	 */
	private TermDao terms(String... serials) {
		TermDao dao = new TermDao(context);
		List<TermBean> data = new ArrayList<TermBean>();
		for (String s : serials) {
			TermBean t = new TermBean();
			t.setSerialno(s);
			t.setTermType("ME30");
			t.setStatus("0");
			data.add(t);
		}
		dao.batchAdd(data);
		return dao;
	}

	/**
	 * Keeps the DAO's row order, so comparing lists also checks ordering.
	 */
	private List<String> serials(List<TermBean> list) {
		List<String> result = new ArrayList<String>();
		for (TermBean t : list) {
			result.add(t.getSerialno());
		}
		return result;
	}

	// ---- 终端 ----

	@Test
	public void startTermLeavesExactlyOneTerminalStarted() {
		// Starting C3 after A1 must stop A1. Only C3 is listed as started, and A1's status goes
		// back to "0".
		TermDao dao = terms("A1", "B2", "C3");
		dao.startTerm("A1");
		dao.startTerm("C3");
		assertEquals(Arrays.asList("C3"), serials(dao.listStartedTerm()));
		assertEquals("0", dao.getBySerialno("A1").getStatus());
	}

	@Test
	public void batchDelRemovesExactlyTheGivenSerials() {
		TermDao dao = terms("A1", "B2", "C3", "D4");
		// Deleting B2 and D4 out of four leaves A1 and C3 in their original order. A deleted
		// serial reads back as null.
		dao.batchDel(Arrays.asList("B2", "D4"));
		assertEquals(Arrays.asList("A1", "C3"), serials(dao.listAll()));
		assertNull(dao.getBySerialno("B2"));
	}

	// ---- 用户 ----

	@Test
	public void modPwdKeepsPasswordReadableByLoginPrefill() throws Exception {
		UserDao dao = new UserDao(context);
		UserBean user = new UserBean();
		user.setLoginName("13800000000");
		// The stored password is the Base64 of its bytes. modPwd is given plain text and no login
		// name, since only one user is stored.
		user.setPassword(Base64Util.encrypt("old123".getBytes()));
		user.setRemPwd("YES");
		dao.add(user);
		dao.modPwd("new456");
		// Decoding what the last user now holds must give the new plain text, so modPwd has to
		// encode the password before it stores it.
		assertEquals("new456", new String(Base64Util.decrypt(dao.getLastUser().getPassword())));
	}

	// ---- 商户 ----

	private MerchDao merch() {
		// Sets every basic and settlement field of one merchant, so each update can be checked for
		// the fields it must leave alone.
		MerchDao dao = new MerchDao(context);
		MerchBean bean = new MerchBean();
		bean.setTrueName("张三");
		bean.setMerchName("测试商户");
		bean.setIdentityCard("320102199001011234");
		bean.setAddress("南京");
		bean.setAccountno("6222000011112222");
		bean.setAccountName("张三");
		bean.setBankName("工商银行南京分行");
		bean.setBankType("工商银行");
		bean.setProvince("江苏省");
		bean.setCity("南京市");
		bean.setMobile("13800000000");
		dao.add(bean);
		return dao;
	}

	@Test
	public void setPhotoMapsRequestCodesToFields() {
		MerchDao dao = merch();
		// Codes 11 to 13 fill the three certificate photos, and 21 and 22 fill the two bank
		// photos. Each path carries its code, so a wrong mapping shows which field got which
		// photo.
		int[] codes = { 11, 12, 13, 21, 22 };
		for (int code : codes) {
			dao.setPhoto("/f/" + code, code);
		}
		MerchBean m = dao.getLastMerch();
		assertEquals(Arrays.asList("/f/11", "/f/12", "/f/13", "/f/21", "/f/22"),
				Arrays.asList(m.getCert1(), m.getCert2(), m.getCert3(), m.getBank1(), m.getBank2()));
	}

	@Test
	public void setSettleAndSetBasicInfoUpdateOnlyTheirFields() {
		MerchDao dao = merch();
		MerchBean settle = new MerchBean();
		settle.setAccountno("6217000033334444");
		settle.setAccountName("李四");
		settle.setBankName("建设银行苏州分行");
		settle.setBankType("建设银行");
		settle.setProvince("江苏省");
		settle.setCity("苏州市");
		dao.setSettle(settle);
		MerchBean m = dao.getLastMerch();
		assertEquals(Arrays.asList("6217000033334444", "李四", "建设银行苏州分行", "建设银行", "江苏省", "苏州市"),
				Arrays.asList(m.getAccountno(), m.getAccountName(), m.getBankName(), m.getBankType(), m.getProvince(), m.getCity()));
		// setSettle must leave the owner name, merchant name, ID number, address and mobile as
		// they were added.
		assertEquals(Arrays.asList("张三", "测试商户", "320102199001011234", "南京", "13800000000"),
				Arrays.asList(m.getTrueName(), m.getMerchName(), m.getIdentityCard(), m.getAddress(), m.getMobile()));

		MerchBean basic = new MerchBean();
		basic.setTrueName("王五");
		basic.setMerchName("新商户");
		basic.setIdentityCard("32010219900101567X");
		basic.setAddress("苏州");
		// The basic bean sets no mobile. The mobile and the settlement values written by setSettle
		// must still stay.
		dao.setBasicInfo(basic);
		m = dao.getLastMerch();
		assertEquals(Arrays.asList("王五", "新商户", "32010219900101567X", "苏州", "13800000000"),
				Arrays.asList(m.getTrueName(), m.getMerchName(), m.getIdentityCard(), m.getAddress(), m.getMobile()));
		assertEquals(Arrays.asList("6217000033334444", "李四", "苏州市"), Arrays.asList(m.getAccountno(), m.getAccountName(), m.getCity()));
	}
}
