/*
 * Builds one form row per custom attribute and keeps each row's answer until the form is
 * validated. populate fills a LinearLayout with rows; each row inflates a choice layout or an
 * input layout chosen by the attribute's type and display mode, then shows the attribute's stored
 * values. A static list of live rows lets the hosting Activity forward activity and permission
 * results through the two dispatch methods. The same list lets validateAll collect each row's
 * answer into its attribute. Choices, multi-choice flags and the uploaded file URL are kept in
 * each row's fields, set by dialogs or the file picker and read by collectValue; populate must run
 * first, since the other static methods only reach rows it registered.
 */
package com.ixdelin.mobile.module.reverse.c;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.util2.CameraUtils;
import com.ixdelin.mobile.module.common.util2.DialogStyles;
import com.ixdelin.mobile.module.common.util2.ImageLoader;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.StreamUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ReserveCustomAttrView {

    /**
     * Shared by all rows and replaced on each populate call, so only the most recently built form
     * receives results and validation; null until the first populate, in which case the static
     * methods do nothing.
     */
    private static List<ReserveCustomAttrView> instances;

    private Context context;
    private View itemView = null;
    // 1: 单选, 2: 多选, 3: 输入, 4: 文件上传
    private int type;
    /**
     * 0 selects the editable layouts with a value view, arrow or edit text; any other value
     * selects the summary layouts, where the value is appended to the label.
     */
    private int displayMode;
    /**
     * Combined with attr.isUserModifiable: a read-only row still accepts edits when its attribute
     * allows user changes.
     */
    private boolean readOnly;

    private TextView labelView;
    private TextView valueView;
    private EditText editText;
    private ImageView iconView;
    private ImageView arrowView;

    private ReserveCustomAttr attr;

    /**
     * Set when the camera is launched and read when its result arrives; the photo's path comes
     * from here, not from the result Intent.
     */
    private Uri cameraUri;
    private String filePath;
    /**
     * Full URL of the last successful upload, or the stored value when the row was built;
     * collectValue submits it for type 4.
     */
    private String uploadedUrl;
    private int baseRequestCode = 50;
    private int cameraRequestCode;
    private int pickRequestCode;
    private int permissionRequestCode;

    /**
     * -1 means no parent chosen; selectedChildIndex -1 means no child chosen.
     */
    private int selectedIndex = -1;       //单选
    private int selectedChildIndex = -1;  //单选
    /**
     * Built lazily from the option labels; selectedFlags holds committed choices and pendingFlags
     * holds edits in an open dialog, copied over only on OK.
     */
    private String[] optionLabels;        //多选
    private boolean[] selectedFlags;      //多选
    private boolean[] pendingFlags;       //多选

    /**
     * Overwritten by every collectValue call according to the type, whether the check passes or
     * not; validateAll shows it when the check fails.
     */
    public String errorMessage;           //错误提示信息

    /**
     * Held as a field so the camera and picker click handlers can dismiss it; each
     * showUploadPhotoDialog call replaces it.
     */
    AlertDialog dialog;

    public ReserveCustomAttrView(Context context, int index, int displayMode, boolean readOnly) {
        this.context = context;
        this.displayMode = displayMode;
        this.readOnly = readOnly;
        // Each row takes three consecutive request codes from 50 + 3 × index, so rows built
        // together never share a code: row 0 gets 50, 51 and 52, and row 2 gets 56, 57 and 58.
        // Results are forwarded to every row, and this spacing lets only the row that made the
        // request react.
        cameraRequestCode = baseRequestCode + index * 3;
        pickRequestCode = baseRequestCode + 1 + index * 3;
        permissionRequestCode = baseRequestCode + 2 + index * 3;
    }

    /**
     * The parent and its child are kept together once a child is picked, so cancelling keeps the
     * old choice. Reopening the same parent keeps the current child checked.
     */
    private void showChildOptions(final int parentIndex) {
        // Called only for a parent whose child list is non-empty, as checked in
        // showSingleChoiceDialog.
        final List<ReserveCustomAttr.Item> items = attr.getOptions().get(parentIndex).getChildren();
        final List<String> labels = new ArrayList<>();
        for (ReserveCustomAttr.Item item : items) {
            labels.add(item.getLabel());
        }
        // The checked item is the current child only when this parent is already the committed
        // one; for any other parent no item is checked.
        new AlertDialog.Builder(context)
                .setTitle(attr.getName())
                .setSingleChoiceItems(new ArrayAdapter<String>(context, DialogStyles.getSingleChoiceLayoutId(context), android.R.id.text1, labels) {
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }
                }, selectedIndex == parentIndex ? selectedChildIndex : -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both indices are set before refreshSelectionText, which reads the two
                        // together.
                        selectedIndex = parentIndex;
                        selectedChildIndex = which;
                        refreshSelectionText();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Each row compares requestCode with its own camera and picker codes and ignores the rest.
     */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (instances != null && instances.size() > 0) {
            for (ReserveCustomAttrView item : instances) {
                item.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each row acts only when requestCode equals its own permission code.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (instances != null && instances.size() > 0) {
            for (ReserveCustomAttrView item : instances) {
                item.handlePermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Rebuilds the container from scratch and clears the earlier instances, so a form without
     * fields validates nothing. An empty or null list hides the container. Rows are added to
     * instances in list order, so validateAll reports the first failing row in display order.
     */
    public static void populate(Context context, LinearLayout container, List<ReserveCustomAttr> list, int displayMode, boolean readOnly) {
        // Old row views are removed before the list is cleared, so no view of an unregistered row
        // stays on screen.
        container.removeAllViews();
        if (instances == null)
            instances = new ArrayList<>();
        else
            instances.clear();
        if (list != null && !list.isEmpty()) {
            container.setVisibility(View.VISIBLE);

            // A 10 dp spacer in the main background colour tops the rows; it is added only when
            // there is at least one row.
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PriceUtils.dpToPx(context, 10));
            view.setLayoutParams(params);
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            container.addView(view);

            for (int i = 0; i < list.size(); ++i) {
                ReserveCustomAttr item = list.get(i);
                // The list position becomes the row's index, which fixes its three request codes.
                ReserveCustomAttrView attrItem = new ReserveCustomAttrView(context, i, displayMode, readOnly);
                View itemView = attrItem.createView(item);
                container.addView(itemView);
                instances.add(attrItem);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * A null or missing file does nothing: no spinner, no message.
     */
    private void uploadFile(final File file) {
        if (null != file && file.exists()) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.text_pic_uploading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be dismissed by the user and stays until one of the callbacks
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            LogUtils.log("start uploadFile");
            CommonApiManager.getInstance().uploadFile(file, new CommonApiManager.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    try {
                        // The response body is read as JSON; its "url" field becomes the full URL
                        // kept for submission.
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        LogUtils.log("uploadFile jsonObject : " + jsonObject);
                        uploadedUrl = ImageUrlUtils.getFullUrl(jsonObject.getString("url"));
                        iconView.setVisibility(View.VISIBLE);
                        // The lowercased path decides the preview: "photo.JPG" shows the photo
                        // itself, while "report.pdf" shows the generic file icon.
                        if (file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".png")) {
                            ImageLoader.getInstance()
                                    .loadFile(file)
                                    .into(iconView);
                        } else {
                            ImageLoader.getInstance()
                                    .loadResource(R.mipmap.ic_file)
                                    .into(iconView);
                        }
                    } catch (Exception ignored) {
                    }
                    // Placed after the try block, so the spinner closes even when the body cannot
                    // be parsed; uploadedUrl then keeps its earlier value.
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(Throwable e) {
                    // On failure only a message is shown; uploadedUrl and the preview keep any
                    // earlier upload.
                    LogUtils.showToastRes(context, R.string.mim_activity_chat_dialog_upload_fail_other);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Needs context to be an Activity. When the system asks for a rationale, an explanation dialog
     * runs first and cancelling it requests nothing; otherwise the request goes out at once. The
     * answer returns through dispatchPermissionResult.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            new AlertDialog.Builder(context).setTitle(R.string.permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }

    /**
     * Rows are checked in order and the loop stops at the first failure, so the rows before it
     * have already written their values into their attributes. With no rows the result is true.
     */
    public static boolean validateAll(Context context) {
        if (instances != null && instances.size() > 0) {
            for (ReserveCustomAttrView item : instances) {
                if (!item.collectValue()) {
                    LogUtils.showToast(context, item.errorMessage);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Types 1, 2 and 4 share the choice layout and type 3 uses the input layout; any other type
     * inflates nothing and returns null.
     */
    private View inflateView() {
        switch (type) {
            case 1:
            case 2:
            case 4:
                if (displayMode == 0)
                    itemView = LayoutInflater.from(context).inflate(R.layout.mreserve_view_reserve_custom_attr_choose, null);
                else
                    itemView = LayoutInflater.from(context).inflate(R.layout.mreserve_view_reserve_custom_attr_choose1, null);
                bindChoiceView();
                break;
            case 3:
                if (displayMode == 0)
                    itemView = LayoutInflater.from(context).inflate(R.layout.mreserve_view_reserve_custom_attr_input, null);
                else
                    itemView = LayoutInflater.from(context).inflate(R.layout.mreserve_view_reserve_custom_attr_input1, null);
                bindInputView();
                break;
        }
        return itemView;
    }

    /**
     * Reads attr and type, so createView must set both first.
     */
    private void bindChoiceView() {
        labelView = (TextView) itemView.findViewById(R.id.tv_label);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);

        List<String> values = attr.getValue();

        if (displayMode == 0) {
            labelView.setText(attr.getName());
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            switch (type) {
                case 1:
                case 2:
                    valueView.setHint(R.string.activity_product_detail_choice_title);
                    break;
                case 4:
                    valueView.setHint(R.string.text_please_upload);
                    break;
            }
            // Reduces to !readOnly || attr.isUserModifiable(): only rows that are read-only and
            // not modifiable lose the click handler.
            if (!readOnly || readOnly && attr.isUserModifiable()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onValueClicked();
                    }
                });
            } else {
                // INVISIBLE hides the arrow but keeps its space, so the value text stays in place.
                arrowView.setVisibility(View.INVISIBLE);
                valueView.setHint("");
            }

            if (values != null && values.size() > 0) {
                switch (type) {
                    case 1:
                        // Restores the choice by label: the first stored value names the parent
                        // and the second the child. With values ["A", "x"], where A is option 1
                        // and x is its child 2, selectedIndex becomes 1 and selectedChildIndex 2.
                        // If several labels match, the last match wins.
                        for (int i = 0; i < attr.getOptions().size(); ++i) {
                            ReserveCustomAttr.Item item = attr.getOptions().get(i);
                            if (values.get(0).equals(item.getLabel())) {
                                selectedIndex = i;
                                if (values.size() > 1) {
                                    List<ReserveCustomAttr.Item> items = item.getChildren();
                                    if (items != null && items.size() > 0) {
                                        for (int j = 0; j < items.size(); ++j) {
                                            if (values.get(1).equals(items.get(j).getLabel()))
                                                selectedChildIndex = j;
                                        }
                                    }
                                }
                            }
                        }
                        refreshSelectionText();
                        break;
                    case 2:
                        // Joined from the stored values, not from matching options, so a stored
                        // value with no matching option is still shown; ["red", "blue"] becomes
                        // "red,blue".
                        String text = null;
                        for (String value : values) {
                            if (TextUtils.isEmpty(text))
                                text = value;
                            else
                                text = text + "," + value;
                        }
                        // Allocated only once, and later reused by showMultiChoiceDialog.
                        if (optionLabels == null) {
                            optionLabels = new String[attr.getOptions().size()];
                            selectedFlags = new boolean[attr.getOptions().size()];   //多选
                            pendingFlags = new boolean[attr.getOptions().size()];
                        }
                        // An option is marked in both the committed and the pending flags when its
                        // label appears anywhere in the stored values.
                        for (int i = 0; i < attr.getOptions().size(); ++i) {
                            ReserveCustomAttr.Item item = attr.getOptions().get(i);
                            selectedFlags[i] = false;
                            pendingFlags[i] = false;
                            optionLabels[i] = item.getLabel();
                            for (int j = 0; j < values.size(); ++j) {
                                if (item.getLabel().equals(values.get(j))) {
                                    selectedFlags[i] = true;
                                    pendingFlags[i] = true;
                                }
                            }
                        }
                        valueView.setText(text);
                        break;
                    case 4:
                        // The first stored value is the file URL; keeping it lets the form
                        // resubmit it without a new upload.
                        uploadedUrl = values.get(0);
                        iconView.setVisibility(View.VISIBLE);
                        if (uploadedUrl.toLowerCase().endsWith(".jpg") || uploadedUrl.toLowerCase().endsWith(".png")) {
                            ImageLoader.getInstance()
                                    .loadUrl(ImageUrlUtils.getFullUrl(uploadedUrl))
                                    .into(iconView);
                        } else {
                            ImageLoader.getInstance()
                                    .loadResource(R.mipmap.ic_file)
                                    .into(iconView);
                        }
                        // The hint text gives way to the thumbnail or file icon.
                        valueView.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            // Summary rows carry "name：value" in the label, with "--" when nothing is stored.
            if (values != null && values.size() > 0) {
                String text = null;
                switch (type) {
                    case 1:
                    case 2:
                        for (String value : values) {
                            if (TextUtils.isEmpty(text))
                                text = value;
                            else
                                text = text + "," + value;
                        }
                        // For example "Colour：red,blue"; a type 1 value list gives "parent,child".
                        labelView.setText(attr.getName() + "：" + text);
                        break;
                    case 4:
                        labelView.setText(attr.getName() + "：");
                        iconView.setVisibility(View.VISIBLE);
                        // Same preview rule as the editable row: .jpg and .png load from the full
                        // URL, and anything else shows the file icon.
                        if (values.get(0).toLowerCase().endsWith(".jpg") || values.get(0).toLowerCase().endsWith(".png")) {
                            ImageLoader.getInstance()
                                    .loadUrl(ImageUrlUtils.getFullUrl(values.get(0)))
                                    .into(iconView);
                        } else {
                            ImageLoader.getInstance()
                                    .loadResource(R.mipmap.ic_file)
                                    .into(iconView);
                        }
                        break;
                }
            } else {
                labelView.setText(attr.getName() + "：--");
            }
        }
    }

    /**
     * In the editable layout the first stored value prefills the field; in the summary layout only
     * the label is set, and editText stays null.
     */
    private void bindInputView() {
        labelView = (TextView) itemView.findViewById(R.id.tv_label);

        List<String> values = attr.getValue();
        if (displayMode == 0) {
            editText = (EditText) itemView.findViewById(R.id.et_value);
            labelView.setText(attr.getName());
            // Formatting with an empty string leaves the placeholder of the shared message blank.
            editText.setHint(String.format(context.getString(R.string.activity_register_custom_attr_input), "" ));
            if (values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0)))
                editText.setText(values.get(0));
            // Same rule as the choice rows: the field is disabled only when the row is read-only
            // and the attribute is not user-modifiable.
            if (!attr.isUserModifiable() && readOnly){
                editText.setEnabled(false);
                editText.setHint("");
            }
        } else {
            String text = attr.getName() + "：";
            if (values != null && values.size() > 0) {
                text = text + values.get(0);
            } else {
                text = text + "--";
            }
            labelView.setText(text);
        }
    }

    /**
     * Reached only from choice rows, so type 3 never arrives here.
     */
    private void onValueClicked() {
        switch (type) {
            case 1:
                showSingleChoiceDialog();
                break;
            case 2:
                showMultiChoiceDialog();
                break;
            case 4:
                pickFile();
                break;
        }
    }

    private void pickFile() {
        // From Android 13 the storage permission is never granted and the picker needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // On a grant, handlePermissionResult opens the upload dialog that would otherwise open
            // here.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    context.getString(R.string.fragment_account_permission_file),
                    permissionRequestCode);
        } else {
            showUploadPhotoDialog();
        }
    }

    private void showUploadPhotoDialog() {
        // Offers the camera or a picker; each result returns through handleActivityResult with
        // this row's own request code.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_upload_photo, null, false);
        contentView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CameraUtils.takePhoto returns the Uri the photo will be written to; it is saved
                // for the result.
                cameraUri = CameraUtils.takePhoto((Activity) context, cameraRequestCode);
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent();
                pickIntent.setType("*/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity) context).startActivityForResult(pickIntent, pickRequestCode);
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.activity_require_info_dialog_upload_title)
                .setView(contentView)
                .create();
        dialog.show();
    }

    /**
     * The arrays are built here when bindChoiceView had no stored values to build them from.
     */
    private void showMultiChoiceDialog() {
        if (optionLabels == null) {
            optionLabels = new String[attr.getOptions().size()];
            selectedFlags = new boolean[attr.getOptions().size()];
            pendingFlags = new boolean[attr.getOptions().size()];
            for (int i = 0; i < attr.getOptions().size(); ++i) {
                ReserveCustomAttr.Item item = attr.getOptions().get(i);
                optionLabels[i] = item.getLabel();
                selectedFlags[i] = false;   //多选
            }
        }

        // Pending flags start from the committed ones, so the dialog opens with the saved choices
        // and cancel discards any ticks made.
        for (int i = 0; i < selectedFlags.length; ++i)
            pendingFlags[i] = selectedFlags[i];
        new AlertDialog.Builder(context).setTitle(attr.getName())
                .setMultiChoiceItems(optionLabels, pendingFlags, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        pendingFlags[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choices are committed only on OK.
                        for (int i = 0; i < selectedFlags.length; ++i)
                            selectedFlags[i] = pendingFlags[i];

                        // Labels are listed in option order, not in the order they were ticked.
                        String labels = "";
                        for (int i = 0; i < optionLabels.length; ++i) {
                            String label = optionLabels[i];
                            if (selectedFlags[i]) {
                                if (TextUtils.isEmpty(labels))
                                    labels = label;
                                else
                                    labels = labels.concat(",").concat(label);
                            }
                        }
                        valueView.setText(labels);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A parent that has children opens a second dialog. selectedIndex then changes only when a
     * child is picked there, so cancelling the child dialog keeps the earlier choice. A parent
     * without children is committed at once, and any child choice is cleared.
     */
    private void showSingleChoiceDialog() {
        final List<ReserveCustomAttr.Item> options = attr.getOptions();
        final List<String> labels = new ArrayList<>();
        for (ReserveCustomAttr.Item item : options) {
            labels.add(item.getLabel());
        }

        new AlertDialog.Builder(context).setTitle(attr.getName())
                .setSingleChoiceItems(new ArrayAdapter<String>(context, DialogStyles.getSingleChoiceLayoutId(context), android.R.id.text1, labels) {
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }
                }, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the parent's position in options.
                        List<ReserveCustomAttr.Item> children = options.get(which).getChildren();
                        if (children != null && children.size() > 0)
                            showChildOptions(which);
                        else {
                            selectedIndex = which;
                            selectedChildIndex = -1;
                            refreshSelectionText();
                        }
                        // The child dialog is already showing, so closing this one leaves it open.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Builds the display text as "parent,child". If there is no parent choice, the child branch
     * must not run; showChildOptions sets the two together, which keeps that true.
     */
    private void refreshSelectionText() {
        // A parent "A" alone gives "A"; with child "x" the text is "A,x".
        String text = "";
        if (selectedIndex >= 0)
            text = attr.getOptions().get(selectedIndex).getLabel();
        if (selectedChildIndex >= 0)
            text = text + "," + attr.getOptions().get(selectedIndex).getChildren().get(selectedChildIndex).getLabel();
        valueView.setText(text);
    }

    /**
     * Returns null for a null attribute and builds nothing; type and attr must be set before
     * inflateView, which branches on type.
     */
    public View createView(ReserveCustomAttr attr) {
        if (attr == null) return null;
        type = attr.getType();
        this.attr = attr;
        return inflateView();
    }

    /**
     * Builds the answer for the row's type and sets errorMessage first. A required row with no
     * answer returns false and leaves the attribute unchanged; otherwise the list replaces the
     * stored value, even when empty for an optional row.
     */
    public boolean collectValue() {
        List<String> values = new ArrayList<>();
        switch (type) {
            case 1:
                // Parent label then child label, the same order bindChoiceView reads back.
                if (selectedIndex >= 0) {
                    values.add(attr.getOptions().get(selectedIndex).getLabel());
                    if (selectedChildIndex >= 0)
                        values.add(attr.getOptions().get(selectedIndex).getChildren().get(selectedChildIndex).getLabel());
                }
                errorMessage = String.format(context.getString(R.string.activity_register_custom_attr), attr.getName());
                break;
            case 2:
                // optionLabels is still null when the dialog was never opened and there were no
                // stored values, which counts as nothing selected.
                if (optionLabels != null) {
                    for (int i = 0; i < optionLabels.length; ++i) {
                        if (selectedFlags[i]) {
                            values.add(optionLabels[i]);
                        }
                    }
                }
                errorMessage = String.format(context.getString(R.string.activity_register_custom_attr), attr.getName());
                break;
            case 3:
                // In the summary layout no EditText is bound, so this type yields no value there.
                if (editText != null) {
                    if (editText.getText() != null) {
                        String value = editText.getText().toString();
                        if (!TextUtils.isEmpty(value))
                            values.add(value);
                    }
                }
                errorMessage = String.format(context.getString(R.string.activity_register_custom_attr_input), attr.getName());
                break;
            case 4:
                if (!TextUtils.isEmpty(uploadedUrl))
                    values.add(uploadedUrl);
                errorMessage = context.getString(R.string.text_please_upload_pic_file);
                break;
        }

        if (attr.isRequired() && values.isEmpty())
            return false;

        attr.setValue(values);
        return true;
    }

    /**
     * Results other than RESULT_OK are ignored, as are codes that belong to other rows.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                // The photo is read from the saved Uri's path; the result Intent is not used.
                if (cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
                    try {
                        filePath = cameraUri.getPath();
                        uploadFile(new File(filePath));
                        valueView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == pickRequestCode) {
                try {
                    // The picked content Uri is turned into a file path by StreamUtils; any
                    // exception, such as null data, is only logged and nothing is uploaded.
                    Uri uri = data.getData();
                    filePath = StreamUtils.getPathFromUri(context, uri);
                    File file = new File(filePath);
                    valueView.setVisibility(View.GONE);
                    uploadFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only one permission is ever requested, so checking the first result is enough; a denial does
     * nothing.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showUploadPhotoDialog();
        }
    }
}
