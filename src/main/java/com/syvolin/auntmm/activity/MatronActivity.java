/*
 * Shows the three order tabs of the matron home screen in a single ListView. onCreate fills three
 * in-memory lists with sample orders built from the nested classes' field defaults, then selects
 * the new-order tab. Each tab handler sets mMode, calls updateTab to highlight that tab, and
 * installs a fresh adapter over the matching list. Each adapter inflates a row once, caches its
 * child views in a ViewHolder, and rebinds every field on reuse. The menu handlers call
 * onMenuClick from the base class and then start a separate screen.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.auntmm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MatronActivity extends BaseActivity {

    /**
     * Status values for NewOrder.status. NewOrderAdapter enables its button only for NORMAL;
     * CATCHED and any other value, INVALID included, get a disabled button.
     */
    private static final int NEW_ORDER_STATUS_NORMAL = 0; 
    private static final int NEW_ORDER_STATUS_INVALID = 1; 
    private static final int NEW_ORDER_STATUS_CATCHED = 2; 
    /**
     * Values for mMode; updateTab compares against them to choose the highlighted tab.
     */
    private static final int MODE_NEW = 0;
    private static final int MODE_INTERVIEW = 1;
    private static final int MODE_CURRENT = 2;
    
    /**
     * Every field has a default, so a new instance is a complete sample order and onCreate changes
     * only the field under test. start and end are milliseconds, formatted through Date.
     */
    class NewOrder {
        int photo = R.drawable.mother_list_photo;
        String name = "驴妈妈";
        String from = null;
        int duration = 50;
        long start =  1445207668542l;
        long end = 1448207668542l;
        int wage = 9000;
        int status = NEW_ORDER_STATUS_NORMAL;
    }
    
    /**
     * As with NewOrder, every instance is the same sample; a null from hides the "from" row in the
     * list.
     */
    class InterviewOrder {
        int photo = R.drawable.mother_list_photo;
        String name = "驴妈妈";
        String from = null;
        long time =  1445207668542l;
        String address = "示例市示例路1号";
    }
    
    /**
     * payed, toPay, remainDays and passedDays are shown as raw integers with no unit or
     * formatting.
     */
    class CurrentOrder {
        String id = "100020151018";
        long date = 1445207668542l;
        int motherPhoto = R.drawable.mother_list_photo;
        String motherName = "驴妈妈";
        String status = "服务中";
        int payed = 6750;
        int toPay = 6750;
        int remainDays = 20;
        int passedDays = 25;
        
        String matronName = "张小梅";
        int matronAge = 46;
        int medalImg = R.drawable.gold_medal;
        String medalTxt = "金牌月嫂";
        int matronPhoto = R.drawable.matron_list_photo;
    }
    
    /**
     * Read directly by the adapters, which keep no copies, so changing a list needs a new or
     * notified adapter to show up.
     */
    private ArrayList<NewOrder> mNewOrderList;
    private ArrayList<InterviewOrder> mInterviewOrderList;
    private ArrayList<CurrentOrder> mCurrentOrderList;
    private ListView mList;
    private int mMode = MODE_NEW;
    private LayoutInflater mLayoutInflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matron_activity);
        
        mList = (ListView) findViewById(R.id.list);
        mLayoutInflater = LayoutInflater.from(this);
        
        mNewOrderList = new ArrayList<>();
        
        // The four new orders cover every display case: plain normal, normal with a from value,
        // invalid and caught.
        NewOrder order = new NewOrder();
        mNewOrderList.add(order);
        
        // A non-empty from makes this a convert order, so its row shows the from line and its
        // button reads confirm instead of accept.
        order = new NewOrder();
        order.from = "月嫂A";
        mNewOrderList.add(order);
        
        order = new NewOrder();
        order.status = NEW_ORDER_STATUS_INVALID;
        mNewOrderList.add(order);
        
        order = new NewOrder();
        order.status = NEW_ORDER_STATUS_CATCHED;
        mNewOrderList.add(order);
        
        // Interview and current lists hold four identical default items each.
        mInterviewOrderList = new ArrayList<>();
        mInterviewOrderList.add(new InterviewOrder());
        mInterviewOrderList.add(new InterviewOrder());
        mInterviewOrderList.add(new InterviewOrder());
        mInterviewOrderList.add(new InterviewOrder());
        
        mCurrentOrderList = new ArrayList<>();
        mCurrentOrderList.add(new CurrentOrder());
        mCurrentOrderList.add(new CurrentOrder());
        mCurrentOrderList.add(new CurrentOrder());
        mCurrentOrderList.add(new CurrentOrder());
        
        // The view argument is never read, so null is safe here; this sets the starting tab.
        onNewOrderTabClick(null);
    }
    
    public void onWithdrawClick(View view)  {
        startActivity(new Intent(this, WithDrawActivity.class));
    }
    
    /**
     * A new adapter is created on every tab switch, so the list always reads the current list
     * contents.
     */
    public void onNewOrderTabClick(View view) {
        mMode = MODE_NEW;
        updateTab();
        mList.setAdapter(new NewOrderAdapter());
    }
    
    public void onInterviewOrderTabClick(View view) {
        mMode = MODE_INTERVIEW;
        updateTab();
        mList.setAdapter(new InterviewOrderAdapter());
    }
    
    public void onCurrentOrderClick(View view) {
        mMode = MODE_CURRENT;
        updateTab();
        mList.setAdapter(new CurrentOrderAdapter());
    }
    
    /**
     * Exactly one tab is highlighted: its underline becomes VISIBLE and its text takes the
     * highlight colour, and the other two are reset. INVISIBLE rather than GONE keeps the space of
     * the hidden underlines, so the tab row does not shift.
     */
    private void updateTab() {
        findViewById(R.id.tab_new_order_line).setVisibility(mMode == MODE_NEW ? View.VISIBLE : View.INVISIBLE);
        ((TextView)findViewById(R.id.tab_new_order_text)).setTextColor(getResources().getColor(mMode == MODE_NEW ? R.color.highlight_text : R.color.text)); 
        findViewById(R.id.tab_interview_order_line).setVisibility(mMode == MODE_INTERVIEW ? View.VISIBLE : View.INVISIBLE);
        ((TextView)findViewById(R.id.tab_interview_order_text)).setTextColor(getResources().getColor(mMode == MODE_INTERVIEW ? R.color.highlight_text : R.color.text)); 
        findViewById(R.id.tab_current_order_line).setVisibility(mMode == MODE_CURRENT ? View.VISIBLE : View.INVISIBLE);
        ((TextView)findViewById(R.id.tab_current_order_text)).setTextColor(getResources().getColor(mMode == MODE_CURRENT ? R.color.highlight_text : R.color.text)); 
    }
    
    /**
     * Each menu handler calls onMenuClick before starting its screen; all seven follow this same
     * order.
     */
    public void onMenuUserInfoClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, MatronInfoActivity.class));
    }
    
    public void onPurseClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, WalletActivity.class));
    }
    
    public void onAuthClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, AuthActivity.class));
    }
    
    public void onBarCodeClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, BarCodeActivity.class));
    }
    
    public void onSettingClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, SettingActivity.class));
    }
    
    public void onHelpClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, HelpActivity.class));
    }
    
    public void onVacationClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, VacationActivity.class));
    }
    
    class NewOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNewOrderList.size();
        }

        @Override
        public NewOrder getItem(int position) {
            return mNewOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are inflated and looked up only when there is no recycled view; a recycled view
            // already carries its ViewHolder as its tag.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.matron_new_order_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.photo = (ImageView) view.findViewById(R.id.photo);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.from = (TextView) view.findViewById(R.id.order_from);
                holder.fromLayout = (ViewGroup) view.findViewById(R.id.order_from_layout);
                holder.start = (TextView) view.findViewById(R.id.order_start);
                holder.end = (TextView) view.findViewById(R.id.order_end);
                holder.duration = (TextView) view.findViewById(R.id.order_duration);
                holder.wage = (TextView) view.findViewById(R.id.wage);
                holder.button = (Button) view.findViewById(R.id.ok);
                view.setTag(holder);
            }
            
            // Every field below is set on each bind, because a recycled row still shows the
            // previous order's values.
            ViewHolder holder = (ViewHolder) view.getTag();
            NewOrder order = getItem(position);
            boolean isConvertOrder = !TextUtils.isEmpty(order.from);
            holder.photo.setImageResource(order.photo);
            holder.name.setText(order.name);
            holder.from.setText(order.from);
            // Visibility is set in both directions, so a recycled row that showed a from line
            // hides it again for an order without one.
            holder.fromLayout.setVisibility(isConvertOrder ? View.VISIBLE : View.GONE);
            // A new SimpleDateFormat is made per bind using the default locale and time zone; only
            // the day is shown.
            holder.start.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.start)));
            // The long is passed without wrapping in Date; DateFormat.format accepts a Number as
            // milliseconds, so this gives the same result as the line above.
            holder.end.setText(new SimpleDateFormat("yyyy-MM-dd").format(order.end));
            holder.duration.setText(order.duration + "");
            holder.wage.setText(order.wage + "");
            // Enabled is reset to true here because a recycled row may come from a caught or
            // invalid order whose button was disabled. Example: the second sample order is NORMAL
            // with from set, so its button reads confirm and is enabled.
            if (order.status == NEW_ORDER_STATUS_NORMAL) {
                holder.button.setText(isConvertOrder ? R.string.confirm : R.string.accept_order);
                holder.button.setEnabled(true);
            } else if (order.status == NEW_ORDER_STATUS_CATCHED) {
                holder.button.setText(R.string.cathed_order);
                holder.button.setEnabled(false);
            } else {
                holder.button.setText(R.string.invalid_order);
                holder.button.setEnabled(false);
            }
            
            return view;
        }
        
        /**
         * Caches the row's child views so findViewById runs once per inflated row, not once per
         * bind.
         */
        class ViewHolder {
            ImageView photo;
            TextView name;
            TextView from;
            ViewGroup fromLayout;
            TextView start;
            TextView end;
            TextView duration;
            TextView wage;
            Button button;
        }
    }
    
    class InterviewOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInterviewOrderList.size();
        }

        @Override
        public InterviewOrder getItem(int position) {
            return mInterviewOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.matron_inteview_order_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.photo = (ImageView) view.findViewById(R.id.photo);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.from = (TextView) view.findViewById(R.id.order_from);
                holder.fromLayout = (ViewGroup) view.findViewById(R.id.order_from_layout);
                holder.time = (TextView) view.findViewById(R.id.interview_time);
                holder.address = (TextView) view.findViewById(R.id.interview_address);
                holder.button = (Button) view.findViewById(R.id.ok);
                view.setTag(holder);
            }
            
            ViewHolder holder = (ViewHolder) view.getTag();
            InterviewOrder order = getItem(position);
            // Same convert-order rule as the new-order list: the from line shows only when from is
            // non-empty.
            boolean isConvertOrder = !TextUtils.isEmpty(order.from);
            holder.photo.setImageResource(order.photo);
            holder.name.setText(order.name);
            holder.from.setText(order.from);
            holder.fromLayout.setVisibility(isConvertOrder ? View.VISIBLE : View.GONE);
            // The pattern puts several spaces between the date and the 24-hour time.
            holder.time.setText(new SimpleDateFormat("yyyy-MM-dd    HH:mm").format(new Date(order.time)));
            holder.address.setText(order.address);
            
            return view;
        }
        
        class ViewHolder {
            ImageView photo;
            TextView name;
            TextView from;
            ViewGroup fromLayout;
            TextView time;
            TextView address;
            Button button;
        }
    }
    
    /**
     * Binds the in-progress orders; unlike the other adapters it shows no from line and sets no
     * button state.
     */
    class CurrentOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCurrentOrderList.size();
        }

        @Override
        public CurrentOrder getItem(int position) {
            return mCurrentOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.matron_current_order_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.order_id);
                holder.date = (TextView) view.findViewById(R.id.order_date);
                holder.motherPhoto = (ImageView) view.findViewById(R.id.mother_photo);
                holder.motherName = (TextView) view.findViewById(R.id.mother_name);
                holder.status = (TextView) view.findViewById(R.id.order_status);
                holder.payed = (TextView) view.findViewById(R.id.order_payed);
                holder.toPay = (TextView) view.findViewById(R.id.order_to_pad);
                holder.remainDays = (TextView) view.findViewById(R.id.order_remain);
                holder.passedDays = (TextView) view.findViewById(R.id.order_passed);
                holder.divertButton = (Button) view.findViewById(R.id.order_divert);
                view.setTag(holder);
            }
            
            ViewHolder holder = (ViewHolder) view.getTag();
            CurrentOrder order = getItem(position);
            holder.id.setText(order.id);
            // As in the new-order list, the long millisecond value is formatted directly as a
            // Number.
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(order.date));
            holder.motherPhoto.setImageResource(order.motherPhoto);
            holder.motherName.setText(order.motherName);
            holder.status.setText(order.status);
            // Amounts and day counts are turned into text by plain concatenation, so 6750 displays
            // as "6750".
            holder.payed.setText(order.payed + "");
            holder.toPay.setText(order.toPay + "");
            holder.remainDays.setText(order.remainDays + "");
            holder.passedDays.setText(order.passedDays + "");
            return view;
        }
        
        class ViewHolder {
            TextView id;
            TextView date;
            ImageView motherPhoto;
            TextView motherName;
            TextView status;
            TextView payed;
            TextView toPay;
            TextView remainDays;
            TextView passedDays;
            Button divertButton;
        }
    }
}
