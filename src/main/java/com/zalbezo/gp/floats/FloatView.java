/*
 * Shows a draggable floating icon in its own window, using the same grab-offset, 5 px drag
 * threshold and nearer-side snap as the layout-based button. Touch-down cancels both the docking
 * timer and the hide timer. Moves beyond the threshold drag the window and switch the icon to the
 * point or normal image. Release either starts a snap slide through uiHandler message 2, saves the
 * position and schedules a one-second timer that posts message 0, or reports a tap to the
 * listener.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalbezo.gp.utils.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {
	private Context context;
	private View parentView;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private float downX, downY;// 手指单击点距离点击点左边、上边的距离；Y是触摸点位置
	private float rawX, rawY, startX;// X是触摸点距离重力方向左边距离，移动时参考
	private int screenWidth;
	/**
	 * clickEnabled is cleared when a snap slide starts, and it gates the tap callback.
	 */
	private boolean dragging, onRight, touching, animateMove, timerDisabled, clickEnabled = true;
	private Timer delayTimer, hideTimer;
	private TimerTask delayTask, hideTask;
	private FloatPrefs positionStore;
	private boolean newMark;
	private FloatClickListener clickListener;
	/**
	 * normalIconRes is the image shown on drag or tap when no new message is pending.
	 */
	private int normalIconRes;

	/**
	 * Chooses the point image for the side the icon last snapped to.
	 */
	public void showPointIcon() {
		if (onRight)
			setImageResource(MResource.getIdByName(context, "drawable", "float_mainbtn_right_point"));
		else
			setImageResource(MResource.getIdByName(context, "drawable", "float_mainbtn_left_point"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = true;
		animateMove = false;
		startX = 0;
		rawX = event.getRawX();
		rawY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downX = event.getX();
			downY = event.getY();
			cancelDelayTimer();
			// Both timers are stopped so the icon neither docks nor hides while it is held.
			cancelHideTimer();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveDownX = Math.abs((int) (event.getX() - downX));
			int moveDownY = Math.abs((int) (event.getY() - downY));
			if (moveDownX > 5 || moveDownY > 5) {
				dragging = true;
				if (newMark)
					showPointIcon();
				else
					setImageResource(normalIconRes);
				moveWindow();
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			float wHalf = screenWidth / 2;
			if (dragging) {
				animateMove = true;
				float oldDownX = downX;
				dragging = false;
				if (rawX <= wHalf) {
					startX = rawX - oldDownX;
					rawX = 0;
					onRight = false;
				} else {
					startX = rawX;
					// The right-side target lies past the screen width by the grab offset plus the
					// view's width.
					rawX = screenWidth + oldDownX + parentView.getWidth();
					onRight = true;
				}
				// moveWindow only posts the first slide frame, so the target is saved before any
				// frame runs.
				moveWindow();
				positionStore.setX(rawX);
				positionStore.setY(rawY - downY);
				positionStore.setRight(onRight);
				// The one-second delay counts from release, regardless of how long the slide
				// takes.
				startDelayTimer();
			} else {
				if (newMark)
					showPointIcon();
				else
					setImageResource(normalIconRes);
				// A tap is reported only when no snap slide has disabled clicks.
				if(clickListener != null && clickEnabled)
					clickListener.onClick(this);
			}
			downY = 0;
			downX = 0;
			break;
		}
		return true;
	}

	public void setNoDuplicateClickListener(FloatClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private void moveWindow() {
		if (animateMove) {
			clickEnabled = false;
			layoutParams.y = (int) (rawY - downY);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(2);
				}
			}, 16);
		} else {
			layoutParams.x = (int) (rawX - downX);
			layoutParams.y = (int) (rawY - downY);
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	// 延时隐藏
	public void startDelayTimer() {
		timerDisabled = false;
		delayTimer = new Timer();
		delayTask = new TimerTask() {
			public void run() {
				// touching and timerDisabled are checked again when the task fires on the Timer
				// thread.
				if (!touching && !timerDisabled)
					uiHandler.sendEmptyMessage(0);
			}
		};
		delayTimer.schedule(delayTask, 1000);
	}

	public void cancelDelayTimer() {
		timerDisabled = true;
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
		if (delayTask != null) {
			delayTask.cancel();
			delayTask = null;
		}
	}

	/**
	 * Does nothing when no hide timer was started.
	 */
	public void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
	}

	private Handler uiHandler;

	protected FloatView() {
		super(null);
	}

}
