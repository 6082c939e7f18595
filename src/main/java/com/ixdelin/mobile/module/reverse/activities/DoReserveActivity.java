/*
 * Builds the reservation form, fills it from the signed-in user's saved address and submits the
 * order. onCreate reads the order from the intent and then calls initViews, which wires the clear
 * buttons and the focus and text listeners; those listeners recompute whether the reserve button
 * is enabled. onCreate then loads the custom attribute fields, the voucher list and the address
 * prefill. submitReserve copies the form into the shared reserveOrder, validates it, takes the
 * checked voucher from the list the adapter also changes, and calls createOrder. The detail
 * screen's result comes back under request code 34 and decides whether this screen finishes with
 * RESULT_OK.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.utils.ValidationUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.MemberVoucherAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.c.ReserveCustomAttrView;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.ArrayList;

/**
 * Collects contact details, the item's form fields (ReserveCustomAttrView) and a member voucher
 * for a ReserveOrder that arrives in the "order" extra, creates the order and opens its detail
 * screen. The order must be present, because onCreate dereferences it right
 * away.
 */
public class DoReserveActivity extends BaseActivity{

    private EditText usernameEt;
    private EditText phoneEt;
    private EditText remarkEt;
    private Button usernameClear;
    private Button phoneClear;
    private Button remarkClear;
    private TextView remarkLabel;
    private Button reserveButton;
    private View addressView;
    private RelativeLayout addressLayout;
    private TextView addressLabel;
    private EditText addressEt;
    private Button addressClear;
    /**
     * Set once in onCreate from the "order" extra. submitReserve writes the contact, remark and
     * voucher fields into this same object before sending it.
     */
    private ReserveOrder reserveOrder;
    private ProgressBar progressBar;
    /**
     * Starts empty, so a submit made before the vouchers load sends no voucher id. loadVouchers
     * replaces it with the list it also gives the adapter, so the checked flags the adapter sets
     * are the ones submitReserve reads.
     */
    private ArrayList<MemberVoucher> vouchers = new ArrayList<>();

    /**
     * Only finds views and installs listeners. Its text watchers call updateSubmitState, which
     * reads reserveOrder, so onCreate must set reserveOrder before any text can change.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_now_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        usernameEt = (EditText) findViewById(R.id.username_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        remarkLabel = (TextView) findViewById(R.id.remark_label);
        usernameClear = (Button) findViewById(R.id.username_clear);
        phoneClear = (Button) findViewById(R.id.phone_clear);
        remarkClear = (Button) findViewById(R.id.remark_clear);
        reserveButton = (Button) findViewById(R.id.reserve);
        // Starts disabled. Only updateSubmitState turns it on, once an edit leaves the form
        // meeting its checks.
        reserveButton.setEnabled(false);

        addressView = findViewById(R.id.address_view);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        addressLabel = (TextView) findViewById(R.id.address_label);
        addressEt = (EditText) findViewById(R.id.address_et);
        addressClear = (Button) findViewById(R.id.address_clear);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open when the form appears. onPause hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        usernameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEt.setText("");
            }
        });
        phoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEt.setText("");
            }
        });
        remarkClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEt.setText("");
            }
        });

        addressClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressEt.setText("");
            }
        });

        // On focus, a field that has text shows its own clear button and hides the other three. On
        // blur, or when the field is empty, it hides only its own. The phone, address and remark
        // listeners below follow the same pattern.
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(usernameEt.getText().toString())) {
                    usernameClear.setVisibility(View.VISIBLE);
                    phoneClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                }
            }
        });

        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(phoneEt.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                } else {
                    phoneClear.setVisibility(View.GONE);
                }
            }
        });

        addressEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(addressEt.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                } else {
                    addressClear.setVisibility(View.GONE);
                }
            }
        });

        remarkEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(remarkEt.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.VISIBLE);
                } else {
                    remarkClear.setVisibility(View.GONE);
                }
            }
        });

        // Each of the four watchers shows its clear button while the field has text and reruns
        // updateSubmitState on every change. This includes setText calls made in code, such as the
        // address prefill.
        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    usernameClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    usernameClear.setVisibility(View.GONE);
                }

                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    phoneClear.setVisibility(View.GONE);
                }

                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    addressClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    addressClear.setVisibility(View.GONE);
                }

                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    remarkClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    remarkClear.setVisibility(View.GONE);
                }

                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReserve();
            }
        });
    }

    /**
     * A user id that is neither empty nor "0" fetches the saved address and fills the phone,
     * street and name fields. Otherwise only a phone stored under the "phone" key is filled in.
     */
    private void loadAddress() {
        String userId = AccountManager.getInstance().getUserId(DoReserveActivity.this);
        String token = AccountManager.getInstance().getToken(DoReserveActivity.this);
        if (!TextUtils.isEmpty(userId) && !userId.equals("0")) {
            CommonApi.getInstance()
                    .getAddress(token, userId,  new CommonApi.ApiCallback<Address>() {
                        @Override
                        public void onSuccess(Address address) {
                            phoneEt.setText(address.getTel());
                            addressEt.setText(address.getStreet());
                            usernameEt.setText(address.getName());
                            if (!TextUtils.isEmpty(address.getName())) {
                                // Moves the cursor to the end of the prefilled name, so typing
                                // continues after it.
                                usernameEt.setSelection(address.getName().length());
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
        } else {
            Object obj = AccountManager.getInstance().getValue(DoReserveActivity.this, "phone");
            // A missing value becomes empty text. A stored value is cast to String.
            String phone = obj ==  null ? "" : (String) obj;
            phoneEt.setText(phone);
        }
    }

    /**
     * Order of steps: copy the fields into reserveOrder, check the address for type 1, let the
     * custom attribute fields validate, choose the voucher, then send. Any failed check returns
     * before the progress UI appears and before the button is disabled.
     */
    private void submitReserve() {
        reserveOrder.setPhone(phoneEt.getText().toString());
        reserveOrder.setContactName(usernameEt.getText().toString());
        // For reserve type 1, the address text goes into remark and the remark field into
        // remarkSub. For other types, remark carries the remark field and remarkSub is not set
        // here.
        if (reserveOrder.getReserveType() == 1) {
            reserveOrder.setRemark(addressEt.getText().toString());
            reserveOrder.setRemarkSub(remarkEt.getText().toString());
            // The fields are copied before this check, so a rejected submit has still written them
            // onto reserveOrder.
            if (TextUtils.isEmpty(addressEt.getText().toString())) {
                LogUtils.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_toast_input_addr));
                return;
            }
        } else {
            reserveOrder.setRemark(remarkEt.getText().toString());
            if(TextUtils.isEmpty(remarkEt.getText().toString())){
                reserveOrder.setRemark(remarkEt.getText().toString());
            }
        }
        // The form's fields take their values, or the first missing required one is named.
        if (!ReserveCustomAttrView.validateAll(this)) {
            return;
        }
        // Cleared first so a voucher unchecked since the last attempt is not sent. If several were
        // checked the last one would win, but the adapter's listener leaves at most one checked.
        reserveOrder.setVoucherId(null);
        for (MemberVoucher voucher : vouchers) {
            if (voucher.isChecked()) {
                reserveOrder.setVoucherId(voucher.getObjectId());
            }
        }

        // The button stays disabled while the request runs, so repeated taps cannot create
        // duplicate orders. The callbacks hide both progress indicators and turn the button back
        // on, except when the server returns no bill number.
        progressBar.setVisibility(View.VISIBLE);
        final Dialog progress = DialogHelper.createProgressDialog(this);
        progress.show();
        reserveButton.setEnabled(false);

        ReserveApi.getInstance().createOrder(reserveOrder, new ReserveApi.ReserveCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder order) {
                progressBar.setVisibility(View.GONE);
                progress.dismiss();

                LogUtils.log("create Order success " + order.toString());
                // An order that comes back without a bill number cannot be shown in detail. The
                // user sees the cannot-reserve toast and the screen closes with no result set.
                if (order.getBillNum() == null) {
                    LogUtils.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_can_not_reserve));
                    finish();
                }else{
                    Intent intent = new Intent(DoReserveActivity.this, ReserveOrderDetailActivity.class);
                    intent.putExtra("reserve_order_intent_key", order);
                    intent.putExtra("id", order.getId());
                    // onActivityResult recognises this request code 34 and finishes this screen
                    // when the detail screen returns.
                    startActivityForResult(intent, 34);
                    reserveButton.setEnabled(true);
                }
            }

            @Override
            public void onFail(Throwable t) {
                // A failure message containing "623" shows the time-full toast. Any other failure,
                // including one with a null message, goes to the generic error display.
                if (t.getMessage() != null && t.getMessage().contains("623")) {
                    LogUtils.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_time_full));
                } else {
                    LogUtils.showError(getApplicationContext(), t);
                }
                progressBar.setVisibility(View.GONE);
                progress.dismiss();

                LogUtils.log("create Order fail ");
                reserveButton.setEnabled(true);
            }
        });
    }

    /**
     * Enables submit only when all of these hold: the name is not blank after trimming; the phone
     * is not blank and passes ValidationUtils.isPhoneNumber on its untrimmed text; and, for
     * reserve type 1, the address is not blank. The remark is never required. Example: a name is
     * filled but the phone is empty, so the button stays disabled.
     */
    private void updateSubmitState() {
        boolean submitEnable = true;
        if (TextUtils.isEmpty(usernameEt.getText().toString().trim())) {
            submitEnable = false;
        }
        if (!TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            if (!ValidationUtils.isPhoneNumber(phoneEt.getText().toString())) {
                submitEnable = false;
            }
        } else {
            submitEnable = false;
        }
        if (reserveOrder.getReserveType() == 1) {
            if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
                submitEnable = false;
            }
        }

        reserveButton.setEnabled(submitEnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen from request code 34 always ends this screen too. RESULT_OK is passed
        // on to this screen's caller; any other result finishes with no result set. Every other
        // request code goes to the custom attribute fields.
        if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 34) {
            finish();
        } else {
            // The form's file fields: camera and picker results (request codes from 50).
            ReserveCustomAttrView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result so the custom attribute fields can resume the action
        // that asked for it.
        ReserveCustomAttrView.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /** The signed-in user's vouchers for the item, of which one may be checked. */
    private void loadVouchers() {
        final RecyclerView vouchersView = (RecyclerView) findViewById(R.id.member_vouchers);
        vouchersView.setLayoutManager(new LinearLayoutManager(this));
        ReserveApi.getInstance().getMemberVouchers(reserveOrder.getItemId(), new ReserveApi.ReserveCallback<ArrayList<MemberVoucher>>() {
            @Override
            public void onSuccess(ArrayList<MemberVoucher> result) {
                vouchers = result;
                vouchersView.setAdapter(new MemberVoucherAdapter(DoReserveActivity.this, result));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("member vouchers: " + t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_do_reserve);

        // Read before initViews, so the text watchers and the checks below can use it.
        reserveOrder = (ReserveOrder) getIntent().getSerializableExtra("order");

        initViews();

        // A pay amount of 0 changes the button to the confirm label instead of the layout's
        // default text.
        if (reserveOrder.getPayMoney() == 0) {
            reserveButton.setText(R.string.activity_do_reserve_confirm_reserve);
        }

        // Reserve type 1 shows the address row, which updateSubmitState and submitReserve then
        // require. Both branches set the same remark label.
        if (reserveOrder.getReserveType() == 1) {
            addressView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            addressLabel.setText(R.string.activity_do_reserve_address);
            remarkLabel.setText(R.string.activity_reserve_remark);
        } else {
            remarkLabel.setText(R.string.activity_reserve_remark);
        }

        // Builds the item's form fields into the custom_attrs container.
        // ReserveCustomAttrView.validateAll later checks them in submitReserve.
        ReserveCustomAttrView.populate(this, (LinearLayout) findViewById(R.id.custom_attrs), reserveOrder.getCustomAttrs(), 0, false);
        loadVouchers();

        // Runs last, after the watchers exist, so the prefilled text triggers updateSubmitState
        // and can enable the button.
        loadAddress();
    }

    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the button's window token to hide the keyboard that initViews forced open, so it
        // does not stay up when another screen takes over.
        imm.hideSoftInputFromWindow(reserveButton.getWindowToken(), 0);
    }
}
