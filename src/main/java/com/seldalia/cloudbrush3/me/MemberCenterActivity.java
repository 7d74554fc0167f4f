/*
 * Shows the membership purchase screen: it loads a horizontal list of goods and a list of VIP
 * privileges from two endpoints, lets the user pick one goods item and one of two pay cells, then
 * creates an order and requests a prepayment for that choice. A goods pick flows from the adapter
 * through dispatchSelectedGoods into mSelectedGoods and the price label, and submitPayment reads
 * that field together with mPayWay. Payment results reach handlePayResult from the prepay callback
 * or from an event message. On success the screen polls user info every two seconds until
 * membership shows as active or mRetryCount runs out. Goods and PayResult hold data, and
 * GoodsAdapter tracks the highlighted item.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ResourceUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.pay.PayQrController;
import app.pay.OrderApi;
import app.api.SignedApiRequest;
import app.dict.remote.SessionManager;
import agreement.ProtocolDialogs;
import event.EventMessage;
import app.AppContext;
import app.vip.VipPrivilegeItem;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SpanUtils;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.PayCell;
import com.seldalia.cloudbrush3.me.view.UserInfoHeader;
import com.seldalia.cloudbrush3.me.view.VipPrivilegeList.VipPrivilegeList;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberCenterActivity extends BaseActivity {

    public static final String TAG = "MemberCenterActivity";
    /**
     * Number of re-polls allowed after a successful payment; handlePayResult resets mRetryCount to
     * this, so the field's initial 2 is replaced before any polling starts.
     */
    public static final int DEFAULT_RETRY_COUNT = 5;

    public LoadingLayout mLayout;
    /**
     * Remaining status re-checks, decremented in onVipStatusLoaded after each failed check.
     */
    public int mRetryCount = 2;
    public PayCell mWxPayCell;
    public PayCell mAliPayCell;
    public VipPrivilegeList mVipPrivilegeList;

    public RecyclerView mRecyclerView;

    public TextView mVipDes;
    public TextView mPackageName;
    public TextView mPrice;

    /**
     * Set only through applySelectedGoods, so it stays null until the adapter receives a non-empty
     * list; submitPayment does nothing while it is null.
     */
    public Goods mSelectedGoods;
    /**
     * 0 selects the wx cell and 1 the ali cell, as written by selectPayCell; the value is passed
     * unchanged to OrderApi.prepay.
     */
    public int mPayWay = 0;     // 默认微信支付

    /**
     * Handed to the adapter while still empty; later loads give the adapter a new list and leave
     * this one untouched.
     */
    public final List<Goods> mGoods = new ArrayList<>();
    public GoodsAdapter mAdapter;
    /**
     * Bound to this activity at construction and released in onDestroy.
     */
    public final PayQrController mPayScanHelper = new PayQrController(this);
    public AppCompatImageButton mBtnAgree;
    public Button mBtnPay;
    /**
     * Read from the launch intent; when true, onResume closes the screen once membership is
     * active.
     */
    public boolean mShouldReturnForVipAfterLogin;

    public static void start() {
        startWithReturnFlag(false);
    }

    /**
     * shouldReturnForVipAfterLogin 为 true 时，登录且会员处于有效期后自动关闭。
     */
    public static void startWithReturnFlag(boolean shouldReturnForVipAfterLogin) {
        // Uses the application context, so no caller activity is needed; the flag travels as a
        // boolean extra that onCreate reads back with false as the default.
        Application context = AppContext.getApp();
        Intent intent = new Intent(context, MemberCenterActivity.class);
        intent.putExtra("shouldReturnForVipAfterLogin", shouldReturnForVipAfterLogin);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void initToolbar(int translucentRes) {
        super.initToolbar(translucentRes);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Zero elevation removes the action bar shadow.
            bar.setElevation(0.0f);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar(R.string.member_center);

        setContentView(R.layout.activity_vip);
        mShouldReturnForVipAfterLogin = getIntent().getBooleanExtra("shouldReturnForVipAfterLogin", false);
        mLayout = findViewById(R.id.loading_layout);
        mRecyclerView = findViewById(R.id.goods_list);
        mWxPayCell = findViewById(R.id.wx_pay_cell);
        mAliPayCell = findViewById(R.id.ali_pay_cell);
        mVipDes = findViewById(R.id.vip_des);
        mPackageName = findViewById(R.id.package_name);
        mPrice = findViewById(R.id.price);
        mBtnPay = findViewById(R.id.btn_pay);

        UserInfoHeader informationView = findViewById(R.id.header_view);
        informationView.setForMemberCenter(true);
        mVipPrivilegeList = findViewById(R.id.list_vip_privileges);
        // setupGoodsList starts the goods request, so mLayout, mRecyclerView, mPackageName and
        // mPrice must already be found above; the adapter it creates must exist before
        // onGoodsListLoaded runs.
        setupGoodsList();
        loadVipIntroList();
        setupPayCells();
        setupAgreementLinks();

        mBtnPay.setOnClickListener(this::onPayClicked);
        refreshVipState();
        if (UserHelper.isLoggedIn()) {
            // Requests fresh user info for logged-in users; the callback does nothing with the
            // result.
            SessionManager.getUserInfo(MemberCenterActivity::onUserInfoRefreshed);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_vip, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPayScanHelper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Purchase records need a logged-in user, so a logged-out tap opens login instead; either
        // way the item is also passed to the superclass.
        if (itemId == R.id.action_buy_record) {
            if (!UserHelper.isLoggedIn())
                UserHelper.startLoginActivity(mActivity, false);
            else {
                Intent intent = new Intent(this, BuyRecordActivity.class);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity.isDestroyed()) return;
        // Runs on every return to this screen, so a screen opened with the return flag closes as
        // soon as membership reports active.
        if (mShouldReturnForVipAfterLogin && UserHelper.isVipActive()) {
            finish();
        }
    }

    public final void setupPayCells() {
        // Applies the current mPayWay (0 at start) before the listeners are attached, so the wx
        // cell starts checked.
        selectPayCell(mPayWay);

        mWxPayCell.setOnClickListener(this::onWxPayCellClick);
        mAliPayCell.setOnClickListener(this::onAliPayCellClick);
    }


    @SuppressLint("SetTextI18n")
    private void setupAgreementLinks() {
        mBtnAgree = findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(this::onAgreementToggleClick);

        // Builds one text view holding two clickable spans; each opens a URL from a string
        // resource in the external web activity, and updateDrawState gives both links the
        // secondary text color.
        AppCompatTextView txtAgreements = findViewById(R.id.txt_agreements);
        // 加文字
        SpanUtils.with(txtAgreements)
                 .append("开通前阅读 ")
                .append("《会员服务协议》")
                .setVerticalAlign(0)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ExternalWebActivity.openUrl(ResourceUtils.getString2(R.string.user_agreement));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ResourceUtils.getColor2(R.color.col_text_2));
                        ds.setUnderlineText(false); // 去除下划线
                    }
                })
                .append("及")
                .append("《隐私政策》")
                .setVerticalAlign(0)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ExternalWebActivity.openUrl(ResourceUtils.getString2(R.string.privacy_agreement));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ResourceUtils.getColor2(R.color.col_text_2));
                        ds.setUnderlineText(false); // 去除下划线
                    }
                }).create();
    }

    // 关于协议点击事件
    public final void onAgreementToggleClick(View v) {
        // Both the selected state and the image come from isAgreementChecked, not from the
        // button's current state.
        mBtnAgree.setSelected(!isAgreementChecked());
        mBtnAgree.setImageResource(isAgreementChecked() ? R.drawable.img_element_yellow_agree : R.drawable.img_element_yellow_disagree);
    }


    public final void onPayConfirmed(Boolean agreed) {
        // Callback of the confirmation dialog; only a true answer proceeds to submitPayment.
        if (agreed) {
            submitPayment();
        }
    }

    public final void onWxPayCellClick(View v) {
        // 0 and 1 are the only values selectPayCell maps to a cell.
        selectPayCell(0);
    }

    public final void onAliPayCellClick(View v) {
        selectPayCell(1);
    }

    private void onPayClicked(View v) {
        startPurchaseFlow();
    }


    private boolean isAgreementChecked() {
        return true;
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        super.handleBaseEventInMainThread(message);
        // Type 5 messages carry the pay code in getCode and an optional text in the bundle, and go
        // through the same handlePayResult as the prepay callback.
        if (message.getType() == 3) {
            refreshVipState();
        } else if (message.getType() == 5) {
            // 支付结果
            String errMsg = null;
            BaseBundle data = message.getData();
            if (data != null) {
                errMsg = data.getString("message");
            }
            handlePayResult(message.getCode(), errMsg);
        }
    }

    private void refreshVipState() {

    }

    /**
     * 获取商品
     */
    public final void setupGoodsList() {
        // Horizontal, non-reversed list; the adapter is attached before the request starts so the
        // response can call setGoods on it.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new GoodsAdapter(this, mGoods);
        mRecyclerView.setAdapter(mAdapter);

        loadGoodsList();
    }

    public final void loadGoodsList() {
        // onGoodsListLoaded switches back to content whether or not the call succeeded.
        mLayout.showLoading();

        SignedApiRequest.newInstance()
                .withMallUrl("/wx/goods/list")
                .disableAuth()
                .withCallback(this::onGoodsListLoaded)
                .get()
                .execute();
    }

    public final void onGoodsListLoaded(Exception e, String s) {
        try {
            // Skips all view work once the activity is gone; otherwise content is shown before any
            // error check, so a failure never leaves the loading view up.
            if (mActivity.isDestroyed()) return;
            mLayout.showContent();

            // Rethrowing the transport error sends it to the same catch as parse and server
            // errors, which logs it and shows its message in a toast.
            if (e != null) throw e;

            // This local list shadows the mGoods field; the parsed goods go only to the adapter.
            List<Goods> mGoods;

            JSONObject json = JSON.parseObject(s);
            int errNo = json.getIntValue("errno");
            String errMsg = json.getString("errmsg");
            // This endpoint reports status in errno and errmsg; any non-zero errno becomes an
            // exception carrying the server message.
            if (errNo != 0) throw new Exception(errMsg);

            JSONObject data = json.getJSONObject("data");
            String package_name = data.getString("package_name");
            // A missing data or list field makes this throw, and the failure lands in the catch
            // like the others.
            mGoods = data.getJSONArray("list").toJavaList(Goods.class);

            if (mGoods == null) return;

            mPackageName.setText(package_name);
            // setGoods also selects the first item, which fills the price label and
            // mSelectedGoods.
            mAdapter.setGoods(mGoods);

        } catch (Exception e2) {
            AppLog.logError(TAG, e2.getMessage());
            DialogHelper.showErrorToast(e2.getMessage());
        }

    }

    public final void loadVipIntroList() {
        SignedApiRequest.newInstance()
                .setUrl("/param/vipIntroList")
                .disableAuth()
                .withCallback(this::onVipIntroLoaded)
                .get()
                .execute();
    }

    public final void onVipIntroLoaded(Exception e, String s) {
        try {
            if (mActivity.isDestroyed()) return;

            if (e != null) throw e;

            List<VipPrivilegeItem> mPrivilege;
            String vipTroTitle;

            JSONObject json = JSON.parseObject(s);
            // This endpoint uses a different response shape from the goods call, with status in
            // code and message.
            int errNo = json.getIntValue("code");
            String errMsg = json.getString("message");
            if (errNo != 0) throw new Exception(errMsg);

            JSONObject data = json.getJSONObject("data");
            vipTroTitle = data.getString("vipTroTitle");
            mPrivilege = data.getJSONArray("list").toJavaList(VipPrivilegeItem.class);

            // Leaves the title and privilege list unchanged when the list converts to null.
            if (mPrivilege == null) return;

            mVipDes.setText(vipTroTitle);
            mVipPrivilegeList.getAdapter().setNewData(mPrivilege);


        } catch (Exception e2) {
            AppLog.logError(TAG, e2.getMessage());
            DialogHelper.showErrorToast(e2.getMessage());
        }

    }


    /**
     * Any type other than 0 or 1 unchecks both cells but is still stored in mPayWay; the null
     * checks allow calls before the cells are found.
     */
    public void selectPayCell(int type) {
        mPayWay = type;
        if (mWxPayCell != null) mWxPayCell.setChecked(type == 0);
        if (mAliPayCell != null) mAliPayCell.setChecked(type == 1);
    }

    public final void startPurchaseFlow() {
        if (!UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(mActivity, null);
            return;
        }

        // Membership only changes the dialog wording: renew for active members, open for everyone
        // else.
        boolean isVip = UserHelper.isVipActive();

        String title = isVip ? "确认续费" : "确认开通";
        String tip = isVip ? "继续续费" : "继续开通";

        // When the agreement counts as checked, payment starts without the confirmation dialog.
        if (isAgreementChecked()) {
            submitPayment();
        } else {
            ProtocolDialogs.showConfirmDialog(mActivity, title, tip, this::onPayConfirmed);
        }
    }

    public final void submitPayment() {
        // With no goods selected (list not loaded yet, or empty) nothing happens and no message is
        // shown.
        if (mSelectedGoods == null) return;
        int goodsId = mSelectedGoods.getId();
        // Captured now, so prepay uses the pay way chosen at tap time even if the user switches
        // cells while the order is being created.
        int payType = mPayWay;

        // The tip stays up across both network calls; handlePayResult or onError dismisses it.
        DialogHelper.showTipDefault();

        OrderApi.createOrder(goodsId, new OrderApi.OrderCallback() {
            @Override
            public void onOrderCreated(int orderId) {
                // Each callback checks isDestroyed because the network calls can finish after the
                // screen has closed.
                if (isDestroyed()) return;
                // Chains the second request, since prepay needs the id returned by order creation.
                OrderApi.prepay(payType, orderId, this::onPrepayResult);
            }

            @Override
            public void onError(Exception e) {
                if (isDestroyed()) return;
                DialogHelper.dismissAll();
                DialogHelper.showAlert(e.getMessage(), null);
            }

            private void onPrepayResult(int resultCode, String errMsg) {
                if (isDestroyed()) return;
                dispatchPayResult(MemberCenterActivity.this, resultCode, errMsg);
            }
        });
    }

    /**
     * Entry points used by the order callback and the adapter to hand a result to a given activity
     * instance.
     */
    public static void dispatchPayResult(MemberCenterActivity activity, int resultCode, String errMsg) {
        activity.handlePayResult(resultCode, errMsg);
    }

    public static void dispatchSelectedGoods(MemberCenterActivity activity, Goods goods) {
        activity.applySelectedGoods(goods);
    }

    public final void handlePayResult(int resultCode, String errMsg) {
        DialogHelper.dismissAll();

        // Example: code 0 resets mRetryCount to 5 and starts polling, -2 only closes the dialogs,
        // and any other code such as -1 shows errMsg in an alert.
        switch (resultCode) {
            case 0:
                mRetryCount = DEFAULT_RETRY_COUNT;

                showPaymentPendingAndPoll();
                break;

            default:
                // error
                DialogHelper.showAlertInActivity(mActivity, errMsg, null);
                break;

            case -2:
                // 用户主动退出
                break;
        }
    }

    public final void showPaymentPendingAndPoll() {
        DialogHelper.showTipOnActivity(mActivity, ResourceUtils.getString2(R.string.payment_pending));
        // Each round waits 2000 ms on the main handler before asking for fresh user info.
        AppContext.getMainHandler().postDelayed(this::retryVipStatusCheck, 2000);
    }

    public final void retryVipStatusCheck() {
        // Stops the chain once the activity is destroyed, so no further polls are scheduled.
        if (mActivity.isDestroyed()) return;
        SessionManager.getUserInfo(this::onVipStatusLoaded);
    }

    public final void onVipStatusLoaded(Throwable e, String s) {
        // Success needs both a response body and active membership; the error argument is not
        // checked.
        if (s != null && UserHelper.isVipActive()) {
            String vip_time = UserHelper.getUserInfo().getVip_time();
            DialogHelper.dismissAll();
            // Shows the expiry text up to its first space; closing this dialog finishes the
            // activity.
            DialogHelper.showMessageDialog(mActivity,
                    getString(R.string.app_name),
                    "您的会员有效期至：" + vip_time.split(" ")[0],
                    this::onCloseDialogClick, null);

        } else {
            // payment is still pending, retry later
            if (mRetryCount-- > 0) {
                showPaymentPendingAndPoll();
            } else {
                // Worked example: starting from 5, the checks that see 5, 4, 3, 2 and 1 each
                // re-poll, and the sixth failed check sees 0 and lands here, about six 2000 ms
                // rounds in all, leaving the count at -1.
                DialogHelper.dismissAll();
                DialogHelper.showAlertInActivity(mActivity, "后台正在处理订单，重启应用即可刷新会员状态", MemberCenterActivity::onOrderPendingDialogClick);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void applySelectedGoods(Goods goods) {
        mSelectedGoods = goods;
        // Shows the truncated retail price, so 29.96 is displayed as 29.9.
        mPrice.setText(goods.getRetailPrice() + "");
    }

    public static boolean onOrderPendingDialogClick(BaseDialog d, View v) {
        return false;
    }

    public static void onUserInfoRefreshed(Throwable e, String s) {

    }

    public final boolean onCloseDialogClick(BaseDialog d, View v) {
        finish();
        return false;
    }

    /******************************************* Adapter *********************************************/

    /**
     * 商品
     */
    public static class Goods {
        /**
         * These field names match the JSON keys that toJavaList fills through the setters below.
         */
        private int id;
        private String name;
        private float retailPrice;
        private float counterPrice;

        public float getCounterPrice() {
            // Truncates rather than rounds to one decimal: 59.99 gives floor(599.9) = 599, then
            // 59.9.
            return (float) Math.floor(counterPrice * 10.0F) / 10.0F;
        }
        public int getId() { return id; }
        public String getName() { return name; }
        public float getRetailPrice() {
            // Same one-decimal truncation as getCounterPrice, used for the list and the price
            // label.
            return (float) Math.floor(retailPrice * 10.0F) / 10.0F;
        }

        public void setCounterPrice(float counterPrice) { this.counterPrice = counterPrice; }
        public void setId(int id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setRetailPrice(float retailPrice) { this.retailPrice = retailPrice; }
    }

    public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
        public final Context context;
        public List<Goods> goods;

        /**
         * Holder that currently shows the highlight, kept so a click can clear it; set during
         * binding or on click.
         */
        public GoodsViewHolder selectedHolder;
        /**
         * Index of the highlighted goods; it starts at 0, so the first bound item is highlighted.
         */
        public int selectedPosition = 0;

        public GoodsAdapter(Context context, List<Goods> goods) {
            this.context = context;
            this.goods = goods;
            // The activity passes its still-empty list here, so this dispatch runs only when a
            // non-empty list is given.
            if (goods.size() > 0) {
                dispatchSelectedGoods(MemberCenterActivity.this, goods.get(0));
            }
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }

        public final void onItemClick(GoodsViewHolder holder, int pos, Goods item, View v) {
            // Clears the old highlight only when its holder is known; the clicked goods then go to
            // the activity to update the price and selection.
            if (selectedHolder != null) {
                selectedHolder.setChosenState(false);
            }
            holder.setChosenState(true);
            selectedHolder = holder;
            selectedPosition = pos;

            dispatchSelectedGoods(MemberCenterActivity.this, item);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull GoodsViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Goods item = goods.get(position);

            // Binding re-applies the highlight from selectedPosition, because a recycled holder
            // may still carry another item's state.
            if (position == selectedPosition) {
                selectedHolder = holder;
                holder.setChosenState(true);
            } else {
                holder.setChosenState(false);
            }

            holder.nameView.setText(item.getName());

            holder.retailPriceView.setText(item.getRetailPrice() + "");
            holder.counterPriceView.setText("￥" + item.getCounterPrice());

            // The listener captures this bind's position and item; a rebind replaces it.
            holder.itemView.setOnClickListener(v -> onItemClick(holder, position, item, v));
        }

        @NonNull
        @Override
        public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new GoodsViewHolder(inflater.inflate(R.layout.item_goods, parent, false));
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setGoods(List<Goods> goods) {
            this.goods = goods;

            // Resets to the first item and drops the holder reference, because every view is about
            // to be rebound.
            selectedHolder = null;
            selectedPosition = 0;

            notifyDataSetChanged();

            // An empty list leaves the previous selection and price in place.
            if (this.goods.size() > 0) {
                dispatchSelectedGoods(MemberCenterActivity.this, this.goods.get(0));
            }
        }

        public class GoodsViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView nameView;
            public TextView priceLabelView;
            public TextView retailPriceView;
            public TextView counterPriceView;

            public GoodsViewHolder(@NonNull View itemView) {
                super(itemView);

                this.itemView = itemView;

                nameView = itemView.findViewById(R.id.name);
                priceLabelView = itemView.findViewById(R.id.ren_dun);
                retailPriceView = itemView.findViewById(R.id.retail_price);
                counterPriceView = itemView.findViewById(R.id.counter_price);

                itemView.setClickable(true);
                // 删除线
                counterPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            public void setChosenState(boolean chosen) {
                itemView.setSelected(chosen);
                itemView.setBackgroundResource(chosen ? R.drawable.corner_goods_selected_bg : R.drawable.corner_goods_unselected_bg);
                // Chosen items get a different background and name color; the other text colors
                // are left as they are.
                int textColor = chosen ? 0xff5b4022 : 0xff666666;
                nameView.setTextColor(textColor);
            }
        }

    }

    /**
     * 支付结果
     */
    public static class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        /**
         * Copies only the three known keys; other keys are ignored, and a null map leaves every
         * field null.
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Single-line form with each value in braces; a null value prints as null.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

}
