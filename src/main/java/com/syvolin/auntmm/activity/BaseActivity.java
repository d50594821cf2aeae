/*
 * Serves as the common base for the app's activities. It wraps each subclass layout in a shared
 * root and binds to BaseService, trading Messenger messages with it. It also offers overlay
 * dialogs, a waiting spinner, a guide overlay, image loading and JSON helpers. Requests leave
 * through send(), which tags each BaseDto with the activity's class name. Replies arrive on
 * mHandler, and onServerResponse passes to the onServerData hook only those whose tag matches. All
 * overlays share one slot, mOverViewContent, so opening one replaces the last, and the back key
 * clears the guide overlay, then the overlay, before leaving the activity.
 */
package com.syvolin.auntmm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.fb.FeedbackAgent;
import com.syvolin.auntmm.MyMD5;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.alipay.AliPay;
import com.syvolin.auntmm.common.Consts;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.InterestAuntDt1;
import com.syvolin.auntmm.model.InterestAuntDt2;
import com.syvolin.auntmm.model.TargetInfoDt1;
import com.syvolin.auntmm.model.downloadfileDto;
import com.syvolin.auntmm.service.BaseService;
import com.syvolin.auntmm.umeng.UmengAnalyzer;
import com.syvolin.auntmm.view.Bar;
import com.syvolin.auntmm.view.calendar.CalendarView;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses call setContentView after super.onCreate, send requests once onServiceReady() has
 * run, and override onServerData to get replies tagged for them. Consts supplies the message,
 * command and status constants. AliPay.OnPayListener lets pay() report its result back to onPay.
 */
public class BaseActivity extends Activity implements Consts, AliPay.OnPayListener {
    static final String TAG = "BaseActivity";
    
    /**
     * Set in onServiceConnected and cleared in onDestroy; it decides whether onDestroy sends
     * MSG_UNREGISTER.
     */
    private boolean mServiceBound = false;
    /**
     * Null until the service connects, and cleared in onDestroy; send() returns false while it is
     * null.
     */
    private Messenger mServiceMessenger;
    /**
     * Only MSG_RESPONSE is a server reply. arg1 carries the command, arg2 the status and obj the
     * payload.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESPONSE) {
                onServerResponse(msg.arg1, msg.arg2, msg.obj);
            }
        }
    };
    /**
     * Given as replyTo in the register and unregister messages, so service replies are handled by
     * mHandler on the thread that created this activity.
     */
    private Messenger mLocalMessenger = new Messenger(mHandler);
    
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected DrawerLayout mDrawerLayout;
    /**
     * mOverView holds the single overlay content view, and mOverViewContainer is the layer around
     * it whose visibility shows or hides the overlay.
     */
    private ViewGroup mOverView, mOverViewContainer;
    protected View mOverViewContent;
    private ViewGroup mGuideOverlay;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private Button mBtnGetIdentifyCode;
    /**
     * Each showWaiting call replaces this reference with a new dialog, so hidWaitingDlg dismisses
     * only the most recent one.
     */
    ProgressDialog mWaitingDialog;
    /**
     * Used as the uid when updateCert loads a certificate image; it is never assigned in this
     * class.
     */
    protected String mMatronUid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // super.setContentView is used because the overridden setContentView below inflates into
        // R.id.content of this root and needs mLayoutInflater, which is set just after.
        super.setContentView(R.layout.root);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mContext = this;
        mLayoutInflater = LayoutInflater.from(this);
        
        mOverViewContainer = (ViewGroup)findViewById(R.id.overview_container);
        mOverView = (ViewGroup)findViewById(R.id.overview);
        
        mGuideOverlay = (ViewGroup)findViewById(R.id.guide_overlay);
        
        // Binding completes asynchronously, so any send() made before onServiceConnected runs
        // returns false.
        bindService(new Intent(this, BaseService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onDestroy() {
        // Any open overlay is removed first. MSG_UNREGISTER then unregisters this messenger
        // before unbinding, so the service stops replying to a destroyed activity.
        hidOverlayView();
        
        if (mServiceBound) {
            Message msg = mHandler.obtainMessage(MSG_UNREGISTER);
            msg.replyTo = mLocalMessenger;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mServiceMessenger = null;
            mServiceBound = false;
        }
        unbindService(mServiceConnection);
        
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
    	// Looked up here and not in onCreate because subclasses inflate their own layout after
    	// super.onCreate returns. A layout without the identify code button leaves the field null
    	// and skips the countdown refresh.
    	mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	
    	mBtnGetIdentifyCode = (Button)findViewById(R.id.get_identify_code);
    	if (mBtnGetIdentifyCode != null) {
    	    updateIdentifyCode();
    	}
    	
        UmengAnalyzer.onResume(mContext);
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        UmengAnalyzer.onPause(mContext);

        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Attaches the inflated layout under the root's content view, so it sits beside the
        // overlay and guide layers found in onCreate.
        mLayoutInflater.inflate(layoutResID, (ViewGroup)findViewById(R.id.content), true);
    }

    /**
     * Stamps the DTO with getLocalClassName() so that only this activity acts on the reply, then
     * posts MSG_SEND with the DTO as obj. Returns false without sending when the service is not
     * yet connected or the send throws RemoteException; nothing retries the request.
     */
    protected boolean send(BaseDto dto) {
        if (mServiceMessenger != null) {
            try {
                Message msg = mHandler.obtainMessage(MSG_SEND);
                dto.setTag(getLocalClassName());
                msg.obj = dto;
                mServiceMessenger.send(msg);
                
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Runs after MSG_REGISTER has been posted each time the service connects; subclasses override
     * it to issue their first requests.
     */
    protected void onServiceReady() {
       
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceBound = true;

            mServiceMessenger = new Messenger(service);
            // MSG_REGISTER registers mLocalMessenger as the reply target. onServiceReady() runs
            // after it so the first request has somewhere to reply.
            Message msg = mHandler.obtainMessage(MSG_REGISTER);
            msg.replyTo = mLocalMessenger;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
            onServiceReady();
        }

        public void onServiceDisconnected(ComponentName className) {

        }
    };
    
    /**
     * Only commands other than CMD_GET_IDENTIFY_CODE are filtered by tag. That command refreshes
     * the countdown button in whichever activity receives it. Any exception here, including a
     * wrong cast, is logged and dropped.
     */
    private void onServerResponse(int cmd, int status, Object data) {
        switch (cmd) {
        case CMD_GET_IDENTIFY_CODE:
            updateIdentifyCode();
        break;
            
        default:
            try {
            // Payloads that are not a BaseDto are ignored, as are replies tagged for another
            // activity.
            if (data instanceof BaseDto) {
                BaseDto dto = (BaseDto)data;
                if (getLocalClassName().equals(dto.getTag())) {
                    // SUCCESS and ERR_UC_OK both mean a file is ready to show. For CMD_DOWNLOAD_FILE
                    // the payload must be a downloadfileDto.
                    if (cmd == CMD_DOWNLOAD_FILE && (status == SUCCESS || status == ERR_UC_OK)) {
                        loadImage((downloadfileDto)data);
                    }
                    
                    onServerData(cmd, status, dto);
                    // After a favorite add or remove, the target info is requested again so the
                    // list read by isFavorite() is refreshed. ERR_DATA_LIMIT on an add skips the
                    // refresh and shows the "full" message.
                    if (cmd == CMD_ADD_FAVORITE || cmd == CMD_REMOVE_FAVORITE) {
                        if (cmd == CMD_ADD_FAVORITE && status == ERR_DATA_LIMIT) {
                            ToastUtils.show(this, R.string.favorite_full);
                        } else {
                            send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(), Manager.getUid()));
                        }
                    }
                }
            }
            } catch (Exception e) {
                Log.e(TAG, "Data Exception cmd:" + cmd + ", status:" + status + "\n" + e);
            }
        }
    }
    
    /**
     * The tab handlers start the target activity and finish this one, so tabs replace each other
     * instead of stacking; a click on the current activity's own tab does nothing.
     */
    public void onHomePageClick(View view) {
    	if (!(this instanceof MotherActivity)) {
    		startActivity(new Intent(this, MotherActivity.class));
    		finish();
    	}
    }
    
    public void onSearch(View view) {
    	if (!(this instanceof SearchActivity)) {
    		startActivity(new Intent(this, SearchActivity.class));
    		finish();
    	}
    }
    
    /**
     * Opens the feedback screen of the library's FeedbackAgent on top of this activity.
     */
    public void onFeedbackClick(View view) {
    	FeedbackAgent agent = new FeedbackAgent(this);
    	agent.startFeedbackActivity();
    }
    
    /**
     * Unlike the tab handlers, this does not finish the current activity, so back returns here.
     */
    public void onRepublishClick(View view) {
    	if (!(this instanceof RepublishActivity)) {
    		startActivity(new Intent(this, RepublishActivity.class));
    	}
    }
    
    public void onLifeCircleClick(View view) {
    	if (!(this instanceof LifeCircleActivity)) {
    		startActivity(new Intent(this, LifeCircleActivity.class));
    		finish();
    	}
    }
    
    public void onMyInfoClick(View view) {
    	if (!(this instanceof MyInfoActivity)) {
    		startActivity(new Intent(this, MyInfoActivity.class));
    		finish();
    	}
    }
    
	/**
	 * index is the child position in bottom_tab_bar, and each tab must hold an ImageView at child
	 * 0 and a TextView at child 1. Only the given tab is marked; others keep whatever state they
	 * had.
	 */
	protected void updateTab(int index) {
		ViewGroup tabBar = (ViewGroup)findViewById(R.id.bottom_tab_bar);
		ViewGroup tab = (ViewGroup)tabBar.getChildAt(index);
		
		ImageView icon = (ImageView)tab.getChildAt(0);
		TextView txt = (TextView)tab.getChildAt(1);

		icon.setSelected(true);
		txt.setTextColor(getResources().getColor(R.color.highlight_text));
	}
	
	public void onTitleIconClick(View view) {
		// Uses the drawer found in onResume.
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}
	
	public void onMenuClick(View view) {
		mDrawerLayout.closeDrawers();
	}
	
	protected void showOverlayView(int layoutRes) {
		// Inflated with a null parent; showOverlayView(View) adds the view to mOverView.
		showOverlayView(mLayoutInflater.inflate(layoutRes, null));
	}
	
	protected void showOverlayView(View view) {
		// Only one overlay can exist, so any current one is removed before the new content is
		// added.
		if (mOverViewContent != null) {
			hidOverlayView();
		}
		mOverViewContent = view;
		mOverView.addView(mOverViewContent);
		
		mOverViewContainer.setVisibility(View.VISIBLE);
		// Consumes every touch on the container, so taps outside the overlay content never reach
		// the views below it.
		mOverViewContainer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Returns true only when an overlay was actually removed, which lets onBackPressed decide
	 * whether to consume the back key.
	 */
	protected boolean hidOverlayView() {
		if (mOverViewContent != null) {
			mOverView.removeView(mOverViewContent);
			mOverViewContent = null;
			mOverViewContainer.setVisibility(View.GONE);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Both buttons get the same onClickListener, so it must tell them apart by view id, and it
	 * must call hidOverlayView itself; only the close icon hides the dialog here. strBtn1 and
	 * strBtn2 only decide visibility: a null or empty string leaves that button as the layout
	 * defines it.
	 */
	protected void showDialog(String title, String message,
			String strBtn1, String strBtn2,
			OnClickListener onClickListener) {
		showOverlayView(R.layout.dialog_layout);
		
        TextView txt1 = (TextView)mOverViewContent.findViewById(R.id.dialog_title);
        txt1.setText(title);
        
        TextView txt2 = (TextView)mOverViewContent.findViewById(R.id.dialog_message);
        txt2.setText(message);
        
        ImageView closeImg = (ImageView)mOverViewContent.findViewById(R.id.close);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidOverlayView();
            }
        });
        
        Button btn1 = (Button)mOverViewContent.findViewById(R.id.dialog_btn1);
        if (!TextUtils.isEmpty(strBtn1)) {
            btn1.setVisibility(View.VISIBLE);
            btn1.setOnClickListener(onClickListener);
        }
        
        Button btn2 = (Button)mOverViewContent.findViewById(R.id.dialog_btn2);
        if (!TextUtils.isEmpty(strBtn2)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(onClickListener);
        }
    }
	
    /**
     * Return true to close the editor, or false to keep it open, for example after the input fails
     * validation.
     */
    protected interface OnEditorListener {
        boolean onSave(String str);
    }

	protected void showEditor(final String title, int resIcon, final String value, int limit, final OnEditorListener saveListener) {		
		showOverlayView(R.layout.editor_layout);
		
        TextView txt1 = (TextView)mOverViewContent.findViewById(R.id.editor_title);
        txt1.setText(title);
        
        ImageView iconImg = (ImageView)mOverViewContent.findViewById(R.id.editor_icon);
        iconImg.setImageResource(resIcon);
        
        final EditText valueEdt = (EditText)mOverViewContent.findViewById(R.id.editor_text);
        valueEdt.setText(value);
        // The filter is set after setText, so limit restricts later edits and does not cut the
        // initial value.
        valueEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        
        if (value != null) {
            // Puts the caret after the existing text; a null value skips this.
            valueEdt.setSelection(value.length());
        }
    
        ImageView closeImg = (ImageView)mOverViewContent.findViewById(R.id.close);
        closeImg.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The keyboard is hidden while the edit text is still attached, since its window
        		// token is needed before hidOverlayView removes it.
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
           		imm.hideSoftInputFromWindow(valueEdt.getWindowToken(), 0);
        		
        		hidOverlayView();
        	}
        });
        
        Button okBtn = (Button)mOverViewContent.findViewById(R.id.editor_btn);
        okBtn.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// With no listener, OK simply closes the editor; with one, the editor closes only
        		// when onSave returns true.
        		if (saveListener != null) {
        			if (saveListener.onSave(valueEdt.getText().toString())) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(valueEdt.getWindowToken(), 0);

                        hidOverlayView();
                    }
        		} else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(valueEdt.getWindowToken(), 0);

        		    hidOverlayView();
        		}
        	}
        });
	}
	   
    protected void showCalendarSelector(int resTitle, String initialDate, CalendarView.OnCalendarListener listener) {
        // Passes initialDate as both start and end, so the selection is that single day.
        showCalendarSelector(resTitle, initialDate, initialDate, initialDate, listener);
    }
	
    protected void showCalendarSelector(int resTitle, String initialDate, String startDate, String endDate, CalendarView.OnCalendarListener listener) {      
        showOverlayView(R.layout.date_selector_layout);
        
        TextView txt = (TextView)mOverViewContent.findViewById(R.id.title);
        txt.setText(resTitle);
        
        CalendarView calendar = (CalendarView)mOverViewContent.findViewById(R.id.calendar);
        calendar.setInitialDate(initialDate);
        calendar.setCalendarListener(listener);
        calendar.setSelectDate(startDate, endDate);
        
        ImageView closeImg = (ImageView)mOverViewContent.findViewById(R.id.close);
        closeImg.setVisibility(View.VISIBLE);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidOverlayView();
            }
        });
    }
       
    /**
     * Return true from onSave to close the picker, false to keep it open.
     */
    protected interface OnTimePickerListener {
        boolean onSave(Date time);
    }
	
    protected void showTimePicker(String title, Date time, final OnTimePickerListener saveListener) {      
        showOverlayView(R.layout.time_picker);
        
        TextView txt = (TextView)mOverViewContent.findViewById(R.id.time_title);
        txt.setText(title);
        
        DatePicker datePicker = (DatePicker)mOverViewContent.findViewById(R.id.date_picker);
        
        TimePicker timePicker = (TimePicker)mOverViewContent.findViewById(R.id.time_picker);
        
        // Date.getYear() counts years from 1900, so 1900 is added; both Date and DatePicker use
        // 0-based months, so the month passes unchanged.
        datePicker.updateDate(time.getYear() + 1900, time.getMonth(), time.getDate());
        timePicker.setCurrentHour(time.getHours());
        timePicker.setCurrentMinute(time.getMinutes());
                
        ImageView closeImg = (ImageView)mOverViewContent.findViewById(R.id.close);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidOverlayView();
            }
        });
        
        Button okBtn = (Button)mOverViewContent.findViewById(R.id.time_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are looked up again from the current overlay content when OK is
                // clicked.
                DatePicker datePicker = (DatePicker)mOverViewContent.findViewById(R.id.date_picker);
                TimePicker timePicker = (TimePicker)mOverViewContent.findViewById(R.id.time_picker);
                // Reverses the mapping above: 1900 is subtracted from the picker year, the month
                // stays 0-based, and seconds become 0.
                Date time = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                if (saveListener != null) {
                    if (saveListener.onSave(time)) {
                        hidOverlayView();
                    }
                } else {
                    hidOverlayView();
                }
            }
        });
    }
 
    protected void showWaiting() {
        showWaiting(R.string.msg_waiting);
    }

    protected void showWaiting(int msgRes) {
        showWaiting(getString(msgRes));
    }
    
    protected void showWaiting(String msg) {
        // Every call builds a new non-cancelable spinner, so the back key cannot close it; only
        // hidWaitingDlg does.
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage(msg);
        mWaitingDialog.setIndeterminate(false);
        mWaitingDialog.setCancelable(false);

        mWaitingDialog.show();
    }
    
    protected void hidWaitingDlg() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }
   
    /**
     * The guide overlay holds one view at a time; any earlier view is removed first.
     */
    protected void showGuideOverlay(View view) {
        mGuideOverlay.removeAllViews();
        mGuideOverlay.addView(view);
        mGuideOverlay.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns true only when the guide was visible and has been cleared; onBackPressed checks this
     * before the normal overlay.
     */
    protected boolean hideGuideOverlay() {
        if (mGuideOverlay.getVisibility() == View.VISIBLE) {
            mGuideOverlay.removeAllViews();
            mGuideOverlay.setVisibility(View.GONE);
            
            return true;
        }
        
        return false;
    }
    
    public void onGetIt(View view) {
        hideGuideOverlay();
    }
    
    /**
     * Does nothing in this class, so a layout onClick pointing here has no effect unless a
     * subclass overrides it.
     */
    public void onGetIdentifyCode(View v) {
        
    }
    
    /**
     * Mirrors the shared countdown in Manager. With 30 left, the button is disabled and reads
     * "(30)" plus the seconds string; at 0 it is enabled again. CMD_GET_IDENTIFY_CODE replies
     * drive the refresh.
     */
    private void updateIdentifyCode() {
        if (mBtnGetIdentifyCode != null) {
            int count = Manager.mGetIdentifyCodeCount;
            if (count > 0) {
                mBtnGetIdentifyCode.setEnabled(false);
                mBtnGetIdentifyCode.setText("(" + count + ")" + getString(R.string.second));
            } else {
                mBtnGetIdentifyCode.setEnabled(true);
                mBtnGetIdentifyCode.setText(R.string.get_identify_code);
            }
        }
    }
    
    /**
     * Receives only replies tagged with this activity's class name. For a successful
     * CMD_DOWNLOAD_FILE it runs after the image is displayed, and for favorite changes before the
     * refresh request is sent.
     */
    protected void onServerData(int cmd, int status, BaseDto data) {
        
    }
    
    public void onBackClick(View v) {
        onBackPressed();
    }
    
    /**
     * Back closes the guide overlay first, then the normal overlay, and only when neither was
     * showing does it finish the activity the usual way.
     */
    public void onBackPressed() {
        if (!hideGuideOverlay()) {
        	if (!hidOverlayView()) {
        		super.onBackPressed();
        	}
        }
    }
    
    public void onPhotoClick(View view) {
        startActivity(new Intent(this, ModifyPhoto.class));
    }
    
    /**
     * Passes type and id as the "key_type" and "key_id" extras; the View overload above starts
     * ModifyPhoto with no extras.
     */
    protected void onPhotoClick(String type, String id) {
        Intent intent = new Intent(this, ModifyPhoto.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_id", id);
        startActivity(intent);
    }

    public void onContactCustomerService(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:4000000000"));
        // resolveActivity returns null when no installed app can dial, and then nothing starts, so
        // no ActivityNotFoundException is raised.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }    
    }
    
    public void onWageLevelClick(View view) {

    }
    
    /**
     * A null or empty value fails, shows resEmptyMsg as a toast and returns false, so callers can
     * chain checks with &&.
     */
    protected boolean checkEmpty(String v, int resEmptyMsg) {
        boolean isValid = !TextUtils.isEmpty(v);
        if (!isValid) {
        	ToastUtils.show(this, getString(resEmptyMsg));
        }
        return isValid;
    }
    
    /**
     * Validity is decided by Util.isMobileNO; an invalid number shows msg_phone_invalid as a
     * toast.
     */
    protected boolean checkPhone(String v) {
    	boolean isValid = Util.isMobileNO(v);
        if (!isValid) {
           	ToastUtils.show(this, getString(R.string.msg_phone_invalid));
        }
        return isValid;
    }
    
    protected void setText(int txtId, String txt) {
        TextView view = (TextView)findViewById(txtId);
        view.setText(txt);
    }
    
    protected void setBar(int barId, float level) {
        Bar bar = (Bar)findViewById(barId);
        bar.setLevel(level);
    }
    
    /**
     * The bar level is the plain mean of three ratings, and a missing or unparsable key counts as
     * 0. For example nursing 4, care 5 and meals 3 give (4+5+3)/3 = 4.0.
     */
    protected void setStarBar(int barId, JSONObject matron) {
        float nursing = getFloat(matron, "nursing");
        float care = getFloat(matron, "care");
        float meals = getFloat(matron, "meals");
        
        setBar(barId, (nursing + care + meals) / 3);
    }
    
    /**
     * Does nothing unless certs is a JSONObject. Otherwise the group is cleared and one label is
     * added for each value found in the cert map and absent from the auth map. A JSONException
     * ends the loop, keeping the labels already added.
     */
    protected void updateCert(Object certs, int groupId) {
        if (certs instanceof JSONObject) {
            try {
                JSONObject jsonObj = (JSONObject)certs;
                final Map<String, String> authMap = Manager.getAuthMap();
                final Map<String, String> certMap = Manager.getCertMap();
                ViewGroup certGroup = (ViewGroup)findViewById(groupId);
                certGroup.removeAllViews();
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String certCode = keys.next();
                    final String value = jsonObj.getString(certCode);
                    if (certMap.containsKey(value) && !authMap.containsKey(value)) {
                        TextView txtCert = (TextView)mLayoutInflater.inflate(R.layout.button_txt, null);
                        txtCert.setText(certMap.get(value));
                        certGroup.addView(txtCert);
                        
                        // The view tag holds the cert value, so the click handler below reads the
                        // value back as its certCode.
                        txtCert.setTag(value);
                        txtCert.setClickable(true);
                        txtCert.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOverlayView(R.layout.cert_layout);
                                
                                String certCode = (String)v.getTag();
                                TextView title = (TextView)mOverViewContent.findViewById(R.id.cert_title);
                                title.setText(certMap.get(value));
                                
                                ImageView iconImg = (ImageView)mOverViewContent.findViewById(R.id.cert_icon);
                                // The image file name is Manager.getFile(certCode) plus ".jpg",
                                // loaded for mMatronUid with no default image.
                                loadImage(iconImg, mMatronUid, Manager.getFile(certCode) + ".jpg", 0);
                                
                                ImageView closeImg = (ImageView)mOverViewContent.findViewById(R.id.close);
                                closeImg.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hidOverlayView();
                                    }
                                });
                            }
                        });
                    } 
                }
              
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        }      
    }
    
    protected void updatePraise(Object praise, int groupId, int maxCount) {
        updatePraise(praise, (ViewGroup)findViewById(groupId), maxCount, null, 0);
    }
    
    protected void updatePraise(Object praise, ViewGroup group, int maxCount) {
        updatePraise(praise, group, maxCount, null, 0);
    }
    
    /**
     * Keys of praise are indexes into the praise_index string array, and each label reads as that
     * string followed by the count in brackets. For example key "2" with value "5" gives
     * praise_index[2] + "(5)". A non-JSONObject praise just empties the group.
     */
    protected void updatePraise(Object praise, ViewGroup group, int maxCount, String highlight, int color) {
        try {
            group.removeAllViews();
            if (praise instanceof JSONObject) {                
                String[] strPraise = getResources().getStringArray(R.array.praise_index);
                
                JSONObject json = (JSONObject)praise;
                Iterator<String> keys = json.keys();                
                // The post-decrement lets at most maxCount keys through: with maxCount 3 the test
                // passes for 3, 2 and 1 and fails at 0. An entry skipped for a bad index still
                // uses up one slot.
                while (maxCount-- > 0 && keys.hasNext()) {
                    String v = keys.next();
                    try {
                        TextView txtCert = (TextView)mLayoutInflater.inflate(R.layout.button_txt, null);
                        if (TextUtils.isEmpty(highlight)) {
                            txtCert.setText(strPraise[Integer.parseInt(v)] + "(" + json.getString(v) + ")");
                        } else {
                            // highlight treats the highlight text as a regular expression, and
                            // color as a color resource id.
                            txtCert.setText(highlight(strPraise[Integer.parseInt(v)] + "(" + json.getString(v) + ")", highlight, color));
                        }
                        group.addView(txtCert);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    protected void updateFavorite(final String uid, ImageView favorite) {
        // The icon shows the state when this method runs. A click sends a remove (InterestAuntDt2)
        // or add (InterestAuntDt1) request but does not change the icon; onServerResponse then
        // requests fresh target info.
        favorite.setImageResource(isFavorite(uid) ? R.drawable.favorite : R.drawable.favorite_disabled);
        favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite(uid)) {
                    send(new InterestAuntDt2(Manager.getUid(), Manager.getToken(), uid));
                } else {
                    send(new InterestAuntDt1(Manager.getUid(), Manager.getToken(), uid, ""));
                }
            }
        });
    }
    
    protected boolean isFavorite(String uid) {
        // doclist is keyed by uid; a null list means nothing is a favorite.
        LinkedTreeMap<String, Object> favorites = Manager.getMotherInfo().doclist;
        return favorites != null && favorites.containsKey(uid);
    }
    
    /**
     * Keys are ordered by integer value, so "9" sorts before "10", and values are stored as
     * strings. A null obj returns null, not an empty map.
     */
    public Map<String, Object> sortMapByKey(JSONObject obj) {        
        if (obj == null) {
            return null;
        }
        
        Map<String, Object> sortMap = new TreeMap<String, Object>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return Integer.parseInt(s1) - Integer.parseInt(s2);
            }  
        });
        
        Iterator<String> keys = obj.keys();
        Object value = null;
        while (keys.hasNext()) {
            String k = keys.next();
            try {
                value = obj.getString(k);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sortMap.put(k, value);
        }
        
        return sortMap;
    }
    
    protected String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }
    
    /**
     * Returns def when the key is missing, when the value is empty, or when it reads as the text
     * "null", as JSON nulls do with getString. For example {"a":null} with def "" gives "".
     */
    protected String getString(JSONObject json, String key, String def) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(value) || value.equals("null") ? def : value;
    }
    
    protected int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }
    
    /**
     * def is returned only when the text fails to parse. A missing key yields "0" from getString
     * and so returns 0, not def; for example getInt(json, "x", 5) with no "x" returns 0.
     */
    protected int getInt(JSONObject json, String key, int def) {
        int value = def;
        try {
            value = Integer.parseInt(getString(json, key, "0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return value;
    }
    
    protected float getFloat(JSONObject json, String key) {
        return getFloat(json, key, 0);
    }
    
    /**
     * As with getInt, a missing key gives 0.0 and def only covers unparsable text; "4.5" returns
     * 4.5.
     */
    protected float getFloat(JSONObject json, String key, float def) {
        float value = def;
        try {
            value = Float.parseFloat(getString(json, key, "0.0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return value;
    }
    
    /**
     * Age is the current year minus the first four characters of birthday, ignoring month and day.
     * An empty, short, unparsable or null birthday ends in "0".
     */
    protected String toAge(String birthday) {
        try {
            if (!birthday.equals("")) {
                int year = new Date().getYear() + 1900;
                return "" + (year - Integer.parseInt(birthday.substring(0, 4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
    
    protected void setMotherNameTxt(int txtId, JSONObject matron) {
        setMotherNameTxt((TextView)findViewById(txtId), matron);
    }
    
    /**
     * Shows mname when present. Otherwise an 11-digit phone is masked to its first three and last
     * three digits, so "12345678901" becomes "123*****901". With neither set, the text view is
     * left unchanged.
     */
    protected void setMotherNameTxt(TextView name, JSONObject matron) {
        String motherName = getString(matron, "mname");
        if (TextUtils.isEmpty(motherName)) {
            String phone = getString(matron, "phone");
            if (!TextUtils.isEmpty(phone)) {
                name.setText(phone.substring(0, 3) + "*****" + phone.substring(8, 11));
            }
        } else {
            name.setText(motherName);
        }
    }
    
    public SpannableStringBuilder highlight(String source, String goal) {
        // Uses R.color.light_green as the default highlight color.
        return highlight(source, goal, R.color.light_green);
    }
    
    public SpannableStringBuilder highlight(String source, String goal, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        // goal is compiled as a regular expression, so characters like "(" or "." keep their regex
        // meaning. Each match gets its own color span.
        Pattern p = Pattern.compile(goal);
        Matcher matcher=p.matcher(source);
        while (matcher.find()) {
            // color is resolved as a resource id through getResources().getColor, not used as an
            // ARGB value.
            CharacterStyle cs = new ForegroundColorSpan(getResources().getColor(color));
            style.setSpan(cs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
    
    protected boolean loadIcon(ImageView imgView, String uid) {
        return loadIcon(imgView, uid, 0);
    }
    
    protected boolean loadIcon(ImageView imgView, String uid, int default_img) {
        // Each uid has its avatar under the fixed name "icon.jpg"; loadLife uses "life.jpg" the
        // same way.
        return loadImage(imgView, uid, "icon.jpg", default_img);
    }
    
    protected boolean loadLife(ImageView imgView, String uid) {
        return loadLife(imgView, uid, 0);
    }
    
    protected boolean loadLife(ImageView imgView, String uid, int default_img) {
        return loadImage(imgView, uid, "life.jpg", default_img);
    }
    
    /**
     * Returns whether a cached copy existed. A cached file is shown at once, and a download
     * request carrying its MD5 is sent. Without one, photo_default is shown (0 leaves the view as
     * it is) and the request carries a null MD5. Either way the reply reaches the private
     * loadImage below.
     */
    protected boolean loadImage(ImageView imgView, String uid, String filename, int photo_default) {
        String filePath = Manager.getFilePath(uid, filename);
        File file = new File(filePath);
        
        // The uid and file name tags let the reply handler check that this view still belongs to
        // the same uid when a download completes.
        imgView.setTag(R.id.tag_uid, uid);
        imgView.setTag(R.id.tag_filename, filename);
        boolean fileExist = false;
        if (file.exists()) {
            fileExist = true;
            
            displayImage(filePath, imgView);
            
            String md5 = MyMD5.getMD5(file);
            send(new downloadfileDto(uid, filename, md5, imgView, photo_default));
        } else {
            downloadfileDto dto = new downloadfileDto(uid, filename, null, imgView, photo_default);
            if (photo_default != 0) {
                imgView.setImageResource(photo_default);
            }
            send(dto);
        }
        
        return fileExist;
    }
    
    private void loadImage(downloadfileDto dto) {
        try {
            ImageView imgView = dto.getImgView();
            // Displays only when the view's uid tag is the same object as dto.uid. A view since
            // reused by another loadImage call with a different uid is left alone, and any
            // exception is just printed.
            if (imgView.getTag(R.id.tag_uid) == dto.uid) {
                displayImage(dto.getPath(), imgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void displayImage(String filePath, ImageView imgView) {
        String uri = "file://" + filePath;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .displayer(new SimpleBitmapDisplayer())
            .build();
        mImageLoader.displayImage(uri, imgView, options, null);
    }
    
    /**
     * need_pay is passed as its decimal string and orderId is included in the description. The
     * outcome comes back through onPay, since this activity is the listener.
     */
    protected void pay(String orderId, String outTradeId, int need_pay) {
        AliPay aliPay = new AliPay(this, this);
        aliPay.pay(outTradeId, "月嫂妈咪订单", "月嫂妈咪订单号：" + orderId, "" + need_pay);
    }
    
    @Override
    public void onPay(int status) {
        // SUCCESS means paid, PENDING means awaiting confirmation, and any other status is a
        // failure.
        if (status == SUCCESS) {
            ToastUtils.show(this, R.string.msg_pay_success);
        } else if (status == PENDING) {
            ToastUtils.show(this, R.string.msg_pay_pending);
        } else {
            ToastUtils.show(this, R.string.msg_pay_fail);
        }
    }
}
