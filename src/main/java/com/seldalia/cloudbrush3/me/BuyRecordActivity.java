/*
 * Shows the user's purchase records as a paged list. onCreate builds a BaseQuickList with page
 * size 20 and a RecordAdapter. Each page the list asks for goes to loadRecords, which sends a
 * signed GET with the user name as openId. onRecordsLoaded parses the JSON reply into OrderRecord
 * rows and hands them to the list, or marks the load failed on any error.
 * OrderRecord.createByJSONObject takes its title from the first goods entry and shortens the pay
 * time to minutes.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.api.SignedApiRequest;

import app.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyRecordActivity extends BaseActivity {
    public static final int PAGE_SIZE = 20;
    /**
     * Both formats are shared static instances, used through the getters in createByJSONObject.
     */
    @SuppressLint({"SimpleDateFormat"})
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint({"SimpleDateFormat"})
    public static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public BaseQuickList<RecordAdapter, OrderRecord> recordList;

    public static void launch() {
        Application app = AppContext.getApplication();
        ActivityStarter.startActivity(new Intent(app, BuyRecordActivity.class));
    }
    /**
     * Every failure funnels into the catch, so the list gets failLoad once per reply: a passed-in
     * exception, null text, a nonzero errno, missing data or list, or a bad record. On success it
     * calls onRequestSuccess. For example, errno 0 with three list entries yields three
     * OrderRecords, and an empty list yields an empty one.
     */
    public final void onRecordsLoaded(final Exception exception, final String responseText) {
        List<OrderRecord> records = null;
        try {
            if (exception != null) {
                throw exception;
            }
            if (responseText == null) {
                throw new Exception("no data");
            }
            JSONObject json = new JSONObject(responseText);
            int errorNo = json.optInt("errno");
            String errorMessage = json.optString("errmsg");
            // errmsg becomes the exception's message, but it is only printed.
            if (errorNo != 0) {
                throw new Exception(errorMessage);
            }
            JSONObject data = json.getJSONObject("data");
            // optJSONArray returns null when list is absent. The length call then throws, and the
            // catch reports the failure.
            JSONArray listArray = data.optJSONArray("list");
            final int count = listArray.length();
            records = new ArrayList<OrderRecord>(count);
            for (int i = 0; i < count; ++i) {
                JSONObject record = listArray.getJSONObject(i);
                records.add(OrderRecord.createByJSONObject(record));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.recordList.failLoad();
            return;
        }
        this.recordList.onRequestSuccess(records);
    }

    public final void loadRecords(int page) {
        String openId = UserHelper.getUserName();
        // Without a user name no request is made, and the list receives neither success nor
        // failure for this page.
        if (openId == null) {
            return;
        }
        final BuyRecordActivity activity = this;
        SignedApiRequest.newInstance().withMallUrl("/wx/order/listByOpenId").disableAuth()
                .addParam("openId", openId).addParam("showType",2).addParam("page", page)
                .addParam("limit", 20)
                .withCallback((t, s) -> {
                    activity.onRecordsLoaded(t, s);
                })
                .get().execute();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initToolbar(R.string.record_title);

        this.recordList = new BaseQuickList<>(this);
        this.recordList.setBackgroundColor(Color.WHITE);
        this.recordList.setPageSize(PAGE_SIZE);

        this.setContentView(this.recordList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecordAdapter adapter = new RecordAdapter();
        this.recordList.setAdapter(adapter);
        final BuyRecordActivity act = this;
        this.recordList.setOnLoadDataListener((page) -> {
            act.loadRecords(page);
        });
        this.recordList.refresh();
    }

    public static class RecordAdapter extends BaseQuickAdapter<OrderRecord, BaseViewHolder> {
        public RecordAdapter() {
            super(R.layout.record_item);
        }

        @Override
        public void convert(BaseViewHolder helper, OrderRecord item) {
            helper.setText(R.id.record_item_title, item.getTitle());
            helper.setText(R.id.record_item_time, item.getTime());
            // The winner marker shows only when isWin is exactly 1. Any other value, or a missing
            // field defaulting to 0, hides it.
            helper.setVisible(R.id.record_item_win, item.getIsPrice() == 1);
        }
    }

    public static class OrderRecord {
        private static OrderRecord createByJSONObject(JSONObject data) throws JSONException {
            // A record with a missing or empty goodsList throws here and fails the whole page in
            // onRecordsLoaded.
            JSONArray orderGoods = data.optJSONArray("goodsList");
            JSONObject goodsItem = orderGoods.getJSONObject(0);
            String title = goodsItem.optString("goodsName");
            int isWin = data.optInt("isWin", 0);
            String orderAddTime = data.optString("payTime");
            try {
                // payTime in "yyyy-MM-dd HH:mm:ss" is reformatted without seconds. If it fails to
                // parse, for instance an empty string from a missing field, the raw text is kept.
                Date date = BuyRecordActivity.getDateTimeFormat().parse(orderAddTime);
                orderAddTime = BuyRecordActivity.getMinuteFormat().format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            OrderRecord orderRecord = new OrderRecord();
            orderRecord.setTitle(title);
            orderRecord.setTime(orderAddTime);
            orderRecord.setIsPrice(isWin);
            return orderRecord;
        }

        public int getIsPrice() {
            return isPrice;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public void setIsPrice(int isPrice) {
            this.isPrice = isPrice;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Private, so records are only created through createByJSONObject.
         */
        private OrderRecord() {
        }

        private String title;
        private String time;
        private int isPrice;
    }

    public static SimpleDateFormat getDateTimeFormat() {
        return DATE_TIME_FORMAT;
    }

    public static SimpleDateFormat getMinuteFormat() {
        return MINUTE_FORMAT;
    }
}
