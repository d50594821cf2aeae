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
			case 0: // register client
				if (!mClients.contains(msg.replyTo)) {
					mClients.add(msg.replyTo);
				}
				break;
			case 1: // unregister client
				mClients.remove(msg.replyTo);
				break;
			case 2: // send request
				BaseDto dto = (BaseDto) msg.obj;
				send(dto);
				// identify code request starts the countdown
				if (dto.cmd == 1024) {
					getIdentifyCode();
				}
				break;
			case 6: // identify code countdown tick
				Manager.mGetIdentifyCodeCount = (Manager.mGetIdentifyCodeCount - 1 + 120) % 120;
				if (Manager.mGetIdentifyCodeCount != 0) {
					mHandler.sendEmptyMessageDelayed(6, 1000);
				}
				notifyClients(4, Manager.mGetIdentifyCodeCount, null);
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

		int role = Manager.getRole();
		if (role != -1) {
			Set<String> tags = new LinkedHashSet<String>();
			tags.add(Manager.sArrRole[role]);
			JPushInterface.setTags(BaseService.this, tags, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int cmd = intent.getIntExtra("key_cmd", -1);
			switch (cmd) {
			case 1: // push received
				onPushReceived((Intent) intent.getParcelableExtra("key_intent"));
				break;
			case 4: // start identify code countdown
				getIdentifyCode();
				break;
			default:
				break;
			}

			if (intent.getBooleanExtra("key_send", false)) {
				BaseDto dto = (BaseDto) intent.getSerializableExtra("key_data");
				send(dto);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onSuccess(int cmd, final BaseDto dto, int statusCode, Header[] headers, byte[] response) {
		try {
			String strResponse = null;
			JSONObject jsonObj = null;
			Gson gson = new Gson();
			strResponse = new String(response);

			jsonObj = new JSONObject(strResponse);
			int status = jsonObj.getInt("ret");
			Log.d(TAG, "onSuccess cmd:" + cmd + ", status:" + status);
			switch (cmd) {
			case 1000: // register mother
			case 1001: // register aunt
				if (status == 0) {
					if (cmd == 1000) {
						Manager.setAccount(((RegisterMotherDto) dto).account);
					} else {
						Manager.setAccount(((RegisterAuntDto) dto).account);
					}
					Manager.setUid(jsonObj.getString("uid"));
					if (cmd == 1000) {
						Manager.setRole(0);
					} else {
						Manager.setRole(1);
					}
				} else if (status == 220) {
					ToastUtils.show(BaseService.this, R.string.register_account_exist);
				} else {
					ToastUtils.show(BaseService.this, R.string.register_fail);
				}
				break;

			case 1020: // login
				if (status == 0) {
					Manager.setAccount(((LoginDto) dto).account);
					Manager.setPassword(((LoginDto) dto).pwd);
					Manager.setAutoLogin(true);

					String uid = null;
					if (jsonObj.has("uid")) {
						uid = jsonObj.getString("uid");
						if (Integer.parseInt(uid) >= 1000000) {
							Manager.setRole(0);
						} else {
							Manager.setRole(1);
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

			case 1031: // matron info
				if (status == 0) {
					JSONObject jo = jsonObj.getJSONObject("data");
					MatronInfo info = gson.fromJson(jo.toString(), MatronInfo.class);
					Manager.setMatronInfo(info);
					dto.setData(info);
				}
				break;

			case 1040: // mother info
				if (status == 0) {
					JSONObject jo = jsonObj.getJSONObject("data");
					String text = jo.toString();
					MotherInfo info = gson.fromJson(text, MotherInfo.class);
					Manager.setMotherInfo(info);
					dto.setData(info);
				}
				break;

			case 1050: // agent info
				if(status == 0){
					JSONObject jo = jsonObj.getJSONObject("data");
					AgentInfo info = gson.fromJson(jo.toString(), AgentInfo.class);
					Manager.setAgentInfo(info);
					dto.setData(info);
				}
				break;
			default:
				break;
			}
			dto.setRspJson(jsonObj);
			notifyClients(cmd, status, dto);
		} catch (Exception e) {
			Log.e("BaseService", "Service Data Exception cmd:" + cmd + "\n" + e);
			// A non-JSON response for a download is the file content itself
			if (dto instanceof downloadfileDto) {
				String path = ((downloadfileDto) dto).getPath();
				File file = new File(path);
				File fileDir = new File(file.getParent());
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
					FileOutputStream os = new FileOutputStream(((downloadfileDto) dto).getPath());
					try {
						os.write(response);
					} finally {
						os.close();
					}

					notifyClients(cmd, 0, dto);
					return;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			notifyClients(cmd, -4, dto);
		}
	}
	
	protected void onPushReceived(Intent intent) {
		
	}

	@Override
	public void onFailure(int cmd, BaseDto dto, int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		notifyClients(cmd, -3, dto);
	}

	private void getIdentifyCode() {
		if (Manager.mGetIdentifyCodeCount == 0) {
		}
		if (!mHandler.hasMessages(6)) {
			mHandler.sendEmptyMessage(6);
		}
	}

	private void notifyClients(int cmd, int status, Object object) {
		if (status == -3) {
			ToastUtils.show(BaseService.this, R.string.msg_check_network);
		} else if (status == 146) {
			ToastUtils.show(BaseService.this, R.string.msg_operation_too_frequent);
		} else if (status == -4) {
			ToastUtils.show(BaseService.this, R.string.msg_data_exception);
		}
		List<Messenger> mRemoved = new ArrayList<Messenger>();
		for (Messenger messenger : mClients) {
			try {
				messenger
						.send(Message.obtain(null, 5, cmd, status, object));
			} catch (RemoteException e) {
				// The client is dead. Collect it and remove it from the
				// list after the loop.
				mRemoved.add(messenger);
			}
		}
		for (Messenger m : mRemoved) {
			mClients.remove(m);
		}
	}

	private void send(BaseDto mDto) {
		HttpSender httpSender = new HttpSender(mContext, mDto.cmd, this);
		httpSender.send(mDto);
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
