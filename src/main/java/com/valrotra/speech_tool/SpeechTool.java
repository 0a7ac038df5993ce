/*
 * Shows a draggable overlay with HTML text fetched from a server that can scroll by itself, a
 * settings panel holding a paged row list, and a 48 dp floating button that brings the overlay
 * back when it is hidden. The constructor stores the options and the JS callback. onCreate waits 2
 * s, builds the layout params for the three windows and inflates their views, then calls
 * showFloatingWindow, which binds every view, starts the network fetches and adds the text
 * overlay. Fetch callbacks pass their results as Messages to main-thread handlers.
 * handlerMemberInfo applies the saved display settings and sets the membership and trial state
 * that gates most buttons. openSetting wires the settings controls, and its "complete" button
 * writes their values back to memberInfo and to the server.
 */
package com.valrotra.speech_tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that shows a text overlay (displayView), a settings panel (settingView) and a 48 dp
 * floating button (floatingButtonView) over other apps, and auto-scrolls the text. It takes its
 * own constructor arguments, so windows and system services come from mContext rather than the
 * service's own context.
 */
public class SpeechTool extends Service implements OnRefreshListener{
    /**
     * Wraps the text area. When the text is turned back, linear_turn resets its rotation to 0
     * together with scrollView's.
     */
    private RelativeLayout center_relative;
    private TextView textView;
    /**
     * Screen size in pixels, read with getRealMetrics in onCreate. Below JELLY_BEAN_MR1 nothing
     * fills the metrics, so both values stay 0. contentWidth decides which edge the floating
     * button docks to.
     */
    private int contentHeight;
    private int contentWidth;
    private int top;  //内容布局顶部距离该布局的距离
    /**
     * Static, so every instance shares one value. It becomes true when the delayed setup in
     * onCreate starts, and false when a close or upgrade path removes the overlay.
     */
    public static boolean isStarted;
    /**
     * Last raw touch point of the floating button drag. Each ACTION_MOVE measures its delta from
     * this point and then moves it forward to the current point.
     */
    private int lastX, lastY;  // 记录移动的最后的位置
    TextView roll_speed_num;
    TextView time_text;
    LinearLayout linear_size;
    RelativeLayout top_linearLayout;
    ImageButton cancelButton;
    LinearLayout linear_cancel;
    ImageButton setButton;
    LinearLayout linear_set;
    ImageButton turnButton;
    ImageButton icon_hide;
    ImageButton icon_text;
    ImageButton button_start;
    LinearLayout linear_start;
    LinearLayout linear_text;
    LinearLayout linear_turn;
    LinearLayout linear_hide;
    LinearLayout choose_color_list;
    LinearLayout choose_color_list2;
    LinearLayout choose_background_color_list;
    LinearLayout choose_background_color_list2;
    TextView text_color_white;
    TextView text_color_black;
    TextView text_color_blue1;
    TextView text_color_blue2;
    TextView text_color_green;
    TextView text_color_purple;
    TextView text_color_red1;
    TextView text_color_red2;
    TextView text_color_red3;
    TextView text_color_yellow;
    TextView background_color;
    TextView background_color_blue;
    TextView background_color_blue2;
    TextView background_color_gray;
    TextView background_color_blue3;
    TextView background_color_purple;
    TextView background_color_purple2;
    TextView background_color_black;
    TextView background_color_green;
    TextView background_color_pink;
    TextView choose_text_color;
    TextView background_choose_list;
    TextView mask_background;
    SeekBar mark_seek;
    TextView mark_num;
    /**
     * List in the settings panel. Each run of showFloatingWindow binds this view and builds a new
     * mAdapter, always over the same list field.
     */
    private LoadListView mListView;
    private LoadAdapter mAdapter;
    LinearLayout linear_settings;
    LinearLayout linear_text_list;
    LinearLayout linear_setting;
    LinearLayout linear_line;
    TextView text_line;
    TextView text_setting;
    ScrollView set_scroll;
    Context mContext;
    /**
     * Rows shown by mAdapter. Only handlerRows changes this list, and it runs on the handler's
     * Looper: a page 1 response clears it, and later pages are appended.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Page of the last request. onLoadingMore raises it before fetching, while onDownPullRefresh
     * and showFloatingWindow set it back to 1.
     */
    Integer currentPage = 1;
    Integer pageSize = 10;
    /**
     * Set only in getMemberInfo, from validDate. Together with tryTime it forms the access check
     * used by the row click, resize, text, hide and turn handlers. The check reads isMember ||
     * (tryTime != null && tryTime is after now), because && binds tighter than ||.
     */
    Boolean isMember = false;
    /**
     * True while the user has started playback. The speed slider reads it to restart scrolling
     * when the slider moves off 0 after it stopped there.
     */
    Boolean isPlay = false;
    /**
     * Rate handed to scrollView when play starts. getMemberInfo, linear_set and the speed slider
     * keep it at 100 minus the slider value, so slider 30 gives 70. The start value 1500 is used
     * only if play starts before any of these has set it.
     */
    Integer rollSpeed = 1500;
    String speechContent;
    private WindowManager windowManager;
    private View floatingButtonView;
    private WindowManager.LayoutParams layoutParams;
    private View displayView;
    private WindowManager.LayoutParams settingParams;
    private View settingView;
    private WindowManager.LayoutParams floatingButtonParams;
    JSONObject param;
    String speechType = "";
    JSONObject memberInfo;
    String memberId;
    String linesId;
    /**
     * Trial end time. It stays null until handlerMemberInfo parses a non-empty tryTime, which
     * happens only on API O and up. While it is null, a non-member fails every access check.
     */
    LocalDateTime tryTime;
    EncyclopediaAutoScrollView scrollView;
    private ViewGroup.LayoutParams centerParam;
    TextView background_transparency_num;
    TextView font_size_num;
    SeekBar background_transparency;
    SeekBar roll_speed;
    SeekBar font_size;
    TextView complete;
    Handler handlerToast;
    /**
     * Stops the resize handle from opening a second upgrade dialog while one is already showing,
     * since a single drag sends many touch events.
     */
    Boolean isShowDialog = false;
    /**
     * Taken from member info in handlerMemberInfo. This class sends it back when the overlay
     * closes and when settings are saved, but never changes it.
     */
    Integer tryCount = 0;
    /**
     * Set after linear_turn swaps in the rotated layout. While it is true, resize drags leave the
     * size alone and showFloatingWindow does not add displayView a second time.
     */
    Boolean isTurn = false;
    /**
     * Receives "pay" through invokeAndKeepAlive before an upgrade path closes the overlay. It
     * stays null if the constructor throws before reaching its assignment.
     */
    UniJSCallback jsCallback;
    LayoutInflater layoutInflater;

    /**
     * Keeps the host context and the options. The three keys are read in order, and a missing key
     * throws and skips the rest. Without "type", speechType stays "" and the tutorial text is
     * loaded. jsCallback is assigned last, so a missing key leaves it null. The Handler fields are
     * built during construction with the no-argument constructor, so this must run on a thread
     * that has a Looper.
     */
    public SpeechTool(Context context, JSONObject option, UniJSCallback callback) {
        this.mContext = context;
        this.param = option;
        try {
            this.memberId = option.getString("memberId");
            this.speechType = option.getString("type");
            this.linesId = option.getString("linesId");
            this.jsCallback = callback;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inflater comes from the passed context, not the service. It inflates the three
        // window layouts in onCreate and the rotated layout in linear_turn.
        layoutInflater =
                (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Binding is not supported. Returning null means no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The no-argument Handler binds to the Looper of the thread calling onCreate. The window
        // setup therefore runs on that thread, 2000 ms after this call.
        super.onCreate();
        //延时2秒后创建悬浮窗
        // Windows, layout params and views are all created inside this delayed task. Until it
        // runs, windowManager, displayView and settingView are null, and showFloatingWindow and
        // getPixelsFromDp depend on them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is raised as soon as the delayed task starts, before any window exists.
                isStarted = true;
                windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                layoutParams = new WindowManager.LayoutParams();
                settingParams = new WindowManager.LayoutParams();
                floatingButtonParams = new WindowManager.LayoutParams();
                // From API O on, overlay windows need TYPE_APPLICATION_OVERLAY; older levels use
                // TYPE_PHONE. The same choice is repeated for the settings panel and the floating
                // button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    settingParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    settingParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                settingParams.format = PixelFormat.RGBA_8888;
                //FLAG_NOT_FOCUSABLE意味着不获取焦点，但是可以点击
                //FLAG_NOT_TOUCH_MODAL意味每个界面都能获取焦点，比如应用和悬浮窗都需要输入时
                layoutParams.gravity = Gravity.TOP;
                settingParams.gravity = Gravity.BOTTOM;
                // Only the text overlay and the floating button get NOT_FOCUSABLE |
                // NOT_TOUCH_MODAL, so touches outside them reach the app behind. settingParams
                // keeps flags at 0, so the settings panel can take focus and keeps outside touches
                // for itself.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // The text overlay starts at 320 by 288 dp. getPixelsFromDp reads windowManager,
                // which is why windowManager is fetched above first. The resize handle and
                // linear_turn change these values later.
                layoutParams.width = getPixelsFromDp(320);
                layoutParams.height = getPixelsFromDp(288);
                settingParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                settingParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // With TOP gravity, y is the gap below the top edge, here 30 dp. The bar drag
                // listener adds the finger movement to it.
                layoutParams.y = getPixelsFromDp(30);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    floatingButtonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    floatingButtonParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                floatingButtonParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                floatingButtonParams.format = PixelFormat.TRANSLUCENT;
                floatingButtonParams.width = getPixelsFromDp(48);
                floatingButtonParams.height = getPixelsFromDp(48);
                // With RIGHT gravity, x counts leftward from the right edge. That is why the
                // button drag subtracts the finger's horizontal movement and why x = 0 docks the
                // button on the right.
                floatingButtonParams.gravity = Gravity.RIGHT;
                floatingButtonParams.x = 0;
                floatingButtonParams.y = 10;
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics measures the full display, including system bars. Below
                // JELLY_BEAN_MR1 the metrics object stays unfilled, so the content sizes read as
                // 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealMetrics(metrics);
                }
                contentWidth = metrics.widthPixels;
                contentHeight = metrics.heightPixels;
                // Each view is inflated with a null parent, so each becomes the root of its own
                // window when added. Only displayView is added during setup, inside
                // showFloatingWindow. The settings panel and the button are added when their
                // buttons are used.
                settingView = layoutInflater.inflate(R.layout.setting_display, null);
                displayView = layoutInflater.inflate(R.layout.float_display, null);
                floatingButtonView = layoutInflater.inflate(R.layout.floating_view, null);
                showFloatingWindow();
            }
        }, 2000);
    }

    /**
     * Runs showFloatingWindow again. That rebinds every view, restarts the fetches and adds
     * displayView unless isTurn is set. It relies on the delayed setup having already created
     * displayView and settingView.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingWindow() {
        // Everything below needs API M or higher and granted overlay permission. Otherwise the
        // method returns without binding or adding anything, and below M it always returns this
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)) {
                LinearLayout bottom_linear = displayView.findViewById(R.id.bottom_linear);
                LinearLayout top_linear = displayView.findViewById(R.id.top_linear);
                // Each bar gets its own FloatingOnTouchListener, so each keeps its own last touch
                // point, but both move the same layoutParams.
                bottom_linear.setOnTouchListener(new FloatingOnTouchListener());
                top_linear.setOnTouchListener(new FloatingOnTouchListener());
                icon_hide = displayView.findViewById(R.id.icon_hide);
                textView =
                        displayView.findViewById(R.id.text_display_textview);
                scrollView =
                        displayView.findViewById(R.id.scrollView);
                // Some views that the overlay depends on live in settingView. This speed label is
                // one of them, and handlerMemberInfo fills it.
                roll_speed_num =
                        settingView.findViewById(R.id.roll_speed_num);
                linear_start =
                        displayView.findViewById(R.id.linear_start);
                time_text =
                        displayView.findViewById(R.id.time_text);
                cancelButton =
                        displayView.findViewById(R.id.cancel);
                turnButton =
                        displayView.findViewById(R.id.turn);
                setButton =
                        displayView.findViewById(R.id.set);
                button_start =
                        displayView.findViewById(R.id.button_start);
                linear_size =
                        displayView.findViewById(R.id.linear_size);
                top_linearLayout =
                        displayView.findViewById(R.id.top_linearLayout);
                linear_text =
                        displayView.findViewById(R.id.linear_text);
                linear_turn =
                        displayView.findViewById(R.id.linear_turn);
                linear_hide =
                        displayView.findViewById(R.id.linear_hide);
                linear_cancel =
                        displayView.findViewById(R.id.linear_cancel);
                linear_set =
                        displayView.findViewById(R.id.linear_set);
                mask_background =
                        displayView.findViewById(R.id.mask_background);
                linear_settings =
                        settingView.findViewById(R.id.linear_settings);
                linear_text_list =
                        settingView.findViewById(R.id.linear_text_list);
                text_line =
                        settingView.findViewById(R.id.line);
                text_setting =
                        settingView.findViewById(R.id.setting);
                linear_line =
                        settingView.findViewById(R.id.linear_line);
                linear_setting =
                        settingView.findViewById(R.id.linear_setting);
                set_scroll = settingView.findViewById(R.id.set_scroll);
                icon_text = displayView.findViewById(R.id.icon_text);
                center_relative =
                        displayView.findViewById(R.id.center_relative);
                // All four requests run asynchronously, and their results reach the UI through
                // handlerMemberInfo, handlerTemplate, handlerLine, handlerTutorial and handlerRows.
                // Until handlerMemberInfo runs, isMember is false and memberInfo is null.
                getMemberInfo(this.memberId);
                // speechType chooses the text source. "template" and "lines" each have their own
                // fetch; any other value, including "" after a failed constructor read, loads the
                // tutorial text.
                if ("template".equals(speechType)) {
                    getTemplate(this.linesId);
                } else if ("lines".equals(speechType)) {
                    getLineDetail(this.linesId);
                } else {
                    getTutorialDetail(this.linesId);
                }
                // A rerun from linear_turn starts the list again from page 1, which replaces the
                // rows that the list holds.
                this.currentPage = 1;
                loadMoreData(this.memberId, this.currentPage, this.pageSize);
                mListView = settingView.findViewById(R.id.id_list_view);
                // A new adapter is built on every run, over the same list and with isMember as it
                // is now. That is false until member info arrives, and handlerMemberInfo later
                // passes the loaded value through setIsMember.
                mAdapter = new LoadAdapter(mContext, list, this.linesId, mListView, isMember);
                mListView.setAdapter(mAdapter);
                //必须显式设置onRefreshListener，来刷新
                mListView.setOnRefreshListener(this);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only users who pass the access check can switch rows; everyone else gets
                        // the upgrade dialog.
                        if (isMember || tryTime != null && tryTime.isAfter(LocalDateTime.now())) {
                            // Click positions run one ahead of list indexes. Position 3 selects
                            // list.get(2) and marks index 2 as the chosen row.
                            mAdapter.chooseItem = position - 1;
                            mAdapter.notifyDataSetInvalidated();

                            // Playback stops before the text is switched. Scrolling is turned off,
                            // the rate is set to 0, the view and its offset go back to the top,
                            // and any pending message 10 is removed. The new text therefore starts
                            // paused at its top.
                            scrollView.autoToScroll = false;
                            scrollView.setScrollRate(0);
                            scrollView.scrollTo(0,0);
                            scrollView.scrollOffset = 0;
                            scrollView.mHandler.removeMessages(10);
                            button_start.setBackgroundResource(R.mipmap.icon_play);
                            try {
                                // The row's contentHtml replaces the shown text. If the row lacks
                                // that key, only a stack trace is printed and the old text stays
                                // on screen.
                                textView.setText(Html.fromHtml(list.get(position - 1).getString("contentHtml")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Upgrade prompt. A service context has no activity window token, so
                            // the dialog window's type is set to an overlay type before show is
                            // called. The other upgrade dialogs repeat this pattern.
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            }
                            dialog.show();
                            Window window = dialog.getWindow();
                            // setContentView is called after show and replaces the dialog's
                            // content with the custom layout. The two buttons can only be found
                            // after this call.
                            window.setContentView(R.layout.alert_dialog_view);
                            Button alert_cancel = window.findViewById(R.id.alert_cancel);
                            Button alert_confirm = window.findViewById(R.id.alert_confirm);
                            alert_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            alert_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Order matters: the JS side is told "pay" while the callback
                                    // is kept alive, then the overlays are removed and the app's
                                    // launch intent is started. Here both displayView and
                                    // settingView are removed, because the list lives in the
                                    // settings panel.
                                    jsCallback.invokeAndKeepAlive("pay");
                                    dialog.cancel();
                                    // This class does not override onDestroy, so this call runs
                                    // Service.onDestroy directly. It does not stop the service;
                                    // the windows are removed by hand on the next lines.
                                    SpeechTool.super.onDestroy();
                                    windowManager.removeView(displayView);
                                    windowManager.removeView(settingView);
                                    isStarted = false;
                                    Intent launchIntent =
                                            mContext.getPackageManager().getLaunchIntentForPackage(
                                                    "com.cynelor.speech");
                                    if (launchIntent != null) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(launchIntent);
                                    }
                                }
                            });
                        }
                    }
                });
                mAdapter.setSubClickListener(new LoadAdapter.SubClickListener() {
                    @Override
                    public void onTopicClick(String id, int position, String label) {
                    }
                });
                // Resize handle. Non-members get at most one upgrade dialog per drag. For everyone
                // else, each move adds its delta to the overlay's width and height.
                linear_size.setOnTouchListener(new View.OnTouchListener() {
                    //触摸监听处理方法
                    private int x;    //声明坐标值
                    private int y;
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        if (!(isMember || tryTime != null && tryTime.isAfter(LocalDateTime.now()))) {
                            // A single drag delivers many touch events. The flag allows only one
                            // dialog until it is dismissed, by its buttons, back or a touch outside.
                            if (!isShowDialog) {
                                isShowDialog=true;
                                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        isShowDialog = false;
                                    }
                                });
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                } else {
                                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                }
                                dialog.show();
                                Window window = dialog.getWindow();
                                window.setContentView(R.layout.alert_dialog_view);
                                Button alert_cancel = window.findViewById(R.id.alert_cancel);
                                Button alert_confirm = window.findViewById(R.id.alert_confirm);
                                alert_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isShowDialog = false;
                                        dialog.cancel();
                                    }
                                });
                                alert_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isShowDialog = false;
                                        jsCallback.invokeAndKeepAlive("pay");
                                        dialog.cancel();
                                        // Unlike the upgrade path in the row list, this one
                                        // removes only displayView.
                                        SpeechTool.super.onDestroy();
                                        windowManager.removeView(displayView);
                                        isStarted = false;
                                        Intent launchIntent =
                                                mContext.getPackageManager()
                                                        .getLaunchIntentForPackage(
                                                                "com.cynelor.speech");
                                        if (launchIntent != null) {
                                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(launchIntent);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Only press and move are handled here. Release and every other action
                            // are still consumed by the return true below.
                            switch (event.getAction()) {
                                //按下
                                case MotionEvent.ACTION_DOWN:
                                    //获取x,y值
                                    x = (int) event.getRawX();
                                    y = (int) event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    int nowX = (int) event.getRawX();
                                    int nowY = (int) event.getRawY();
                                    //获取移动的x,y大小
                                    int movedX = nowX - x;
                                    int movedY = nowY - y;
                                    x = nowX;
                                    y = nowY;
                                    // While the text is turned, the size stays fixed, but the
                                    // window layout is still updated.
                                    if (!isTurn) {
                                        layoutParams.width = layoutParams.width + movedX;
                                        layoutParams.height = layoutParams.height + movedY;
                                    }
                                    // The window root is three parents above the handle. This
                                    // depends on how float_display is nested and must change along
                                    // with it.
                                    windowManager.updateViewLayout((View) v.getParent().getParent().getParent(), layoutParams);
                                    break;
                            }
                        }
                        //返回true表示消耗了事件
                        return true;
                    }
                });
                linear_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing removes only displayView. The settings panel and floating button
                        // windows are not touched here.
                        SpeechTool.super.onDestroy();
                        windowManager.removeView(displayView);
                        isStarted = false;
                        Intent launchIntent =
                                mContext.getPackageManager().getLaunchIntentForPackage(
                                        "com.cynelor.speech");
                        if (launchIntent != null) {
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(launchIntent);
                        }
                        // Sends the current tryCount when the overlay is closed. It uses
                        // memberInfo's "id", so nothing is sent before member info has loaded. The
                        // post runs on its own thread because Android rejects network calls on the
                        // main thread.
                        if (memberInfo == null) {
                            return;
                        }
                        try {
                            JSONObject params = new JSONObject();
                            params.put("memberId",memberInfo.getString("id"));
                            params.put("tryCount",tryCount);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpRequestUtil.postRequest(Constants.REQUEST_URL + "/memberInfo/updateTryInfo",
                                            params);
                                }
                            }).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                linear_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isMember || tryTime != null && tryTime.isAfter(LocalDateTime.now())) {
                            openSetting();
                            // openSetting runs first so the settings listeners are bound before
                            // the panel appears. The panel is then added and switched to its
                            // row-list tab.
                            windowManager.addView(settingView, settingParams);
                            linear_settings.setVisibility(View.GONE);
                            linear_text_list.setVisibility(View.VISIBLE);
                            text_setting.setTextColor(mContext.getResources().getColor(R.color.settingUnChooseColor));
                            text_line.setTextColor(mContext.getResources().getColor(R.color.settingChooseColor));
                            linear_line.setBackgroundResource(R.drawable.button_choose_blue);
                            linear_setting.setBackgroundResource(0);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            }
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.alert_dialog_view);
                            Button alert_cancel = window.findViewById(R.id.alert_cancel);
                            Button alert_confirm = window.findViewById(R.id.alert_confirm);
                            alert_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            alert_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    jsCallback.invokeAndKeepAlive("pay");
                                    dialog.cancel();
                                    SpeechTool.super.onDestroy();
                                    windowManager.removeView(displayView);
                                    isStarted = false;
                                    Intent launchIntent =
                                            mContext.getPackageManager().getLaunchIntentForPackage(
                                                    "com.cynelor.speech");
                                    if (launchIntent != null) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(launchIntent);
                                    }
                                }
                            });
                        }

                    }
                });
                linear_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSetting();
                        // Same order as the text button, but this opens the settings tab and has
                        // no access check.
                        windowManager.addView(settingView, settingParams);
                        linear_settings.setVisibility(View.VISIBLE);
                        linear_text_list.setVisibility(View.GONE);
                        text_line.setTextColor(mContext.getResources().getColor(R.color.settingUnChooseColor));
                        text_setting.setTextColor(mContext.getResources().getColor(R.color.settingChooseColor));
                        linear_setting.setBackgroundResource(R.drawable.button_choose_blue);
                        linear_line.setBackgroundResource(0);
                        // Without member info the panel keeps the values it shows.
                        if (memberInfo == null) {
                            return;
                        }
                        try {
                            // setProgress fires the listeners that openSetting just bound, so each
                            // saved value also updates the overlay: font size, scroll rate, alpha
                            // and mask height. The saved values may be strings such as "30",
                            // written by complete, and org.json's getInt converts them.
                            font_size.setProgress(memberInfo.getInt("colorSize"));
                            roll_speed.setProgress(memberInfo.getInt("scrollSpeed"));
                            // Example: a saved speed of 30 gives rollSpeed 70, the same value the
                            // speed slider's listener stores.
                            rollSpeed = 100 - memberInfo.getInt("scrollSpeed");
                            background_transparency.setProgress(memberInfo.getInt("transparency"));
                            mark_seek.setProgress(memberInfo.getInt("readAreaHeight"));
                            // org.json returns the string "null" for a JSON null, which selects
                            // the default swatch. Any other value must parse as an int drawable
                            // id, the same id that "complete" saved from the view tag, and goes
                            // back on the tag so that the next "complete" saves it again.
                            choose_text_color.setBackground(mContext.getDrawable(memberInfo.getString("fontColor").equals("null") ? R.drawable.background_color: memberInfo.getInt("fontColor")));
                            background_choose_list.setBackground(mContext.getDrawable(memberInfo.getString("backgroundColor").equals("null") ? R.drawable.background_color: memberInfo.getInt("backgroundColor")));
                            choose_text_color.setTag(memberInfo.getString("fontColor").equals("null") ? null : memberInfo.getInt("fontColor"));
                            background_choose_list.setTag(memberInfo.getString("backgroundColor").equals("null") ? null : memberInfo.getInt("backgroundColor"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                linear_hide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isMember || tryTime != null && tryTime.isAfter(LocalDateTime.now())) {
                            // Hiding swaps the windows. displayView is removed at once and the 48
                            // dp button is added in its place; tapping the button reverses the
                            // swap.
                            windowManager.removeViewImmediate(displayView);
                            openSetting();
                            windowManager.addView(floatingButtonView, floatingButtonParams);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            }
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.alert_dialog_view);
                            Button alert_cancel = window.findViewById(R.id.alert_cancel);
                            Button alert_confirm = window.findViewById(R.id.alert_confirm);
                            alert_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            alert_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    jsCallback.invokeAndKeepAlive("pay");
                                    dialog.cancel();
                                    SpeechTool.super.onDestroy();
                                    windowManager.removeView(displayView);
                                    isStarted = false;
                                    Intent launchIntent =
                                            mContext.getPackageManager().getLaunchIntentForPackage(
                                                    "com.cynelor.speech");
                                    if (launchIntent != null) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(launchIntent);
                                    }
                                }
                            });
                        }
                    }
                });
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the text area brings the bars back and shows the play icon.
                        // autoToScroll and the rate are left unchanged. Returning false lets the
                        // scroll view still handle the touch.
                        top_linear.setVisibility(View.VISIBLE);
                        bottom_linear.setVisibility(View.VISIBLE);
                        button_start.setBackgroundResource(R.mipmap.icon_play);
                        return false;
                    }
                });
                linear_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // autoToScroll chooses the branch, so this button toggles between stopping
                        // and starting.
                        if (scrollView.autoToScroll) {
                            isPlay = false;
                            scrollView.autoToScroll = false;
                            top_linear.setVisibility(View.VISIBLE);
                            bottom_linear.setVisibility(View.VISIBLE);
                            button_start.setBackgroundResource(R.mipmap.icon_play);
                            scrollView.setScrollRate(0);
                            scrollView.mHandler.removeMessages(10);
                        } else {
                            // If the text is already at the bottom, there is nothing left to
                            // scroll, so the view first jumps back to the top.
                            if (scrollView.getScrolledToBottom()) {
                                scrollView.scrollTo(0, 0);
                            }
                            isPlay = true;
                            // The rate is set now, but the message that starts scrolling is sent
                            // 3000 ms later. Meanwhile a countdown on time_text runs for 3200 ms
                            // in 1000 ms steps.
                            scrollView.setScrollRate(rollSpeed);
                            new CountDownTimerUtils(time_text, 3200, 1000).start();
                            scrollView.autoToScroll = true;
                            top_linear.setVisibility(View.GONE);
                            bottom_linear.setVisibility(View.GONE);
                            button_start.setBackgroundResource(R.mipmap.icon_suspend);
                            //延迟发送，界面渲染后在执行
                            scrollView.mHandler.sendEmptyMessageDelayed(10,3000);
                        }
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (top_linear.getVisibility() == View.VISIBLE) {
                            top_linear.setVisibility(View.GONE);
                            bottom_linear.setVisibility(View.GONE);
                        } else {
                            top_linear.setVisibility(View.VISIBLE);
                            bottom_linear.setVisibility(View.VISIBLE);
                        }

                    }
                });
                scrollView.setSmartScrollChangedListener(new EncyclopediaAutoScrollView.ISmartScrollChangedListener() {

                    @Override
                    public void onScrolledToBottom() {
                        top_linear.setVisibility(View.VISIBLE);
                        bottom_linear.setVisibility(View.VISIBLE);
                        button_start.setBackgroundResource(R.mipmap.icon_play);
                    }
                    @Override
                    public void onScrolledToTop() {
                    }
                });
                linear_turn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isMember || tryTime != null && tryTime.isAfter(LocalDateTime.now())) {
                            // A rotation of 90 counts as the turned state. Turning back restores
                            // the 320 by 288 dp size and zero rotation on the current view.
                            if (scrollView.getRotation() == 90) {
                                isTurn = false;
                                layoutParams.width = getPixelsFromDp(320);
                                layoutParams.height = getPixelsFromDp(288);
                                scrollView.setRotation(0);
                                center_relative.setRotation(0);
                            } else {
                                isTurn = true;
                                // Turning replaces the window. The old view is removed, and the
                                // rotated layout is inflated, sized 320 by 320 dp and added.
                                // showFloatingWindow then rebinds every field to the new views.
                                // isTurn is set first so that this call does not add the view a
                                // second time.
                                windowManager.removeViewImmediate(displayView);
                                displayView =
                                        layoutInflater.inflate(R.layout.float_display_right, null);
                                layoutParams.width = getPixelsFromDp(320);
                                layoutParams.height = getPixelsFromDp(320);
                                layoutParams.resolveLayoutDirection(90);
                                windowManager.addView(displayView, layoutParams);
                                showFloatingWindow();
                            }
                            // Runs on both branches. After a turn it applies the same params to
                            // the new view again.
                            windowManager.updateViewLayout(displayView, layoutParams);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else {
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            }
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.alert_dialog_view);
                            Button alert_cancel = window.findViewById(R.id.alert_cancel);
                            Button alert_confirm = window.findViewById(R.id.alert_confirm);
                            alert_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            alert_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    jsCallback.invokeAndKeepAlive("pay");
                                    dialog.cancel();
                                    SpeechTool.super.onDestroy();
                                    windowManager.removeView(displayView);
                                    isStarted = false;
                                    Intent launchIntent =
                                            mContext.getPackageManager().getLaunchIntentForPackage(
                                                    "com.cynelor.speech");
                                    if (launchIntent != null) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(launchIntent);
                                    }
                                }
                            });
                        }
                    }
                });
                floatingButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap swaps the windows back. The button window is removed and
                        // displayView is added with its old layoutParams, so the overlay returns
                        // at the same place and size.
                        windowManager.removeViewImmediate(floatingButtonView);
                        windowManager.addView(displayView, layoutParams);
                    }
                });
                floatingButtonView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // getActionMasked strips the pointer index bits so that the plain action
                        // can be compared.
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                lastX = (int) event.getRawX();
                                lastY = (int) event.getRawY() - top;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();
                                // With RIGHT gravity the x delta is reversed. Moving the finger 20
                                // px left gives dx = 20, which raises x and moves the window 20 px
                                // left. y grows downward, so dy follows the finger directly.
                                int dx = lastX - rawX;
                                int dy = rawY - lastY;
                                lastX = rawX;
                                lastY = rawY;
                                floatingButtonParams.x += dx;
                                floatingButtonParams.y += dy;
                                windowManager.updateViewLayout(floatingButtonView, floatingButtonParams);
                                break;
                            // On release the button docks to an edge, chosen by which half of the
                            // screen the finger is in. With contentWidth 1080, a release at x 700
                            // sets x = 0, the right edge; a release at 300 sets x = 1080, pushing
                            // the button toward the left. If contentWidth is 0, nearly every
                            // release docks right.
                            case MotionEvent.ACTION_UP:
                                if (event.getRawX() > contentWidth / 2) {
                                    floatingButtonParams.x = 0;
                                    windowManager.updateViewLayout(floatingButtonView, floatingButtonParams);

                                } else {
                                    floatingButtonParams.x = contentWidth;
                                    windowManager.updateViewLayout(floatingButtonView, floatingButtonParams);
                                }
                        }
                        // Returning false lets the view's own touch handling run, so a tap still
                        // reaches the click listener above.
                        return false;
                    }
                });
                // When isTurn is set, linear_turn has already added the new view before calling
                // this method, so it is not added again here.
                if (!isTurn) {
                    windowManager.addView(displayView, layoutParams);
                }
            }
        }
    }

    /**
     * Fetches one page of rows. The callback runs off the main thread, so the rows reach list and
     * the adapter only through handlerRows, where page 1 takes the place of what the list held.
     */
    private void loadMoreData(String memberId, Integer currentPage, Integer pageSize){
        // The query string is built by plain concatenation, and memberId goes in exactly as given.
        HttpUtils.doGet(Constants.REQUEST_URL +
                "/client/linesContentInfo/getContentListForAPP?memberId=" + memberId +
                "&currentPage=" + currentPage + "&pageSize=" + pageSize, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerToast = new Handler(Looper.getMainLooper());
                handlerToast.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    JSONArray dataArray = object.getJSONObject("result").getJSONArray("rows");
                    List<JSONObject> rows = new ArrayList<JSONObject>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        // A row whose id equals linesId gets background 1 and every other row gets
                        // 0. Every row also gets a fixed button label.
                        if (linesId.equals(dataArray.getJSONObject(i).getString("id"))) {
                            dataArray.getJSONObject(i).put("background", 1);
                        } else {
                            dataArray.getJSONObject(i).put("background", 0);
                        }
                        dataArray.getJSONObject(i).put("button", "切换");
                        rows.add(dataArray.getJSONObject(i));
                    }
                    Message msg=new Message();
                    msg.obj = rows;
                    // arg1 carries the page this request was made for. handlerRows therefore
                    // clears the list only for a page 1 response, whatever currentPage holds when
                    // the response arrives.
                    msg.arg1 = currentPage;
                    handlerRows.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The 1 s sleep runs in the background. The page is reset before the fetch, and page 1's rows
     * replace the list, so refresh starts from page 1.
     */
    @Override
    public void onDownPullRefresh() {
        // Example: after pages 1 to 3 are shown, pulling down fetches page 1 again, and its rows
        // replace all 30 rows.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // sleep 1s
                SystemClock.sleep(1000);
                currentPage = 1;
                pageSize = 10;
                loadMoreData(memberId, currentPage, pageSize);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // This runs on the main thread after the sleep and after the request has been
                // queued. The rows arrive later, through handlerRows.
                mListView.hideHeaderView();
            }
        }.execute();
    }

    @Override
    public void onLoadingMore() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The page is raised before the request, so when page 2 is showing the next call
                // asks for page 3. The footer is hidden as soon as the request is queued.
                currentPage = currentPage + 1;
                pageSize = 10;
                loadMoreData(memberId, currentPage, pageSize);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                mListView.hideFooterView();
            }
        }.execute();
    }

    /**
     * Drags the text overlay by its top and bottom bars. Each move adds the finger's change since
     * the last event to the window position.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    // layoutParams has TOP gravity, so y grows downward with the finger: moving 12
                    // px down raises y by 12.
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // The window root is two parents above each bar. Changing how the bars are
                    // nested in the layout breaks this cast or moves the wrong view.
                    windowManager.updateViewLayout(
                            (View) view.getParent().getParent(), layoutParams
                    );
                    break;
                default:
                    break;
            }
            // Consumes every event, so the bars never pass a touch on to other views.
            return true;
        }
    }

    /**
     * Converts dp to px with integer maths. 320 dp at 480 dpi gives 320 * 480 / 160 = 960. 48 dp
     * at 420 dpi gives 20160 / 160 = 126, with the remainder dropped. windowManager must already
     * be set.
     */
    private int getPixelsFromDp(int dp){
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Looks up every settings view in settingView and sets its listeners. Calling it again
     * replaces the listeners rather than stacking them, since each set call keeps only one.
     */
    private void openSetting(){
        // Every call binds these fields again from settingView. It must run before complete or
        // linear_set read the seek bars and swatches, because both use the fields set here.
        complete =
                settingView.findViewById(R.id.complete);
        font_size =
                settingView.findViewById(R.id.font_size);
        font_size_num =
                settingView.findViewById(R.id.font_size_num);
        background_transparency =
                settingView.findViewById(R.id.background_transparency);
        background_transparency_num =
                settingView.findViewById(R.id.background_transparency_num);
        choose_text_color =
                settingView.findViewById(R.id.choose_text_color);
        choose_color_list =
                settingView.findViewById(R.id.choose_color_list);
        choose_color_list2 =
                settingView.findViewById(R.id.choose_color_list2);
        text_color_white =
                settingView.findViewById(R.id.text_color_white);
        text_color_black =
                settingView.findViewById(R.id.text_color_black);
        text_color_blue1 =
                settingView.findViewById(R.id.text_color_blue1);
        text_color_blue2 =
                settingView.findViewById(R.id.text_color_blue2);
        text_color_green =
                settingView.findViewById(R.id.text_color_green);
        text_color_purple =
                settingView.findViewById(R.id.text_color_purple);
        text_color_red1 =
                settingView.findViewById(R.id.text_color_red1);
        text_color_red2 =
                settingView.findViewById(R.id.text_color_red2);
        text_color_red3 =
                settingView.findViewById(R.id.text_color_red3);
        text_color_yellow =
                settingView.findViewById(R.id.text_color_yellow);
        background_choose_list =
                settingView.findViewById(R.id.background_choose_list);
        choose_background_color_list =
                settingView.findViewById(R.id.choose_background_color_list);
        choose_background_color_list2 =
                settingView.findViewById(R.id.choose_background_color_list2);
        background_color =
                settingView.findViewById(R.id.background_color);
        background_color_blue =
                settingView.findViewById(R.id.background_color_blue);
        background_color_blue2 =
                settingView.findViewById(R.id.background_color_blue2);
        background_color_gray =
                settingView.findViewById(R.id.background_color_gray);
        background_color_blue3 =
                settingView.findViewById(R.id.background_color_blue3);
        background_color_purple =
                settingView.findViewById(R.id.background_color_purple);
        background_color_purple2 =
                settingView.findViewById(R.id.background_color_purple2);
        background_color_black =
                settingView.findViewById(R.id.background_color_black);
        background_color_green =
                settingView.findViewById(R.id.background_color_green);
        background_color_pink =
                settingView.findViewById(R.id.background_color_pink);
        roll_speed =
                settingView.findViewById(R.id.roll_speed);
        mark_seek =
                settingView.findViewById(R.id.mark_seek);
        mark_num =
                settingView.findViewById(R.id.mark_num);
        // The swatch shows or hides both colour rows together, using the first row's visibility as
        // the current state.
        choose_text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose_color_list.getVisibility() == View.VISIBLE) {
                    choose_color_list.setVisibility(View.GONE);
                    choose_color_list2.setVisibility(View.GONE);
                } else {
                    choose_color_list.setVisibility(View.VISIBLE);
                    choose_color_list2.setVisibility(View.VISIBLE);
                }
            }
        });
        background_choose_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choose_background_color_list.getVisibility() == View.VISIBLE) {
                    choose_background_color_list.setVisibility(View.GONE);
                    choose_background_color_list2.setVisibility(View.GONE);
                } else {
                    choose_background_color_list.setVisibility(View.VISIBLE);
                    choose_background_color_list2.setVisibility(View.VISIBLE);
                }
            }
        });
        text_color_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
                // Tag rule used by "complete" and handlerMemberInfo: textView carries a colour
                // resource id and choose_text_color carries a drawable id. Each of the text colour
                // handlers below sets both.
                textView.setTag(R.color.text_color_white);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.background_color));
                choose_text_color.setTag(R.drawable.background_color);
            }
        });
        text_color_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                textView.setTag(R.color.text_color_black);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_black));
                choose_text_color.setTag(R.drawable.disc_black);
            }
        });
        text_color_blue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_blue1));
                textView.setTag(R.color.text_color_blue1);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_blue1));
                choose_text_color.setTag(R.drawable.disc_blue1);
            }
        });
        text_color_blue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_blue2));
                textView.setTag(R.color.text_color_blue2);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_blue2));
                choose_text_color.setTag(R.drawable.disc_blue2);
            }
        });
        text_color_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
                textView.setTag(R.color.text_color_green);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_green));
                choose_text_color.setTag(R.drawable.disc_green);
            }
        });
        text_color_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_purple));
                textView.setTag(R.color.text_color_purple);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_purple));
                choose_text_color.setTag(R.drawable.disc_purple);
            }
        });
        text_color_red1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_red1));
                textView.setTag(R.color.text_color_red1);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_red1));
                choose_text_color.setTag(R.drawable.disc_red1);
            }
        });
        text_color_red2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_red2));
                textView.setTag(R.color.text_color_red2);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_red2));
                choose_text_color.setTag(R.drawable.disc_red2);
            }
        });
        text_color_red3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_red3));
                textView.setTag(R.color.text_color_red3);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_red3));
                choose_text_color.setTag(R.drawable.disc_red3);
            }
        });
        text_color_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(mContext.getResources().getColor(R.color.text_color_yellow));
                textView.setTag(R.color.text_color_yellow);
                choose_text_color.setBackground(mContext.getResources().getDrawable(R.drawable.disc_yellow));
                choose_text_color.setTag(R.drawable.disc_yellow);
            }
        });
        background_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_white));
                // Tag rule: scrollView carries the drawable id of its background, and
                // background_choose_list carries the swatch drawable id. handlerMemberInfo loads
                // backgroundColorText as a drawable, so this must stay a drawable id.
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background));
                scrollView.setTag(R.drawable.scroller_background);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color));
                background_choose_list.setTag(R.drawable.background_color);
            }
        });
        background_color_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_blue));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_blue));
                scrollView.setTag(R.drawable.scroller_background_blue);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_blue));
                background_choose_list.setTag(R.drawable.background_color_blue);
            }
        });
        background_color_blue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_blue2));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_blue2));
                scrollView.setTag(R.drawable.scroller_background_blue2);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_blue2));
                background_choose_list.setTag(R.drawable.background_color_blue2);
            }
        });
        background_color_gray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_gray));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_gray));
                scrollView.setTag(R.drawable.scroller_background_gray);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_gray));
                background_choose_list.setTag(R.drawable.background_color_gray);
            }
        });
        background_color_blue3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_blue3));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_blue3));
                scrollView.setTag(R.drawable.scroller_background_blue3);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_blue3));
                background_choose_list.setTag(R.drawable.background_color_blue3);
            }
        });
        background_color_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_purple));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_purple));
                scrollView.setTag(R.drawable.scroller_background_purple);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_purple));
                background_choose_list.setTag(R.drawable.background_color_purple);
            }
        });
        background_color_purple2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_purple2));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_purple2));
                scrollView.setTag(R.drawable.scroller_background_purple2);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_purple2));
                background_choose_list.setTag(R.drawable.background_color_purple2);
            }
        });
        background_color_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_black));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_black));
                scrollView.setTag(R.drawable.scroller_background_black);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_black));
                background_choose_list.setTag(R.drawable.background_color_black);
            }
        });
        background_color_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_green));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_green));
                scrollView.setTag(R.drawable.scroller_background_green);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_green));
                background_choose_list.setTag(R.drawable.background_color_green);
            }
        });
        background_color_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_choose_list.setTextColor(mContext.getResources().getColor(R.color.background_color_pink));
                scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_pink));
                scrollView.setTag(R.drawable.scroller_background_pink);
                background_choose_list.setBackground(mContext.getDrawable(R.drawable.background_color_pink));
                background_choose_list.setTag(R.drawable.background_color_pink);
            }
        });
        font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // TextView.setTextSize(float) uses sp, so progress 18 gives 18 sp and progress 0
                // gives size 0. Only handlerMemberInfo maps a stored 0 to 14.
                textView.setTextSize(i);
                font_size_num.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mark_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mark_num.setText(i + "%");
                // At exactly 100 the mask uses the four-corner drawable; any lower value uses the
                // plain one.
                if (i == 100) {
                    mask_background.setBackground(mContext.getResources().getDrawable(R.drawable.mask_background_four_corner));
                } else {
                    mask_background.setBackground(mContext.getResources().getDrawable(R.drawable.mask_background));
                }
                RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) mask_background.getLayoutParams();
                // The mask height is that percentage of the scroll view's current height, so 40 on
                // an 800 px view gives 320 px. Before the view is laid out, getHeight is 0 and the
                // mask has no height.
                maskParams.height = (int) (0.01 * i * scrollView.getHeight());
                mask_background.setLayoutParams(maskParams);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        background_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is a transparency percentage. 25 gives alpha 0.75, and 100 makes the
                // text area fully transparent.
                scrollView.setAlpha(1.0F - (float) (i * 0.01));
                background_transparency_num.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        roll_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                roll_speed_num.setText(i + "");
                // Progress 0 stops scrolling and drops any pending message 10. isPlay and
                // rollSpeed are left as they are.
                if (i == 0) {
                    scrollView.autoToScroll = false;
                    scrollView.setScrollRate(0);
                    scrollView.mHandler.removeMessages(10);
                } else {
                    // Any other value becomes a rate by inversion: slider 30 gives 70 and slider
                    // 99 gives 1.
                    scrollView.setScrollRate(100 - i);
                    rollSpeed = 100 - i;
                    // If playback was on but scrolling had stopped, for example after the slider
                    // passed through 0, moving the slider up restarts scrolling at once with no
                    // delay.
                    if (!scrollView.autoToScroll && isPlay) {
                        scrollView.autoToScroll = true;
                        scrollView.mHandler.sendEmptyMessageDelayed(10,0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        linear_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_settings.setVisibility(View.GONE);
                linear_text_list.setVisibility(View.VISIBLE);
                linear_line.setBackgroundResource(R.drawable.button_choose_blue);
                linear_setting.setBackgroundResource(0);
                text_line.setTextColor(mContext.getResources().getColor(R.color.settingChooseColor));
                text_setting.setTextColor(mContext.getResources().getColor(R.color.settingUnChooseColor));
            }
        });
        linear_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_settings.setVisibility(View.VISIBLE);
                linear_text_list.setVisibility(View.GONE);
                linear_setting.setBackgroundResource(R.drawable.button_choose_blue);
                linear_line.setBackgroundResource(0);
                text_line.setTextColor(mContext.getResources().getColor(R.color.settingUnChooseColor));
                text_setting.setTextColor(mContext.getResources().getColor(R.color.settingChooseColor));
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is removed before anything is saved, so it closes even when saving is
                // skipped or the request fails.
                windowManager.removeViewImmediate(settingView);
                int fontSize = font_size.getProgress();
                int speed = roll_speed.getProgress();
                int transparency = background_transparency.getProgress();
                int readAreaHeight = mark_seek.getProgress();
                // Without member info there is no id to save under.
                if (memberInfo == null) {
                    return;
                }
                try {
                    // Numbers are stored as strings in both objects. Reading them back with getInt
                    // still works because org.json converts numeric strings.
                    memberInfo.put("colorSize",String.valueOf(fontSize));
                    memberInfo.put("scrollSpeed",String.valueOf(speed));
                    memberInfo.put("transparency", String.valueOf(transparency));
                    memberInfo.put("readAreaHeight", String.valueOf(readAreaHeight));
                    // The local copy is updated too, so reopening settings shows these values
                    // without another fetch. Unset tags become JSON null, read as "null" as when
                    // it comes back from the server.
                    memberInfo.put("backgroundColor",background_choose_list.getTag() != null ? background_choose_list.getTag().toString() : JSONObject.NULL);
                    memberInfo.put("fontColor",choose_text_color.getTag() != null ? choose_text_color.getTag().toString() : JSONObject.NULL);
                    // fontColorText and backgroundColorText take the view tags as they are, a
                    // colour id and a drawable id. If a tag is null, org.json's put removes the
                    // key.
                    memberInfo.put("fontColorText",textView.getTag());
                    memberInfo.put("backgroundColorText",scrollView.getTag());
                    JSONObject params = new JSONObject();
                    params.put("colorSize",String.valueOf(fontSize));
                    params.put("scrollSpeed",String.valueOf(speed));
                    params.put("transparency", String.valueOf(transparency));
                    params.put("readAreaHeight", String.valueOf(readAreaHeight));
                    // Here a null tag is put as Java null, which removes the key from params, so
                    // the server receives no fontColor or backgroundColor field. memberInfo holds
                    // JSON null for the same case.
                    params.put("fontColor",choose_text_color.getTag() != null ? choose_text_color.getTag().toString() : null);
                    params.put("backgroundColor",background_choose_list.getTag() != null ? background_choose_list.getTag().toString() : null);
                    params.put("id", memberInfo.getString("id"));
                    params.put("fontColorText",textView.getTag());
                    params.put("backgroundColorText",scrollView.getTag());
                    // The try count is sent here under try_count, while the close handler sends it
                    // as tryCount.
                    params.put("try_count",tryCount);
                    HttpUtils.doPost(Constants.REQUEST_URL + "/memberInfo/updateSettingInfo", params.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handlerToast = new Handler(Looper.getMainLooper());
                            handlerToast.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is not read; closing the response releases its connection.
                            response.close();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads a saved line's HTML from result.contentHtml and hands it to handlerLine. A body
     * without that shape is dropped with only a stack trace.
     */
    private void getLineDetail(String id){
        HttpUtils.doGet(Constants.REQUEST_URL + "/client/linesContentInfo/getContentDetail/" + id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted to the main Looper, so it shows whatever thread the callback
                // runs on. The other fetches handle failure the same way, and on failure the text
                // simply stays as it was.
                handlerToast = new Handler(Looper.getMainLooper());
                handlerToast.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    object = object.getJSONObject("result");
                    speechContent = object.getString("contentHtml");
                    Message msg=new Message();
                    msg.obj=speechContent;
                    handlerLine.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads tutorial text from result.courseIntroduce and hands it to handlerTutorial. It is used
     * for any speechType other than "template" and "lines". A body without that shape only prints
     * a stack trace.
     */
    private void getTutorialDetail(String id){
        HttpUtils.doGet(Constants.REQUEST_URL + "/tutorial/tutorialInfo/getDetail/" + id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerToast = new Handler(Looper.getMainLooper());
                handlerToast.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    object = object.getJSONObject("result");
                    speechContent = object.getString("courseIntroduce");
                    Message msg=new Message();
                    msg.obj=speechContent;
                    handlerTutorial.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Template text comes from result.content and goes to handlerTemplate.
     */
    private void getTemplate(String id){
        HttpUtils.doGet(Constants.REQUEST_URL + "/template/template-info/getDetail/" + id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerToast = new Handler(Looper.getMainLooper());
                handlerToast.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    object = object.getJSONObject("result");
                    speechContent = object.getString("content");
                    Message msg=new Message();
                    msg.obj=speechContent;
                    handlerTemplate.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads settings and membership. rollSpeed is set before the membership check, so a missing
     * scrollSpeed throws and skips everything else, including handlerMemberInfo.
     */
    private void getMemberInfo(String id){
        HttpUtils.doGet(Constants.REQUEST_URL + "/memberInfo/getMemberInfoForAPP/" + id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerToast = new Handler(Looper.getMainLooper());
                handlerToast.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"获取信息失败，请联系管理员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    object = object.getJSONObject("result");
                    // memberInfo is assigned before any field is read, so it is set even if a
                    // later read throws. linear_set and complete then use it while
                    // handlerMemberInfo never runs.
                    memberInfo = object;
                    // Only the date part is parsed, giving midnight at the start of that day in
                    // the default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    rollSpeed = 100 - memberInfo.getInt("scrollSpeed");
                    // isMember changes only when validDate holds a value. When the key is absent,
                    // empty or "null", isMember keeps its previous value, which starts as false.
                    if (memberInfo.has("validDate") && !"".equals(memberInfo.getString("validDate")) && !"null".equals(memberInfo.getString("validDate")) && memberInfo.getString("validDate") != null) {
                        Date validDate = sdf.parse(memberInfo.getString("validDate"));
                        // Example: a validDate of today parses to a midnight that has already
                        // passed, so isMember becomes false. Tomorrow's date gives true until that
                        // midnight.
                        if (validDate.getTime() > new Date().getTime()) {
                            isMember = true;
                        } else {
                            isMember = false;
                        }
                    }
                    // The message is sent after isMember is set, so handlerMemberInfo passes the
                    // final value on to the adapter.
                    Message msg=new Message();
                    msg.obj = memberInfo;
                    handlerMemberInfo.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rotates a point about the origin by angle degrees, counter-clockwise on standard axes.
     * Example: (10, 0) at 90 degrees gives a cosine of about 0 and a sine of 1, so the result is
     * (0, 10).
     */
    private float[] coordinateTransformation(float[] xy,int angle) {
        float[] xy_after = new float[2];
        float x = xy[0];
        float y = xy[1];
        // 将角度转换为弧度
        double angleInRadian = angle * (Math.PI / 180);
        // 计算旋转后的坐标
        xy_after[0] = (int) (x * Math.cos(angleInRadian) - y * Math.sin(angleInRadian));
        // The (int) cast drops the fraction toward zero before the value is stored as a float. At
        // 45 degrees, (10, 0) therefore gives (7, 7) rather than about 7.07 each.
        xy_after[1] = (int) (x * Math.sin(angleInRadian) + y * Math.cos(angleInRadian));

        return xy_after;
    }

    /**
     * Built during construction with the no-argument constructor, so it runs on the Looper of the
     * constructing thread. It is the only place where list changes.
     */
    public Handler handlerRows = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                list.clear();
            }
            list.addAll((List<JSONObject>) msg.obj);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Html.fromHtml turns the fetched markup into styled text. The handlers for line, tutorial and
     * template text all do this, so every text source is treated as HTML.
     */
    public Handler handlerLine = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setText(Html.fromHtml(msg.obj.toString()));
        }
    };

    public Handler handlerTutorial = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setText(Html.fromHtml(msg.obj.toString()));
        }
    };

    public Handler handlerTemplate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setText(Html.fromHtml(msg.obj.toString()));
        }
    };

    // 根据会员设置信息初始化显示效果
    public Handler handlerMemberInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = (JSONObject) msg.obj;
                // A stored size of 0 falls back to 14 sp.
                textView.setTextSize(object.getInt("colorSize") == 0 ? 14.0F : object.getInt("colorSize"));
                // The colour and background fields are resource ids saved from view tags, with
                // "null" meaning unset. Unset falls back to white text on the black background. A
                // saved id goes back on its view's tag, which "complete" saves.
                if (!"null".equals(memberInfo.getString("fontColorText"))) {
                    textView.setTextColor(mContext.getResources().getColor(memberInfo.getInt("fontColorText")));
                    textView.setTag(memberInfo.getInt("fontColorText"));
                } else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
                }
                if (!"null".equals(memberInfo.getString("backgroundColorText"))) {
                    scrollView.setBackground(mContext.getResources().getDrawable(memberInfo.getInt("backgroundColorText")));
                    scrollView.setTag(memberInfo.getInt("backgroundColorText"));
                } else {
                    scrollView.setBackground(mContext.getResources().getDrawable(R.drawable.scroller_background_black));
                }
                // Subtraction binds before ==, so this tests whether 100 minus the speed is 0.
                // Speed 100 gives rate 20, and speed 30 gives 70.
                scrollView.setScrollRate(100 - object.getInt("scrollSpeed") == 0 ? 20 : 100 - object.getInt("scrollSpeed"));
                roll_speed_num.setText("" + object.getInt("scrollSpeed"));
                // A transparency of 0 is read as 40, giving alpha 0.6; a stored 25 gives 0.75.
                scrollView.setAlpha(1.0F - (float) ((object.getInt("transparency") == 0 ? 40 : object.getInt("transparency")) * 0.01));
                if (object.getInt("readAreaHeight") == 100) {
                    mask_background.setBackground(mContext.getResources().getDrawable(R.drawable.mask_background_four_corner));
                } else {
                    mask_background.setBackground(mContext.getResources().getDrawable(R.drawable.mask_background));
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mask_background.getLayoutParams();
                // Same percentage rule as the mask slider, using the scroll view's height at the
                // moment this message runs.
                params.height = (int) (object.getInt("readAreaHeight") * 0.01 * scrollView.getHeight());
                mask_background.setLayoutParams(params);
                // The adapter built in showFloatingWindow received the old isMember value; this
                // passes on the value getMemberInfo set.
                mAdapter.setIsMember(isMember);
                // tryCount is read after the display settings, so a missing display key throws
                // first and skips both tryCount and the trial time.
                tryCount = object.getInt("tryCount");
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                if (object.getString("tryTime") != null && !"".equals(object.getString("tryTime"))
                        && !"null".equals(object.getString("tryTime"))
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Parsed only on API O and up, with the pattern yyyy-MM-dd HH:mm:ss. Below O,
                    // tryTime stays null, so the trial never grants access.
                    tryTime = LocalDateTime.parse(object.getString("tryTime"), formatter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
