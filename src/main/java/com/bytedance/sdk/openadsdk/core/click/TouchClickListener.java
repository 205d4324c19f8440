/*
 * Records touch details as a View touch listener and reports clicks with the stored down and up
 * screen coordinates. onTouch fills instance fields from DOWN and UP events and keeps a
 * TouchRecord for the first event of each masked action. It returns false, so the view still
 * handles the touch and can call onClick. onClick forwards the last coordinates to the subclass's
 * onTouchClick only while the SDK is enabled. Movement tracking uses static fields, so all
 * instances share it.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.config.SdkStatus;

/**
 * 记录触摸信息的点击监听，点击时回调按下和抬起时的屏幕坐标
 */
public abstract class TouchClickListener implements View.OnClickListener, View.OnTouchListener {

    /**
     * Defaults to 8 pixels; the static initializer replaces it with the device's scaled touch slop
     * when a ViewConfiguration is available.
     */
    protected static int TOUCH_SLOP = 8;
    protected int downRawX;
    protected int downRawY;
    protected int upRawX;
    protected int upRawY;
    protected long downTime;
    protected long upTime;
    protected int toolType;
    protected int deviceId;
    protected int source;
    /**
     * These fields are static, so every listener shares them, and a DOWN on any view resets the
     * totals used by MOVE on every view.
     */
    private static float lastX;
    private static float lastY;
    private static float totalDeltaX;
    private static float totalDeltaY;
    private static long lastEventTime;
    protected android.util.SparseArray<TouchRecord> touchRecords = new android.util.SparseArray<>();

    static {
        if (ViewConfiguration.get(AppContext2.getContext()) != null) {
            TOUCH_SLOP = ViewConfiguration.get(AppContext2.getContext()).getScaledTouchSlop();
        }
        lastX = 0.0f;
        lastY = 0.0f;
        totalDeltaX = 0.0f;
        totalDeltaY = 0.0f;
        lastEventTime = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int fingerStatus;
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                downTime = System.currentTimeMillis();
                toolType = ev.getToolType(0);
                // fingerStatus codes: 0 is down, 1 or 2 is move, 3 is up, 4 is cancel, and -1 is
                // any other action.
                fingerStatus = 0;
                deviceId = ev.getDeviceId();
                source = ev.getSource();
                // This DOWN time is the reference for the 200 ms test in MOVE.
                lastEventTime = System.currentTimeMillis();
                lastX = ev.getX();
                lastY = ev.getY();
                totalDeltaX = 0.0f;
                totalDeltaY = 0.0f;
                break;
            case MotionEvent.ACTION_UP:
                upRawX = (int) ev.getRawX();
                upRawY = (int) ev.getRawY();
                upTime = System.currentTimeMillis();
                fingerStatus = 3;
                break;
            // Example with TOUCH_SLOP 8: a move 250 ms after DOWN with totalDeltaX 12 gives 1. The
            // same move at 150 ms, or at 250 ms with both totals at 5, gives 2.
            case MotionEvent.ACTION_MOVE:
                // 累加移动的差值，避免误判
                totalDeltaX += Math.abs(ev.getX() - lastX);
                totalDeltaY += Math.abs(ev.getY() - lastY);
                lastX = ev.getX();
                lastY = ev.getY();
                // 按下超过200ms且累计移动超过阈值时记为1，否则为2
                fingerStatus =  (System.currentTimeMillis() - lastEventTime > 200 &&  (totalDeltaX > TOUCH_SLOP || totalDeltaY > TOUCH_SLOP)) ? 1 : 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                fingerStatus = 4;
                break;
            default:
                fingerStatus = -1;
                break;
        }

        //每种动作只记录第一次
        TouchRecord testTouch = touchRecords.get(ev.getActionMasked());
        if (testTouch == null) {
            // The key is the MotionEvent masked action, while the stored action field holds the
            // fingerStatus code.
            touchRecords.put(ev.getActionMasked(),
                    new TouchRecord(fingerStatus, ev.getSize(), ev.getPressure(), System.currentTimeMillis()));
        }
        // Returning false leaves the event unconsumed, so the view's own click detection still
        // runs and onClick fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        // While the SDK is disabled, clicks are dropped without calling onTouchClick.
        if (!SdkStatus.isEnabled()) {
            return;
        }
        // The values come from the most recent DOWN and UP seen by onTouch; fields never set by a
        // touch stay 0.
        onTouchClick(v, downRawX, downRawY, upRawX, upRawY);
    }

    protected abstract void onTouchClick(View v, int downRawX, int downRawY, int upRawX, int upRawY);


    /**
     * Snapshot of one touch event. Despite its name, action holds the fingerStatus code, not the
     * MotionEvent action.
     */
    public static class TouchRecord {
        public int action = -1;
        public double size;
        public double pressure;
        public long time;

        public TouchRecord(int action, double size, double pressure, long time) {
            // 状态 大小 压力 产生时间
            this.action = action;
            this.size = size;
            this.pressure = pressure;
            this.time = time;
        }

    }
}
