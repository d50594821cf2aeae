/*
 * Runs the agency's order screen, where three tabs switch one ListView between new, interview and
 * current orders. Each list is held in memory and drawn by its own inner adapter. Each tab handler
 * sets mMode, calls updateTab to restyle the tab strip from that mode, then installs a fresh
 * adapter, which keeps the highlight and the list in step. onCreate fills all three lists before
 * showing the new-order tab. The adapters read those lists and the shared inflater directly from
 * the enclosing activity. Menu handlers call the inherited onMenuClick before starting the chosen
 * screen.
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

/**
 * 中介操作业务Activity
 */
public class AgentActivity extends BaseActivity {
    /**
     * Status values for a NewOrder. NewOrderAdapter enables the row button only for NORMAL and
     * labels CATCHED as taken. It treats any other value, INVALID included, as invalid.
     */
    private static final int NEW_ORDER_STATUS_NORMAL = 0;
    private static final int NEW_ORDER_STATUS_INVALID = 1;
    private static final int NEW_ORDER_STATUS_CATCHED = 2;

    /**
     * Which tab is active; updateTab compares mMode against each of these to decide which
     * underline shows and which label is highlighted.
     */
    private static final int MODE_NEW = 0;
    private static final int MODE_INTERVIEW = 1;
    private static final int MODE_CURRENT = 2;

    private ListView mList;
    private int mMode = MODE_NEW;
    /**
     * Created once in onCreate and shared by all three adapters to inflate row layouts.
     */
    private LayoutInflater mLayoutInflater;
    private ArrayList<NewOrder> mNewOrderList;
    private ArrayList<InterviewOrder> mInterviewOrderList;
    private ArrayList<CurrentOrder> mCurrentOrderList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_activity);

        mList = (ListView) findViewById(R.id.list);
        mLayoutInflater = LayoutInflater.from(this);
        // The new-order list gets four entries covering each display case. They are a plain normal
        // order, a normal order with a from name (drawn with the from row and the confirm label),
        // an invalid order and a caught order.
        mNewOrderList = new ArrayList<>();
        NewOrder newOrder = new NewOrder();
        mNewOrderList.add(newOrder);
        NewOrder convertOrder = new NewOrder();
        convertOrder.from = "月嫂A";
        mNewOrderList.add(convertOrder);
        NewOrder invalidOrder = new NewOrder();
        invalidOrder.status = NEW_ORDER_STATUS_INVALID;
        mNewOrderList.add(invalidOrder);
        NewOrder catchedOrder = new NewOrder();
        catchedOrder.status = NEW_ORDER_STATUS_CATCHED;
        mNewOrderList.add(catchedOrder);

        // The interview and current lists each get four default-valued entries, so every row in
        // those tabs shows the same field values.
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

        // Opens on the new-order tab; passing null works because the handler never reads its view
        // argument.
        onNewOrderTabClick(null);
    }

    public void onWithdrawClick(View view) {
        startActivity(new Intent(this, WithDrawActivity.class));
    }

    /**
     * Tab handlers set mMode before calling updateTab, which reads it. Installing a new adapter
     * replaces the previous tab's rows with this tab's list.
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

    private void updateTab() {
        // Each tab has an underline and a label. The underline is made INVISIBLE rather than GONE,
        // so the strip keeps its layout, and the label switches between the highlight_text and
        // text colours. For example, after onInterviewOrderTabClick only the interview underline
        // shows and only its label is highlighted.
        findViewById(R.id.tab_new_order_line).setVisibility(mMode == MODE_NEW ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tab_new_order_text)).setTextColor(getResources().getColor(mMode == MODE_NEW ? R.color.highlight_text : R.color.text));

        findViewById(R.id.tab_interview_order_line).setVisibility(mMode == MODE_INTERVIEW ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tab_interview_order_text)).setTextColor(getResources().getColor(mMode == MODE_INTERVIEW ? R.color.highlight_text : R.color.text));

        findViewById(R.id.tab_current_order_line).setVisibility(mMode == MODE_CURRENT ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tab_current_order_text)).setTextColor(getResources().getColor(mMode == MODE_CURRENT ? R.color.highlight_text : R.color.text));
    }

    /**
     * Each menu item first runs the inherited onMenuClick with the same view, then starts its own
     * activity.
     */
    public void onMenuUserInfoClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, AgentInfoActivity.class));
    }

    public void onMenuWalletClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, WalletActivity.class));
    }

    public void onMenuDivertClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, MatronInfoActivity.class));
    }

    public void onSettingClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void onHelpClick(View view) {
        onMenuClick(view);
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Adapter for the interview tab. getCount and getItem read mInterviewOrderList directly,
     * position by position, and each item id is the position itself.
     */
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
            // Recycled rows arrive as convertView with their holder already stored in the tag.
            // Only a freshly inflated row looks up its child views, which keeps findViewById out
            // of the scroll path.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.agent_inteview_order_layout, parent, false);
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

            // Fields are rebound on every call, because a recycled row still shows whatever order
            // it last held.
            ViewHolder holder = (ViewHolder) view.getTag();
            InterviewOrder order = getItem(position);

            // An order counts as passed on from someone when from is non-null and non-empty. Only
            // then is the from row shown; otherwise it is GONE and takes no space.
            boolean isConvertOrder = !TextUtils.isEmpty(order.from);

            holder.photo.setImageResource(order.photo);
            holder.name.setText(order.name);
            holder.from.setText(order.from);
            holder.fromLayout.setVisibility(isConvertOrder ? View.VISIBLE : View.GONE);
            // Shows the date and the time to the minute, separated by spaces. A new formatter is
            // made for each row and uses the device's default time zone.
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
     * Adapter for the new-order tab. Besides binding the fields, it picks the button label and
     * enabled state from the order's status and from whether the order was passed on.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same holder scheme as the interview adapter, with start, end, duration and
            // wage fields instead of time and address.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.agent_new_order_layout, parent, false);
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

            ViewHolder holder = (ViewHolder) view.getTag();
            NewOrder order = getItem(position);

            boolean isConvertOrder = !TextUtils.isEmpty(order.from);

            holder.photo.setImageResource(order.photo);
            holder.name.setText(order.name);
            holder.from.setText(order.from);
            holder.fromLayout.setVisibility(isConvertOrder ? View.VISIBLE : View.GONE);
            // Start is wrapped in a Date, while end is passed as a bare long.
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so both render the
            // same way.
            holder.start.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.start)));
            holder.end.setText(new SimpleDateFormat("yyyy-MM-dd").format(order.end));
            // Numbers are concatenated with an empty string so the CharSequence form of setText is
            // used. Passing the int directly would select the resource-id overload instead.
            holder.duration.setText("" + order.duration);
            holder.wage.setText("" + order.wage);
            // Normal orders get an enabled button labelled confirm for passed-on orders, or
            // accept_order otherwise. For example, the second list entry, from "月嫂A", shows
            // confirm.
            if (order.status == NEW_ORDER_STATUS_NORMAL) {
                holder.button.setText(isConvertOrder ? R.string.confirm : R.string.accept_order);
                holder.button.setEnabled(true);
            } else if (order.status == NEW_ORDER_STATUS_CATCHED) {
                holder.button.setText(R.string.cathed_order);
                holder.button.setEnabled(false);
            } else {
                // Reached for INVALID and for any status not matched above.
                holder.button.setText(R.string.invalid_order);
                holder.button.setEnabled(false);
            }

            return view;
        }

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

    /**
     * Adapter for the current-order tab. It binds the order number, date, payment amounts, day
     * counts and the matron's details to each row.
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
            // Uses the same inflate-once, tag-the-holder scheme as the other two adapters.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.agent_current_order_layout, parent, false);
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
                holder.orderNum = (TextView) view.findViewById(R.id.order_num);
                holder.starBar = (ViewGroup) view.findViewById(R.id.star_bar);
                holder.matronName = (TextView) view.findViewById(R.id.matron_name);
                holder.matronAge = (TextView) view.findViewById(R.id.matron_age);
                holder.medalImg = (ImageView) view.findViewById(R.id.medal_img);
                holder.medalTxt = (TextView) view.findViewById(R.id.medal_txt);
                holder.matronPhoto = (ImageView) view.findViewById(R.id.matron_photo);
                holder.divertButton = (Button) view.findViewById(R.id.order_divert);
                holder.contactButton = (Button) view.findViewById(R.id.to_contact);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            CurrentOrder order = getItem(position);

            // id and status are Strings, so they bind as text directly. The numeric fields below
            // go through string concatenation to avoid the resource-id overload.
            holder.id.setText(order.id);
            // date is a bare long handed to DateFormat.format(Object), which reads it as epoch
            // milliseconds.
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(order.date));
            holder.motherPhoto.setImageResource(order.motherPhoto);
            holder.motherName.setText(order.motherName);
            holder.status.setText(order.status);
            holder.payed.setText("" + order.payed);
            holder.toPay.setText("" + order.toPay);
            holder.remainDays.setText("" + order.remainDays);
            holder.passedDays.setText("" + order.passedDays);
            holder.orderNum.setText("" + order.orderNum);
            holder.matronName.setText(order.matronName);
            holder.matronAge.setText("" + order.matronAge);
            holder.medalImg.setImageResource(order.medalImg);
            holder.medalTxt.setText(order.medalTxt);
            holder.matronPhoto.setImageResource(order.matronPhoto);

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
            TextView orderNum;
            ViewGroup starBar;
            TextView matronName;
            TextView matronAge;
            ImageView medalImg;
            TextView medalTxt;
            ImageView matronPhoto;
            Button divertButton;
            Button contactButton;
        }
    }

    /**
     * Row model for the new-order tab. photo holds a drawable id, start and end are epoch
     * milliseconds, and a null from means the order was not passed on.
     */
    class NewOrder {
        int photo = R.drawable.mother_list_photo;
        String name = "驴妈妈";
        String from = null;
        int duration = 50;
        long start = 1445207668542l;
        long end = 1448207668542l;
        int wage = 9000;
        int status = NEW_ORDER_STATUS_NORMAL;
    }

    /**
     * Row model for the interview tab; time is epoch milliseconds, formatted by the adapter to the
     * minute.
     */
    class InterviewOrder {
        int photo = R.drawable.mother_list_photo;
        String name = "驴妈妈";
        String from = null;
        long time = 1445207668542l;
        String address = "示例市示例路1号";
    }

    /**
     * Row model for the current-order tab. The photo and medal fields are drawable ids that the
     * adapter passes to setImageResource.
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
        int orderNum = 21;
        int starBar = R.layout.star_bar;
        String matronName = "王丽华";
        int matronAge = 46;
        int medalImg = R.drawable.gold_medal;
        String medalTxt = "金牌月嫂";
        int matronPhoto = R.drawable.matron_list_photo;
    }
}
