package com.miradex.mpos.dao.impl;

/**
 * 审核拒绝原因(拒绝原因保存在SharedPreferences "reason"中，此类未被使用)
 */
public class RefuseReasonDao {
}
