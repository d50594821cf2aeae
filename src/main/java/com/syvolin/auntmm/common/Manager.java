/*
 * Process-wide static store for the signed-in user's role, account, passwords, uid, token, launch
 * flags and reminder settings, backed by one private SharedPreferences file, plus lookup tables
 * that turn certificate codes into labels and file names. init must run before anything else: it
 * sets the context and storage paths, loads every persisted value into the static fields, builds
 * both code maps and starts BaseService, and the other methods read those statics. Each setter
 * changes its field and then rewrites every key through commitSharedPreferences. Role profile
 * objects are held in memory only and are never written to preferences.
 */
package com.syvolin.auntmm.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.model.AgentInfo;
import com.syvolin.auntmm.model.MatronInfo;
import com.syvolin.auntmm.model.MotherInfo;
import com.syvolin.auntmm.service.BaseService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Manager implements Consts{
	
	/**
	 * Public so other code can open the same preference file by name.
	 */
	public static final String strSharedPreferences = "settings_pref";
	private static final String KEY_ROLE = "key_role";
	private static final String KEY_ACCOUNT = "key_account";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_WITHDRAW_PASSWORD = "key_withdraw_password";
	private static final String KEY_UID = "key_uid";
	private static final String KEY_TOKEN = "key_token";
	private static final String KEY_AUTO_LOGIN = "key_auto_login";
	private static final String KEY_FIRST_LAUNCH = "key_first_launch";
	private static final String KEY_REMIND_NEW_ORDER = "key_remind_new_order";
	private static final String KEY_REMIND_ORDER = "key_remind_order";
	private static final String KEY_REMIND_ORDER_END = "key_remind_order_end";
	
	public static final String ACTION_NEW_VERSION = "com.hiflyway.smarthome.action.NEW_VERSION";
	
	public static final int LOGIN_STATUS_NULL = -1;
	public static final int LOGIN_STATUS_SUCCESS = 0;
	public static final int LOGIN_STATUS_FAIL = 1; // 连接失败
	public static final int LOGIN_STATUS_PASSWORD_ERROR = 2;

	public static final String KEY_CMD = "key_cmd";
	public static final String KEY_TYPE = "key_type";  // 标识广播的接收者
	public static final String KEY_SEND = "key_send"; // 标识广播的发送者
	public static final String KEY_ID = "key_id"; // 标识命令消息的唯一ID
	public static final String KEY_DATA = "key_data"; 
	public static final String KEY_INTENT = "key_intent"; 

	/**
	 * Role values double as indexes into sArrRole, so 0 is "Mother", 1 "Aunt" and 2 "Agent";
	 * ROLE_NULL has no entry, which is why setRole skips tagging for it.
	 */
	public static final int ROLE_NULL = -1;
	public static final int ROLE_MOTHER = 0;
	public static final int ROLE_MATRON = 1;
	public static final int ROLE_AGENT = 2;
	private static int mRole = ROLE_NULL;
	
	/**
	 * Order must match the ROLE_ constants above, since setRole indexes this array with the role
	 * value.
	 */
	public static final String[] sArrRole = {
		"Mother",
		"Aunt",
		"Agent"
	};
	
	private static Settings mSettings;
	 
	private static Context mContext;
	private static SharedPreferences mSharedPreferences;
	
	private static String mAccount;
	private static String mPassword;
	private static String mWithdrawPassword;
	private static String mUid;
	private static String mToken;
	private static int mLoginStatus = LOGIN_STATUS_NULL;

	private static boolean mAutoLogin; // 是否自动登陆
	private static boolean mFirstLaunch;
	
	private static String mDataPath;
	private static String mIconPath;
	
	/**
	 * Public and not persisted, so it resets to zero whenever the process restarts.
	 */
	public static int mGetIdentifyCodeCount;
	
	/**
	 * Parallel to MEDAL_STRING: index i in both arrays names the same medal level, from bronze at
	 * 0 to diamond at 4.
	 */
	public static final int[] MEDAL_IMG = { // 勋章
        R.drawable.medal_bronze, 
        R.drawable.medal_silver, 
        R.drawable.medal_golden, 
        R.drawable.medal_white_golden,
        R.drawable.medal_diamond,
    };
	
	public static final int[] MEDAL_STRING = {
		R.string.medal_bronze,
		R.string.medal_silver,
		R.string.medal_golden,
		R.string.medal_white_golden,
		R.string.medal_diamond,
    };
	
	public static final int[] ADD_SERVICE = {
		R.string.add_svc_lactagogue,
		R.string.add_svc_under_healthy,
		R.string.add_svc_after_repair,
    };
	
	/**
	 * Called once with a Context that is kept for the life of the process; later calls to
	 * startService and setRole go through it.
	 */
	public static void init(Context context) {
		mContext = context;
		// The data folder sits under external storage as "/eMatron", with icons in its "/icon"
		// subfolder; nothing here creates these directories.
		mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eMatron";
		mIconPath = mDataPath + "/icon";
		
		mSharedPreferences = mContext.getSharedPreferences(
				strSharedPreferences, Context.MODE_PRIVATE);
		// Preferences are loaded and the maps built before the service starts, so all static state
		// is in place by the time BaseService begins.
		initSharedPreferences();
		initAuth();
		initCert();
		startService(new Intent(context, BaseService.class));
	}

	/**
	 * Missing keys fall back to ROLE_NULL, empty strings and true for auto-login, first launch and
	 * all three reminders, so a fresh install starts with reminders on. A new Settings object
	 * replaces whatever instance was held before.
	 */
	public static void initSharedPreferences() {
		mRole = mSharedPreferences.getInt(KEY_ROLE, ROLE_NULL);
		mAccount = mSharedPreferences.getString(KEY_ACCOUNT, "");
		mPassword = mSharedPreferences.getString(KEY_PASSWORD, "");
		mWithdrawPassword = mSharedPreferences.getString(KEY_WITHDRAW_PASSWORD, "");
		mUid = mSharedPreferences.getString(KEY_UID, "");
		mToken = mSharedPreferences.getString(KEY_TOKEN, "");
		mAutoLogin = mSharedPreferences.getBoolean(KEY_AUTO_LOGIN, true);
		mFirstLaunch = mSharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
		
		mSettings = new Settings();
		mSettings.remindNewOrder = mSharedPreferences.getBoolean(KEY_REMIND_NEW_ORDER, true);
		mSettings.remindOrder = mSharedPreferences.getBoolean(KEY_REMIND_ORDER, true);
		mSettings.remindOrderEnd = mSharedPreferences.getBoolean(KEY_REMIND_ORDER_END, true);
	}
	
	/**
	 * Writes every key on each call, not just the one that changed, and commit blocks until the
	 * write is done; its boolean result is not checked. mSettings must be non-null here, so this
	 * relies on initSharedPreferences having run and on setSettings never receiving null.
	 */
	public static void commitSharedPreferences() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(KEY_ROLE, mRole);
		editor.putString(KEY_ACCOUNT, mAccount);
		editor.putString(KEY_PASSWORD, mPassword);
		editor.putString(KEY_WITHDRAW_PASSWORD, mWithdrawPassword);
		editor.putString(KEY_UID, mUid);
		editor.putString(KEY_TOKEN, mToken);
		editor.putBoolean(KEY_AUTO_LOGIN, mAutoLogin);
		editor.putBoolean(KEY_FIRST_LAUNCH, mFirstLaunch);
		editor.putBoolean(KEY_REMIND_NEW_ORDER, mSettings.remindNewOrder);
		editor.putBoolean(KEY_REMIND_ORDER, mSettings.remindOrder);
		editor.putBoolean(KEY_REMIND_ORDER_END, mSettings.remindOrderEnd);
		editor.commit();
	}
	
	/**
	 * Labels for authentication badges, keyed by the decimal string of a certificate code; a
	 * subset of the cert map.
	 */
	private static Map<String, String> mAuthMap;
	
	private static void initAuth() {
		mAuthMap = new HashMap<String, String>();
		mAuthMap.put("10", "身份证");
		mAuthMap.put("20", "健康证");
		mAuthMap.put("30", "母婴护理证");
		mAuthMap.put("31", "母婴护理证（初级）");
		mAuthMap.put("32", "母婴护理证（中级）");
		mAuthMap.put("33", "母婴护理证（高级）");
		mAuthMap.put("140", "平台认证");
		mAuthMap.put("170", "公安局备案");
	}
	
	private static Map<String, String> mCertMap;
	
	/**
	 * Keys include category codes ending in 0 (such as "60" or "110") as well as leveled codes,
	 * e.g. "61" and "62" for the two pediatric levels.
	 */
	private static void initCert() {
		mCertMap = new HashMap<String, String>();
		mCertMap.put("10", "身份证");
		mCertMap.put("20", "健康证");
		mCertMap.put("30", "母婴护理证");
		mCertMap.put("31", "母婴护理证（初级）");
		mCertMap.put("32", "母婴护理证（中级）");
		mCertMap.put("33", "母婴护理证（高级）");
		mCertMap.put("40", "护士证");
		mCertMap.put("50", "医生证");
		mCertMap.put("60", "小儿推拿师");
		mCertMap.put("61", "小儿推拿师（初级）");
		mCertMap.put("62", "小儿推拿师（高级）");
		mCertMap.put("70", "催乳师");
		mCertMap.put("71", "催乳师（初级）");
		mCertMap.put("72", "催乳师（高级）");
		mCertMap.put("80", "保健按摩师");
		mCertMap.put("81", "保健按摩师（一级）");
		mCertMap.put("82", "保健按摩师（二级）");
		mCertMap.put("83", "保健按摩师（三级）");
		mCertMap.put("84", "保健按摩师（四级）");
		mCertMap.put("85", "保健按摩师（五级）");
		mCertMap.put("90", "育婴师");
		mCertMap.put("91", "育婴师（初级）");
		mCertMap.put("92", "育婴师（中级）");
		mCertMap.put("93", "育婴师（高级）");
		mCertMap.put("100", "护工");
		mCertMap.put("101", "护工（一级）");
		mCertMap.put("102", "护工（二级）");
		mCertMap.put("103", "护工（三级）");
		mCertMap.put("104", "护工（四级）");
		mCertMap.put("105", "护工（五级）");
		mCertMap.put("110", "家政");
		mCertMap.put("111", "家政（一级）");
		mCertMap.put("112", "家政（二级）");
		mCertMap.put("113", "家政（三级）");
		mCertMap.put("114", "家政（四级）");
		mCertMap.put("115", "家政（五级）");
		mCertMap.put("120", "产后修复师");
		mCertMap.put("121", "产后修复师（初级）");
		mCertMap.put("122", "产后修复师（高级）");
		mCertMap.put("130", "毕业证");
		mCertMap.put("131", "小学");
		mCertMap.put("132", "初中");
		mCertMap.put("133", "高中");
		mCertMap.put("134", "中专");
		mCertMap.put("135", "技校");
		mCertMap.put("136", "大专");
		mCertMap.put("137", "本科");
		mCertMap.put("138", "硕士");
		mCertMap.put("139", "博士");
		mCertMap.put("140", "平台认证");
		mCertMap.put("150", "国际泌乳顾问");
		mCertMap.put("160", "营养师");
		mCertMap.put("170", "公安局备案");
	}
	
	/**
	 * Returns the shared map itself, so changes a caller makes to it are seen by every other
	 * caller.
	 */
	public static Map<String, String> getAuthMap() {
		return mAuthMap;
	}
	
	public static Map<String, String> getCertMap() {
		return mCertMap;
	}

	/**
	 * Maps a code string to a file name stem; every level in a category shares one stem, so "81"
	 * through "85" all give "massage". "1" and "2" give "icon" and "life", which are not
	 * certificate codes. Null, category codes such as "30", and any unlisted code all return null.
	 */
	public static String getFile(String code) {
		String fileName = null;
		if (code != null) {
			if (code.equals("1"))
				fileName = "icon";
			else if (code.equals("2"))
				fileName = "life";
			else if (code.equals("10"))
				fileName = "card";
			else if (code.equals("20"))
				fileName = "healthy";
			else if (code.equals("31"))
				fileName = "care";
			else if (code.equals("32"))
				fileName = "care";
			else if (code.equals("33"))
				fileName = "care";
			else if (code.equals("40"))
				fileName = "nurse";
			else if (code.equals("50"))
				fileName = "doctor";
			else if (code.equals("61"))
				fileName = "pediatric";
			else if (code.equals("62"))
				fileName = "pediatric";
			else if (code.equals("71"))
				fileName = "lactagogue";
			else if (code.equals("72"))
				fileName = "lactagogue";
			else if (code.equals("81"))
				fileName = "massage";
			else if (code.equals("82"))
				fileName = "massage";
			else if (code.equals("83"))
				fileName = "massage";
			else if (code.equals("84"))
				fileName = "massage";
			else if (code.equals("85"))
				fileName = "massage";
			else if (code.equals("91"))
				fileName = "nurserychild";
			else if (code.equals("92"))
				fileName = "nurserychild";
			else if (code.equals("93"))
				fileName = "nurserychild";
			else if (code.equals("101"))
				fileName = "nurseworker";
			else if (code.equals("102"))
				fileName = "nurseworker";
			else if (code.equals("103"))
				fileName = "nurseworker";
			else if (code.equals("104"))
				fileName = "nurseworker";
			else if (code.equals("105"))
				fileName = "nurseworker";
			else if (code.equals("111"))
				fileName = "homebook";
			else if (code.equals("112"))
				fileName = "homebook";
			else if (code.equals("113"))
				fileName = "homebook";
			else if (code.equals("114"))
				fileName = "homebook";
			else if (code.equals("115"))
				fileName = "homebook";
			else if (code.equals("121"))
				fileName = "afterrepair";
			else if (code.equals("122"))
				fileName = "afterrepair";
			else if (code.equals("131"))
				fileName = "schoolbook";
			else if (code.equals("132"))
				fileName = "schoolbook";
			else if (code.equals("133"))
				fileName = "schoolbook";
			else if (code.equals("134"))
				fileName = "schoolbook";
			else if (code.equals("135"))
				fileName = "schoolbook";
			else if (code.equals("136"))
				fileName = "schoolbook";
			else if (code.equals("137"))
				fileName = "schoolbook";
			else if (code.equals("138"))
				fileName = "schoolbook";
			else if (code.equals("139"))
				fileName = "schoolbook";
			else if (code.equals("140"))
				fileName = "app";
			else if (code.equals("150"))
				fileName = "IBCLC";
			else if (code.equals("160"))
				fileName = "Dietitian";
			else if (code.equals("170"))
				fileName = "police";
		}
		return fileName;
	}
	
	/**
	 * Depends on mContext, so it only works after init has stored the context.
	 */
	private static void startService(Intent intent) {
		mContext.startService(intent);
	}
	
	/**
	 * Persists the role first, then sets the push tags to a single role name, e.g. ROLE_MATRON (1)
	 * becomes "Aunt". Any value other than -1, 0, 1 or 2 would index past sArrRole and throw.
	 */
	public static void setRole(int role) {
		mRole = role;
		commitSharedPreferences();
		if (role != ROLE_NULL) {
			Set<String> tagSet = new LinkedHashSet<String>();
			tagSet.add(sArrRole[getRole()]);
			JPushInterface.setTags(mContext, tagSet, null);
		}
	}

	public static int getRole() {
		return mRole;
	}
	
	public static boolean isMother() {
		return (mRole == ROLE_MOTHER);
	}
	
	public static boolean isMatron() {
		return (mRole == ROLE_MATRON);
	}
	
	public static boolean isAgent() {
		return (mRole == ROLE_AGENT);
	}
	
	public static void setSettings(Settings settings) {
		mSettings = settings;
		commitSharedPreferences();
	}
	
	public static Settings getSettings() {
		return mSettings;
	}
	
	public static void setAccount(String account) {
		mAccount = account;
		commitSharedPreferences();
	}

	public static String getAccount() {
		return mAccount;
	}
	
	public static void setPassword(String password) {
		mPassword = password;
		commitSharedPreferences();
	}
	
	public static String getPassword() {
		return mPassword;
	}
	
	public static void setWithdrawPassword(String password) {
		mWithdrawPassword = password;
		commitSharedPreferences();
	}
	
	public static String getWithdrawPassword() {
		return mWithdrawPassword;
	}

	public static void setUid(String uid) {
		mUid = uid;
		commitSharedPreferences();
	}
	
	public static String getUid() {
		return mUid;
	}
	
	public static void setToken(String token) {
		mToken = token;
		commitSharedPreferences();
	}
	
	public static String getToken() {
		return mToken;
	}

	public static void setAutoLogin(boolean autoLogin) {
		mAutoLogin = autoLogin;
		commitSharedPreferences();
	}
	
	public static boolean getAutoLogin() {
		return mAutoLogin;
	}
	
	/**
	 * One-way switch: nothing here sets the flag back to true except a fresh preference file.
	 */
	public static void disableFirstLaunch() {
		mFirstLaunch = false;
		commitSharedPreferences();
	}

	public static boolean isFirstLaunch() {
		return mFirstLaunch;
	}
	
	public static String getDataPath() {
		return mDataPath;
	}
	
	public static String getIconPath() {
		return mIconPath;
	}
	
	/**
	 * Builds the local path by joining with "/uid" and "_", so uid "123" and filename "care" yield
	 * "<data path>/uid123_care", with no extension added.
	 */
	public static String getFilePath(String uid, String filename) {
		return getDataPath() + "/uid" + uid + "_" + filename;
	}
	
	private static MatronInfo matronInfo;
	/**
	 * Never returns null; when nothing is set it hands back a new empty object without storing it,
	 * so edits to that object are lost unless it is passed to setMatronInfo.
	 */
	public static MatronInfo getMatronInfo() {
		return matronInfo == null ? 
				new MatronInfo() : matronInfo;
	}
	public static void setMatronInfo(MatronInfo matronInfo) {
		Manager.matronInfo = matronInfo;
	}
	
	private static MotherInfo motherInfo;
	/**
	 * Same empty-object fallback as getMatronInfo; nothing is cached until setMotherInfo is
	 * called.
	 */
	public static MotherInfo getMotherInfo() {
		return motherInfo == null ?
				new MotherInfo() : motherInfo;
	}
	public static void setMotherInfo(MotherInfo motherInfo) {
		Manager.motherInfo = motherInfo;
	}
	
	private static AgentInfo agentInfo;
	/**
	 * Same empty-object fallback as getMatronInfo; nothing is cached until setAgentInfo is called.
	 */
	public static AgentInfo getAgentInfo() {
		return agentInfo == null ? 
				new AgentInfo() : agentInfo;
	}
	public static void setAgentInfo(AgentInfo agentInfo) {
		Manager.agentInfo = agentInfo;
	}
	
}
