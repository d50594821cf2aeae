/*
 * Result codes for operations: zero means success, negatives mark local outcomes such as failure,
 * pending, network error or bad data, and positive values in the 120s–140s and 220s–250s carry
 * server-reported errors like missing accounts, wrong passwords, expired tokens or rate limits.
 */
package com.syvolin.auntmm.common;

public interface ErrorCode {
	public static final int FAIL = -1;
	public static final int SUCCESS = 0;
	public static final int PENDING = -2;
	public static final int NETWORK_ERROR = -3;
	public static final int DATA_EXCEPTION = -4;
	
	public static final int ERR_REG_ACCOUNT_EXIST = 220;
	public static final int ERR_DB_DATA_EXIST = 224;
	public static final int ERR_REDIS_CODE_EXIST = 240;
	public static final int ERR_IDENTIFY_CODE = 242;
	
	public static final int ERR_ACCOUNT_UNEXIST = 120;
	public static final int ERR_PARAM_NULL = 121;
	public static final int ERR_PARAM = 122;
	public static final int ERR_UID_AND_ACCOUNT_UNEQUAL = 123;
	public static final int ERR_PASSWORD = 125;
	
	public static final int ERR_TOKEN_TIMEOUT = 126;
	public static final int ERR_UC_OK = 308;
	public static final int ERR_OPERATION_TOO_FREQUENT = 146; // 频繁操作
	public static final int ERR_DATA_LIMIT = 147; // 查找网络数据时限制一次最多返回的数量
	
	public static final int ERR_REDIS_STATUS_EQUAL = 252;
}
