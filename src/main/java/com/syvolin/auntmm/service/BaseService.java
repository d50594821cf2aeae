/*
 * Runs a bound service that forwards request DTOs from client components to the server and
 * broadcasts each outcome back to them. Clients register their reply Messenger through mHandler,
 * then send DTOs either as MSG_SEND messages or as extras on a start intent; each DTO gets its own
 * HttpSender with this service as the callback. onSuccess reads the reply's "ret" status and
 * stores login, registration and profile results in Manager. notifyClients then sends every
 * registered client a MSG_RESPONSE carrying the command, status and DTO. The same handler also
 * drives the once-per-second identify-code countdown kept in Manager.
 */
package com.syvolin.auntmm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Consts;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AgentInfo;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.LoginDto;
import com.syvolin.auntmm.model.MatronInfo;
import com.syvolin.auntmm.model.MotherInfo;
import com.syvolin.auntmm.model.RegisterAuntDto;
import com.syvolin.auntmm.model.RegisterMotherDto;
import com.syvolin.auntmm.model.TargetInfoDt1;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.model.TargetInfoDt3;
import com.syvolin.auntmm.model.TargetInfoDto;
import com.syvolin.auntmm.model.downloadfileDto;
import com.syvolin.auntmm.net.HttpResponseHandlerInterface;
import com.syvolin.auntmm.net.HttpSender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService extends Service implements HttpResponseHandlerInterface, Consts {
	private static final String TAG = BaseService.class.getSimpleName();
	private List<Messenger> mClients = new ArrayList<Messenger>(); // Keeps
																	// track of
																	// all
																	// current
																	// registered
																	// clients.
	// Handler of incoming messages from clients.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER:
				// A client that registers twice is kept only once, so it receives each response
				// once.
				if (!mClients.contains(msg.replyTo)) {
					mClients.add(msg.replyTo);
				}
				break;
			case MSG_UNREGISTER:
				mClients.remove(msg.replyTo);
				break;
			case MSG_SEND:
				BaseDto dto = (BaseDto) msg.obj;
				send(dto);
				// identify code request starts the countdown
				if (dto.cmd == CMD_PWD_CODE) {
					getIdentifyCode();
				}
				break;
			case MSG_GET_IDENTIFY_CODE_COUNT:
				// The count wraps around as it counts down: a count of 0 becomes
				// GET_IDENTIFY_TIMEOUT - 1, which starts a new run, and a count of 1 becomes 0.
				// Ticks are rescheduled one second apart until 0 is reached. Every value,
				// including the final 0, is sent to clients as the status of
				// CMD_GET_IDENTIFY_CODE.
				Manager.mGetIdentifyCodeCount = (Manager.mGetIdentifyCodeCount - 1 + GET_IDENTIFY_TIMEOUT) % GET_IDENTIFY_TIMEOUT;
				if (Manager.mGetIdentifyCodeCount != 0) {
					mHandler.sendEmptyMessageDelayed(MSG_GET_IDENTIFY_CODE_COUNT, 1000);
				}
				notifyClients(CMD_GET_IDENTIFY_CODE, Manager.mGetIdentifyCodeCount, null);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Target we publish for clients to send messages to mHandler.
	 */
	final Messenger mMessenger = new Messenger(mHandler);
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		// A role saved by an earlier session becomes the JPush tag, found by using the role as an
		// index into Manager.sArrRole; with ROLE_NULL no tag is set.
		int role = Manager.getRole();
		if (role != Manager.ROLE_NULL) {
			Set<String> tags = new LinkedHashSet<String>();
			tags.add(Manager.sArrRole[role]);
			JPushInterface.setTags(BaseService.this, tags, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, and in that case both
		// checks below are skipped.
		if (intent != null) {
			int cmd = intent.getIntExtra(Manager.KEY_CMD, -1);
			switch (cmd) {
			case CMD_PUSH_RECEIVED:
				onPushReceived(intent.getParcelableExtra(Manager.KEY_INTENT));
				break;
			case CMD_GET_IDENTIFY_CODE:
				getIdentifyCode();
				break;
			default:
				break;
			}

			// Separately from KEY_CMD, an intent can carry a DTO under KEY_DATA, which is posted
			// only when KEY_SEND is true.
			if (intent.getBooleanExtra(Manager.KEY_SEND, false)) {
				BaseDto dto = (BaseDto) intent.getSerializableExtra(Manager.KEY_DATA);
				send(dto);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onSuccess(int cmd, final BaseDto dto, int statusCode, Header[] headers, byte[] response) {
		try {
			Gson gson = new Gson();
			// Any failure from here on falls into the catch below, such as a body that is not JSON
			// or has no integer "ret".
			JSONObject jsonObj = new JSONObject(new String(response));
			int status = jsonObj.getInt("ret");
			Log.d(TAG, "onSuccess cmd:" + cmd + ", status:" + status);
			switch (cmd) {
			case CMD_REGISTER_MOTHER:
			case CMD_REGISTER_MATRON:
				if (status == SUCCESS) {
					// A successful registration stores the account from the request DTO, the uid
					// from the reply, and a role chosen by which command it was.
					if (cmd == CMD_REGISTER_MOTHER) {
						Manager.setAccount(((RegisterMotherDto) dto).account);
					} else {
						Manager.setAccount(((RegisterAuntDto) dto).account);
					}
					Manager.setUid(jsonObj.getString("uid"));
					if (cmd == CMD_REGISTER_MOTHER) {
						Manager.setRole(Manager.ROLE_MOTHER);
					} else {
						Manager.setRole(Manager.ROLE_MATRON);
					}
				} else if (status == ERR_REG_ACCOUNT_EXIST) {
					ToastUtils.show(BaseService.this, R.string.register_account_exist);
				} else {
					ToastUtils.show(BaseService.this, R.string.register_fail);
				}
				break;

			case CMD_LOGIN:
				if (status == SUCCESS) {
					Manager.setAccount(((LoginDto) dto).account);
					Manager.setPassword(((LoginDto) dto).pwd);
					Manager.setAutoLogin(true);

					String uid = null;
					if (jsonObj.has("uid")) {
						uid = jsonObj.getString("uid");
						// The size of the uid picks the role: "1000005" is at least 1000000 and
						// makes a mother, while "42" makes a matron. A uid that is not a number
						// throws NumberFormatException, which ends up reported as DATA_EXCEPTION.
						if (Integer.parseInt(uid) >= 1000000) {
							Manager.setRole(Manager.ROLE_MOTHER);
						} else {
							Manager.setRole(Manager.ROLE_MATRON);
						}
						Manager.setUid(uid);
						JPushInterface.setAlias(BaseService.this, "uid_" + uid, null);
					}else if(jsonObj.has("cid")){
						uid = jsonObj.getString("cid");
						Manager.setRole(Manager.ROLE_AGENT);
						Manager.setUid(uid);
						JPushInterface.setAlias(BaseService.this, "cid_" + uid, null);
					}
					Manager.setToken(jsonObj.getString("token"));

					// Login immediately chains a request for the user's own profile, choosing the
					// TargetInfo DTO subclass by the role just stored; the target id is the user's
					// own uid.
					TargetInfoDto infoDto = null;
					if (Manager.isMother()) {
						infoDto = new TargetInfoDt1(Manager.getUid(), Manager.getToken(), Manager.getUid());
					} else if (Manager.isMatron()) {
						infoDto = new TargetInfoDt2(Manager.getUid(), Manager.getToken(), Manager.getUid());
					} else {
						infoDto = new TargetInfoDt3(Manager.getUid(), Manager.getToken(), Manager.getUid());
					}
					send(infoDto);
				}
				break;

			case CMD_GET_MATRON_INFO:
				if (status == SUCCESS) {
					JSONObject jo = jsonObj.getJSONObject("data");
					MatronInfo info = gson.fromJson(jo.toString(), MatronInfo.class);
					Manager.setMatronInfo(info);
					dto.setData(info);
				}
				break;

			case CMD_GET_MOTHER_INFO:
				if (status == SUCCESS) {
					JSONObject jo = jsonObj.getJSONObject("data");
					MotherInfo info = gson.fromJson(jo.toString(), MotherInfo.class);
					Manager.setMotherInfo(info);
					dto.setData(info);
				}
				break;

			case CMD_GET_AGENT_INFO:
				if(status == SUCCESS){
					JSONObject jo = jsonObj.getJSONObject("data");
					AgentInfo info = gson.fromJson(jo.toString(), AgentInfo.class);
					Manager.setAgentInfo(info);
					dto.setData(info);
				}
				break;
			default:
				break;
			}
			// The parsed reply is attached for every command, failures included, before clients
			// are notified with the server's status.
			dto.setRspJson(jsonObj);
			notifyClients(cmd, status, dto);
		} catch (Exception e) {
			Log.e(TAG, "Service Data Exception cmd:" + cmd + "\n" + e);
			// A non-JSON response for a download is the file content itself
			if (dto instanceof downloadfileDto) {
				String path = ((downloadfileDto) dto).getPath();
				File file = new File(path);
				// The parent directory is created and any old file is replaced before the bytes
				// are written.
				File fileDir = new File(file.getParent());
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
					FileOutputStream os = new FileOutputStream(path);
					try {
						os.write(response);
					} finally {
						os.close();
					}

					// A written file counts as SUCCESS; if writing fails, control falls through to
					// DATA_EXCEPTION.
					notifyClients(cmd, SUCCESS, dto);
					return;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			notifyClients(cmd, DATA_EXCEPTION, dto);
		}
	}
	
	protected void onPushReceived(Intent intent) {
		
	}

	@Override
	public void onFailure(int cmd, BaseDto dto, int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		// Every transport failure is reported as NETWORK_ERROR, which also shows the check-network
		// toast; the HTTP status and error body are not passed on.
		notifyClients(cmd, NETWORK_ERROR, dto);
	}

	private void getIdentifyCode() {
		if (Manager.mGetIdentifyCodeCount == 0) {
		}
		// A countdown that is already pending is not started a second time, so repeated requests
		// do not make it tick faster.
		if (!mHandler.hasMessages(MSG_GET_IDENTIFY_CODE_COUNT)) {
			mHandler.sendEmptyMessage(MSG_GET_IDENTIFY_CODE_COUNT);
		}
	}

	private void notifyClients(int cmd, int status, Object object) {
		if (status == NETWORK_ERROR) {
			ToastUtils.show(BaseService.this, R.string.msg_check_network);
		} else if (status == ERR_OPERATION_TOO_FREQUENT) {
			ToastUtils.show(BaseService.this, R.string.msg_operation_too_frequent);
		} else if (status == DATA_EXCEPTION) {
			ToastUtils.show(BaseService.this, R.string.msg_data_exception);
		}
		List<Messenger> removed = new ArrayList<Messenger>();
		for (Messenger messenger : mClients) {
			try {
				// The command travels as arg1, the status as arg2, and the DTO or other value as
				// obj.
				messenger
						.send(Message.obtain(null, MSG_RESPONSE, cmd, status, object));
			} catch (RemoteException e) {
				// The client is dead. Collect it and remove it from the
				// list after the loop.
				removed.add(messenger);
			}
		}
		for (Messenger m : removed) {
			mClients.remove(m);
		}
	}

	private void send(BaseDto dto) {
		// Using a new sender for each request keeps every reply tied to its own command and DTO.
		HttpSender httpSender = new HttpSender(mContext, dto.cmd, this);
		httpSender.send(dto);
	}

	@SuppressWarnings("unused")
	private void login() {
		LoginDto dto = new LoginDto(Manager.getAccount(), Manager.getPassword(), null, null);
		if (dto.account.equals(Manager.getAccount())) {
			if (Manager.isAgent()) {
				dto.cid = Manager.getUid();
			} else {
				dto.uid = Manager.getUid();
			}
		}
		send(dto);
	}
	
	/**
	 * Copies the object's top-level entries into a map of strings; getString converts values that
	 * are not strings into their string form.
	 */
	public static HashMap<String, String> toMap(JSONObject jsonObject)  
    {  
        HashMap<String, String> result = new HashMap<String, String>();  
        Iterator<String> iterator = jsonObject.keys();  
        String key = null;  
        String value = null;  
          
        while (iterator.hasNext())  
        {  
            key = iterator.next();  
            try {
				value = jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}  
            result.put(key, value);  
        }  
        return result;  
    } 
}
