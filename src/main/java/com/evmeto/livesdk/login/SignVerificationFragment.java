/*
 * Runs an image-captcha dialog. With a SignCallBackEx callback, it fetches a captcha picture,
 * shows its top part as a 3×3 grid through SignImageAdapter, and copies a strip below the grid
 * into a hint image. Each grid tap crops that cell into the next of four empty slots. When the
 * fourth slot fills, the tapped indices are joined into an order key and submitted through onSign;
 * success closes the dialog, and failure clears the slots and fetches a new captcha.
 * onActivityCreated must run initViews, initGrid and adjustLayout in that order, since each uses
 * views or lists the previous one created, and onDismiss recycles the bitmaps.
 */
package com.evmeto.livesdk.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYRandomGUID;
import com.evmeto.livesdk.login.bean.ImagePostionBean;
import com.evmeto.livesdk.login.bean.SignCallBackEx;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignVerificationFragment extends DialogFragment {

    /**
     * Cell size in dp, shared with SignImageAdapter. Bitmaps drawn into are one dp smaller per
     * side (40×30), while containers and the grid width use the full value, e.g. grid width =
     * dp2px(41)*3.
     */
    public static final float SIGN_IMAGE_WIDTH = 41;
    public static final float SIGN_IMAGE_HEIGHT = 31;
    private static final String TAG = "SignVerificationFragment";

    protected View rootView;

    /**
     * Whole captcha image: null until a load succeeds and again after onDismiss, and grid taps are
     * ignored while it is null.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Scratch bitmap reused for every crop; each result is copied with Bitmap.createBitmap before
     * display, so later draws don't change images already in slots.
     */
    private Bitmap cellBitmap;
    private Paint paint = new Paint();

    private boolean refreshing = false;
    //签到回调
    private SignCallBack callBack;

    //密钥
    private String keyMd5;
    //弹窗类是否可取消
    private boolean cancelOutside = true;

    /**
     * Nine source rectangles, indexed row*3+col; the list index is also the value each slot
     * records and the digit sent in the order key.
     */
    private List<ImagePostionBean> positions;

    /**
     * Four answer slots in fill order; filling the fourth triggers submission.
     */
    private List<ImageViewSignStatus> statusList;
    //图片显示
    private ImageView statusImage1;
    private ImageView statusImage2;
    private ImageView statusImage3;
    private ImageView statusImage4;
    //输入框显示
    private LinearLayout inputFrame1;
    private LinearLayout inputFrame2;
    private LinearLayout inputFrame3;
    private LinearLayout inputFrame4;

    private Canvas cellCanvas;
    //验证码获取的pb
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private SignImageAdapter imageAdapter;
    private TextView refreshText;
    private GridView gridView;
    private ImageView certImageView;
    private LinearLayout closeButton;
    private ImageView deleteButton;

    private int dialogWidth;

    private int extraWidth;

    /**
     * Source cell size in captcha image pixels: cell (row, col) covers x 55*col..55*(col+1) and y
     * 40*row..40*(row+1), so the grid spans 165×120.
     */
    private static final int CELL_WIDTH = 55;
    private static final int CELL_HEIGHT = 40;
    private static final int GRID_SIZE = 3;

    public SignVerificationFragment() {

    }

    public <CB extends SignCallBack> void setCallBack(CB callBack) {
        this.callBack = callBack;
    }

    public void setKeyMd5(String keyMd5) {
        this.keyMd5 = keyMd5;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.douyu_sdk_dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // DialogFragment creates the dialog before onCreateView reads the arguments, so this still
        // uses the field's default and the value is applied again later.
        dialog.setCanceledOnTouchOutside(cancelOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sign_verification_layout,
                container, false);
        Bundle bundle = getArguments();
        HashMap<String, Object> initParams = null;
        if (bundle != null) {
            // Settings arrive as one serializable map under "initParams"; the saved state is only
            // consulted when the arguments lack it.
            initParams = (HashMap<String, Object>) bundle.getSerializable("initParams");
        }
        //参数中没有时从保存的状态中读取
        if (initParams == null && savedInstanceState != null) {
            initParams = (HashMap<String, Object>) savedInstanceState.getSerializable("initParams");
        }
        //初始化参数
        if (initParams != null) {
            // Each key is taken only when its value has the expected type; anything else is
            // ignored and the current field stays.
            Object obj = initParams.get("SIGNCALLBACK");
            if (obj instanceof SignCallBack) {
                setCallBack((SignCallBack) obj);
            }
            obj = initParams.get("KEYMD5");
            if (obj instanceof String) {
                setKeyMd5(((String) obj));
            }
            if (initParams.get("CANCEL_OUTSIDE") != null) {
                // Unboxed directly, so this value must be a Boolean.
                cancelOutside = (boolean) initParams.get("CANCEL_OUTSIDE");
            }
        }
        // Re-applies the cancel-outside setting now that it may have changed from the arguments.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOutside);
        }
        return rootView;
    }

    public void showToast(String tips) {
        ToastUtils.showToast(tips);
    }

    //一些功能的初始化
    private void initViews() {
        //提交验证码时的进度框
        progressDialog = new ProgressDialog(getActivity());
        //状态列表
        statusList = new ArrayList<ImageViewSignStatus>();
        //点击后刷新验证码
        refreshText = getView().findViewById(R.id.cerification_change);
        // Refresh shows the spinner, starts an asynchronous fetch, then clears all four slots, so
        // the slots are empty before the new image arrives.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshing = true;
                progressBar.setVisibility(View.VISIBLE);
                loadCaptcha();
                resetSelection(true);
            }
        });

        //正在加载验证码的相关组件
        progressBar = getView().findViewById(R.id.progress);
        //已选图片的显示
        statusImage1 = getView().findViewById(R.id.imageview1);
        statusImage2 = getView().findViewById(R.id.imageview2);
        statusImage3 = getView().findViewById(R.id.imageview3);
        statusImage4 = getView().findViewById(R.id.imageview4);
        //输入框
        inputFrame1 = getView().findViewById(R.id.input_frame1);
        inputFrame2 = getView().findViewById(R.id.input_frame2);
        inputFrame3 = getView().findViewById(R.id.input_frame3);
        inputFrame4 = getView().findViewById(R.id.input_frame4);
        //获取验证的图片显示
        gridView = getView().findViewById(R.id.sign_imageview);

        //验证码提示图片
        certImageView = getView().findViewById(R.id.sign_cer_imageview);
        //关闭框
        closeButton = getView().findViewById(R.id.sign_close);
        //清除按钮
        deleteButton = getView().findViewById(R.id.signdel);
        // Closing dismisses first, then reports cancel only to a SignCallBackEx callback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack instanceof SignCallBackEx) {
                    ((SignCallBackEx) callBack).cancel();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only the most recently filled slot.
                resetSelection(false);
            }
        });
        // Needs statusList and the input frames assigned above.
        initStatuses();
    }

    private void initStatuses() {
        // Each slot constructor may shrink its frame on a low-density screen.
        statusList.add(new ImageViewSignStatus(inputFrame1, statusImage1, false, 0));
        statusList.add(new ImageViewSignStatus(inputFrame2, statusImage2, false, 0));
        statusList.add(new ImageViewSignStatus(inputFrame3, statusImage3, false, 0));
        statusList.add(new ImageViewSignStatus(inputFrame4, statusImage4, false, 0));
        //加载Bean布局数据
        positions = new ArrayList<ImagePostionBean>();
        // Row-major order, e.g. position 4 is row 1, col 1, giving rectangle (55, 40, 110, 80).
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                positions.add(new ImagePostionBean(CELL_WIDTH * col, CELL_HEIGHT * row, CELL_WIDTH * (col + 1), CELL_HEIGHT * (row + 1)));
            }
        }
    }

    //添加gridView的单击事件
    private void initGrid() {
        //目标Bitmap
        cellBitmap = Bitmap.createBitmap(DYDensityUtils.dp2px(SIGN_IMAGE_WIDTH - 1), DYDensityUtils.dp2px(SIGN_IMAGE_HEIGHT - 1), Bitmap.Config.ARGB_8888);
        //创建新的Canvas，和目标Bitmap关联
        cellCanvas = new Canvas(cellBitmap);
        //设置Adapter
        imageAdapter = new SignImageAdapter(positions);
        // The adapter reads positions, so initStatuses must have filled the list before this runs.
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //验证码图片未加载时不处理点击
                if (sourceBitmap == null) {
                    return;
                }
                // The tapped item is the source rectangle for that cell.
                SignImageAdapter imageAdapter = (SignImageAdapter) parent.getAdapter();
                ImagePostionBean bean = (ImagePostionBean) imageAdapter.getItem(position);
                //将选中的格子绘制到目标Bitmap
                cellCanvas.drawBitmap(sourceBitmap, new Rect(bean.left, bean.top, bean.right, bean.bottom),
                        new Rect(0, 0, cellCanvas.getWidth(), cellCanvas.getHeight()),
                        paint);
                //遍历到第一个未选中的Image，给其赋值
                for (int i = 0; i < statusList.size(); i++) {
                    // Fills the lowest-index empty slot; because resetSelection empties from the
                    // end, slots fill and empty like a stack.
                    if (!statusList.get(i).isSelected()) {
                        // Copy needed because cellBitmap is overwritten on the next tap.
                        statusList.get(i).getImageView().setImageBitmap(Bitmap.createBitmap(cellBitmap));
                        statusList.get(i).setSelected(true);
                        // Records the grid index 0–8 of the tapped cell.
                        statusList.get(i).setSelectedIndex(position);
                        // Index 3 means all four slots are now filled, so the answer is submitted.
                        if (i == 3) {
                            // When offline nothing is sent and the four filled slots are kept.
                            if (!DYNetUtils.isConnected()) {
                                ToastUtils.showToast("网络未连接");
                                return;
                            }
                            progressDialog.setMessage("正在提交验证码....");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // A request goes out only for a SignCallBackEx callback.
                            if (callBack instanceof SignCallBackEx) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                // Example: taps on cells 2, 0, 8, 5 give the key "2085".
                                String orderKey = buildOrderKey();
                                params.put("ORDERKEY", orderKey);
                                ((SignCallBackEx) callBack).onSign(params).subscribe(new APISubscriber<String>() {

                                    @Override
                                    public void onNext(String s) {
                                        handleSignResult(s);
                                    }

                                    @Override
                                    protected void onError(int status, String msg, Throwable tr) {
                                        // An empty message ends handling here with nothing else
                                        // changed.
                                        if ("".equals(msg)) {
                                            return;
                                        }
                                        boolean destroyView = false;
                                        if (callBack instanceof SignCallBackEx) {
                                            // signFailed's return value decides whether the dialog
                                            // also closes after the refresh below.
                                            destroyView = ((SignCallBackEx) callBack).signFailed(String.valueOf(status), msg);
                                        } else {
                                            showToast(msg);
                                            // 没有绑定手机时签到弹出的错误提示
                                            if ("需要绑定手机和邮箱".equals(msg) || "需要绑定邮箱".equals(msg) || "需要绑定手机".equals(msg)) {
                                                // For these binding messages the dialog closes
                                                // without fetching a new captcha.
                                                progressDialog.dismiss();
                                                dismiss();
                                                return;
                                            }
                                        }
                                        // Ordinary failure: clear all slots, fetch a fresh
                                        // captcha, hide the progress dialog, and close if the
                                        // callback asked for it.
                                        resetSelection(true);
                                        loadCaptcha();
                                        progressDialog.dismiss();
                                        if (destroyView) {
                                            dismiss();
                                        }
                                    }

                                    // Parses a JSON envelope with "error", "data" and "ext",
                                    // turning data into the callback's getType(). A parse failure
                                    // is kept and handed to onError when error is non-zero; error
                                    // 0 closes the dialog and passes the parsed object, which is
                                    // null if parsing failed.
                                    public void handleSignResult(String result) {
                                        progressDialog.dismiss();

                                        if (callBack instanceof SignCallBackEx) {
                                            //此处签到成功不弹吐司
                                            JSONObject jsonObject = JSONObject.parseObject(result);
                                            int error = jsonObject.getInteger("error");
                                            String data = jsonObject.getString("data");
                                            String ext = jsonObject.getString("ext");
                                            Object object = null;
                                            Exception exception = null;
                                            try {
                                                Type type = ((SignCallBackEx) callBack).getType();
                                                object = JSONObject.parseObject(data, type);
                                            } catch (Exception e) {
                                                exception = e;
                                            }
                                            if (error == 0) {
                                                dismiss();
                                                ((SignCallBackEx) callBack).signDone(object);
                                            } else {
                                                // The message prefers ext over data.
                                                onError(error, ext == null ? data : ext, exception == null ? new RuntimeException("") : exception);
                                            }
                                        } else {
                                            dismiss();
                                            if (callBack != null) {
                                                callBack.signDone();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * 默认请求接口后的result回调
     */
    public APISubscriber<String> createSignSubscriber() {
        // Unlike the subscriber built in onItemClick, this treats every onNext as success and
        // passes the raw result string to signDone without parsing it; only a callback that is not
        // a SignCallBackEx gets a success toast.
        return new APISubscriber<String>() {
            @Override
            public void onNext(String s) {
                handleSignResult(s);
            }

            @Override
            protected void onError(int status, String msg, Throwable tr) {
                if ("".equals(msg)) {
                    return;
                }
                boolean destroyView = false;
                if (callBack instanceof SignCallBackEx) {
                    destroyView = ((SignCallBackEx) callBack).signFailed(String.valueOf(status), msg);
                } else {
                    showToast(msg);
                    if ("需要绑定手机和邮箱".equals(msg) || "需要绑定邮箱".equals(msg) || "需要绑定手机".equals(msg)) {
                        progressDialog.dismiss();
                        dismiss();
                        return;
                    }
                }
                resetSelection(true);
                loadCaptcha();
                progressDialog.dismiss();
                if (destroyView) {
                    dismiss();
                }
            }

            public void handleSignResult(String result) {
                // The dialog closes before the callback is told, as in the inline handler.
                dismiss();
                progressDialog.dismiss();
                if (!(callBack instanceof SignCallBackEx)) {
                    showToast("签到成功");
                }
                if (callBack instanceof SignCallBackEx) {
                    //此处签到成功不弹吐司
                    ((SignCallBackEx) callBack).signDone(result);
                } else {
                    if (callBack != null) {
                        callBack.signDone();
                    }
                }
            }
        };
    }

    /**
     * 验证码后拼接字符串
     */
    private String buildOrderKey() {
        // Digits come from the slots in fill order; each index is a single digit 0–8, so four
        // filled slots give a four-character key.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < statusList.size(); i++) {
            sb.append(String.valueOf(statusList.get(i).getSelectedIndex()));
        }
        return sb.toString();
    }

    //重置选择位置，all为false时只清除最后一个
    private void resetSelection(boolean all) {
        // Walks from the last slot backward; with all false it stops at the first filled slot
        // found, the most recently filled one. Cleared slots go back to index 0, and their
        // selected flag tells them apart from cell 0.
        for (int i = statusList.size() - 1; i >= 0; i--) {
            if (statusList.get(i).isSelected()) {
                statusList.get(i).getImageView().setImageBitmap(null);
                statusList.get(i).setSelected(false);
                statusList.get(i).setSelectedIndex(0);
                if (!all) {
                    return;
                }
            }
        }
    }

    /**
     * 屏幕密度在1.0到2.5之间
     */
    private boolean isLowDensityScreen() {
        // E.g. densities 1.5 and 2.0 count as low; 0.75, 2.5 and 3.0 do not.
        float density = getResources().getDisplayMetrics().density;
        return density >= 1 && density < 2.5;
    }

    private void adjustLayout() {
        if (isLowDensityScreen()) {
            dialogWidth = getResources().getDisplayMetrics().widthPixels * 7 / 8;
            // Low-density screens get smaller delete button and hint image sizes.
            deleteButton.getLayoutParams().width = DYDensityUtils.dp2px(35);
            deleteButton.getLayoutParams().height = DYDensityUtils.dp2px(30);
            certImageView.getLayoutParams().width = DYDensityUtils.dp2px(130);
            certImageView.getLayoutParams().height = DYDensityUtils.dp2px(30);
        } else {
            dialogWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        }
        // The window width applied below is this 340 dp value; the grid is sized to three full
        // cell widths so three columns fit.
        dialogWidth = DYDensityUtils.dp2px(340);
        //设置弹窗宽度
        getDialog().getWindow().getAttributes().width = dialogWidth;
        //设置GridView的宽度
        gridView.getLayoutParams().width = DYDensityUtils.dp2px(SIGN_IMAGE_WIDTH) * GRID_SIZE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initGrid needs the positions that initViews builds, and adjustLayout
        // needs the views it finds.
        initViews();
        //初始化Grid
        initGrid();
        //调整一下布局
        adjustLayout();
        // A captcha kept from earlier is shown again; otherwise a new one is fetched.
        if (sourceBitmap != null) {
            showCaptcha(sourceBitmap);
        } else {
            loadCaptcha();
        }
    }

    private void loadCaptcha() {
        // Offline: toast only, no request is made and the spinner is left as it was.
        if (!DYNetUtils.isConnected()) {
            ToastUtils.showToast("网络未连接");
            return;
        }
        String signUid = new DYRandomGUID().guid;
        final BitmapCallback callback = new BitmapCallback() {

            @Override
            public void onLoadFailed() {
                progressBar.setVisibility(View.GONE);
                showToast("验证码获取失败");
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                if (bitmap == null) {
                    showToast("验证码获取失败");
                    return;
                }
                showCaptcha(bitmap);
            }
        };

        // Only a SignCallBackEx callback supplies the request that fetches the captcha.
        if (callBack instanceof SignCallBackEx) {
            ((SignCallBackEx) callBack).getSignOperationBuilder().enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        //刷新成功
                        if (response.body() != null) {
                            InputStream stream = response.body().byteStream();
                            // decodeStream returns null for data it cannot decode, which
                            // onBitmapLoaded reports as a failure.
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            callback.onBitmapLoaded(bitmap);
                        }
                    } else {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onLoadFailed();
                }
            });
        }
        refreshing = false;
    }

    private void showCaptcha(Bitmap bitmap) {
        //验证码原图
        sourceBitmap = bitmap;
        if (imageAdapter == null || cellCanvas == null || certImageView == null) {
            return;
        }
        //包含验证码的图片
        imageAdapter.setBackgroundBitmap(sourceBitmap);
        //刷新数据
        imageAdapter.notifyDataSetChanged();
        // Hint strip: source x 0–160, y 120–160, just below the three grid rows that end at y 120,
        // stretched into the scratch bitmap and then copied.
        cellCanvas.drawBitmap(sourceBitmap,
                new Rect(0, 120, 160, 160),
                new Rect(0, 0, cellCanvas.getWidth(), cellCanvas.getHeight()),
                paint);
        //显示验证码提示图片
        certImageView.setImageBitmap(Bitmap.createBitmap(cellBitmap));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After recycling, sourceBitmap is null, so grid taps are ignored until a new captcha is
        // shown.
        if (sourceBitmap != null) {//消失时回收验证码图片
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        //回收目标Bitmap
        if (cellBitmap != null) {
            cellBitmap.recycle();
            cellBitmap = null;
            // With cellCanvas null, showCaptcha returns early until initGrid creates a new one.
            cellCanvas = null;
        }
    }

    /**
     * One answer slot: its image view, whether it is filled, and the grid index of the cell placed
     * in it.
     */
    private class ImageViewSignStatus {
        ImageView imageView;
        boolean selected;
        int selectedIndex;

        public ImageViewSignStatus(ViewGroup parent, ImageView imageView, boolean selected, int selectedIndex) {
            this.imageView = imageView;
            this.selected = selected;
            this.selectedIndex = selectedIndex;
            // Uses the outer fragment's resources, so slots must be created while the fragment is
            // attached.
            if (isLowDensityScreen()) {
                parent.getLayoutParams().width = DYDensityUtils.dp2px(35);
                parent.getLayoutParams().height = DYDensityUtils.dp2px(30);
            }
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

}
