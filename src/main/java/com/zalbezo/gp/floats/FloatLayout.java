/*
 * Shows a draggable button in its own window and snaps it to the nearer side of the screen after a
 * drag. The constructor inflates the button, places the window at the position saved in FloatPrefs
 * and starts the docking timer. Touches move the window with the finger. On release, a drag
 * becomes a stepped slide that uiHandler drives with message 2 every 16 ms; afterwards the timer
 * restarts and message 1 plays the half-hide animation. A touch without a drag goes to the click
 * listener, and the next touch after docking plays the matching restore animation.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮按钮
 *
 */
public class FloatLayout extends FrameLayout {
	private Context context;
	private View rootView;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	/**
	 * downX and downY hold where the finger grabbed the view at ACTION_DOWN; they are subtracted
	 * from raw screen coordinates so the grab point stays under the finger.
	 */
	private float downX, downY, rawX, rawY, animStartX, animDistance;// Y是触摸点位置，X位移动多少px
	/**
	 * speed is the number of slide steps for half the screen width; animSteps is recomputed from
	 * it on every slide frame, and animStep counts the frames already done.
	 */
	private int animStep, speed, animSteps, screenWidth;
	private boolean docked, dragging = false, onRight = false, touching = false, timerDisabled;// 是否吸附、是否拖动、是否吸在最右边、是否触摸
	/**
	 * clickEnabled is false from the start of a snap slide until the frame after its last step, so
	 * taps during a slide are dropped.
	 */
	private boolean animateMove, clickEnabled = true;
	private Animation leftHideAnim, reLeftHideAnim, rightHideAnim, reRightHideAnim;// 左滑、左恢复、右滑、右恢复
	private LinearLayout mainButton; // 主按钮
	private View contentView;
	private Timer delayTimer;// 悬浮点吸边延时
	private TimerTask delayTask;
	private FloatClickListener clickListener;
	private FloatPrefs positionStore = null;
	private boolean newMark;// 是否有新消息
	private boolean edgeAnimating = false;

	public FloatLayout(Context context, WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
		super(context);
		this.context = context;
		rootView = this;
		this.windowManager = windowManager;
		contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_window"), this);
		mainButton = (LinearLayout) contentView.findViewById(MResource.getIdByName(context, "id", "ll_float_main_btn"));
		this.layoutParams = layoutParams;
		dragging = false;
		// The step budget is 20 in landscape and 12 in portrait; message 2 in uiHandler scales it
		// by the slide distance.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 横
			speed = 20;
		else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖
			speed = 12;
		getStatusBarHeight(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		positionStore = new FloatPrefs(context);
		layoutParams.type = 99;
		layoutParams.format = PixelFormat.RGBA_8888;// 背景透明
		// OR-ing keeps any flags the caller set; not-focusable and not-touch-modal let key input
		// and touches outside the button reach the windows underneath.
		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Top-left gravity makes x and y absolute offsets from the screen corner, which is what
		// raw touch coordinates minus the grab offset give.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// x and y come back as saved on the last drag release: 0 for a left snap, or the
		// off-screen target for a right snap.
		layoutParams.x = (int) positionStore.getX();
		layoutParams.y = (int) positionStore.getY();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		leftHideAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_left"));
		reLeftHideAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_left"));
		rightHideAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_right"));
		reRightHideAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_right"));
		// Restoring the side lets the first docking animation hide toward the edge that was saved.
		onRight = positionStore.isRight();
		startDelayTimer();
	}

	// 显示有新消息小红点
	public void showNewPoint() {
		// The flag is persisted under "isnew" and also kept in newMark, which taps and drags
		// check.
		PrefUtil.put(context, "isnew",true);
		newMark = true;
		// Only a docked button gets the side-specific point drawable; before the first dock it
		// keeps the plain background.
		if (docked) {
			if (onRight)
				mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn_right_point"));
			else
				mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn_left_point"));
		} else
			mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn"));
	}

	// 选中小红点
	public void setPointBackground() {
		if (onRight)
			mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn_right_point"));
		else
			mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn_left_point"));
	}

	public void setNormalBackground() {
		mainButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "float_mainbtn"));
	}

	// 取消新消息标识
	public void clearNewMark() {
		newMark = false;
		PrefUtil.put(context, "isnew",false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touching stays true until ACTION_UP, so a docking task that fires mid-gesture posts
		// nothing.
		touching = true;
		// These are reset on every event; only an ACTION_UP that ends a drag sets them for a snap
		// slide.
		animateMove = false;
		animStartX = 0;
		rawX = event.getRawX();
		rawY = event.getRawY();
		// Any touch on a docked button first plays the restore animation of its side. Clearing the
		// flag makes this happen once per dock.
		if (edgeAnimating) {
			edgeAnimating = false;
			mainButton.startAnimation(onRight ? reRightHideAnim : reLeftHideAnim);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downX = event.getX();
			downY = event.getY();
			// Stopping the timer at touch-down keeps a held button from docking.
			cancelDelayTimer();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// The width is halved in integer arithmetic before widening, e.g. 1081 px gives 540; a
			// release at or left of that point snaps left.
			float wHalf = screenWidth / 2;
			if (dragging) {
				animateMove = true;
				float oldDownX = downX;
				dragging = false;
				if (rawX <= wHalf) {
					// Left snap: the slide starts at the window's current left edge, e.g. raw 300
					// minus grab offset 20 = 280, and ends at x 0.
					animStartX = rawX - oldDownX;
					rawX = 0;
					onRight = false;
				} else {
					// Right snap: the slide starts at the raw touch x and ends past the screen by
					// the grab offset plus the view width, e.g. 1080 + 20 + 100 = 1200.
					animStartX = rawX;
					rawX = screenWidth + oldDownX + rootView.getWidth();
					onRight = true;
				}
				// The saved x is the slide's target, so a restored button starts at the edge it
				// snapped to; the saved y equals the window y set in moveWindow.
				positionStore.setX(rawX);
				positionStore.setY(rawY - downY);
				positionStore.setRight(onRight);
				moveWindow();
			} else {
				// Reaching here means no move exceeded 5 px since ACTION_DOWN; the listener fires
				// only when no snap slide is running.
				if (newMark)
					setPointBackground();
				if(clickListener != null && clickEnabled)
					clickListener.onClick(this);
			}
			downY = 0;
			downX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement is measured in view coordinates against the grab point. Because the window
			// follows the finger, later moves are applied only once the finger gets more than 5 px
			// away from the grab point again.
			int moveDownX = Math.abs((int) (event.getX() - downX));
			int moveDownY = Math.abs((int) (event.getY() - downY));
			if (moveDownX > 5 || moveDownY > 5) {
				dragging = true;
				if (newMark)
					setPointBackground();
				moveWindow();
			}
			break;
		}
		return true;
	}

	public void setNoDuplicateClickListener(FloatClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// 移动主按钮
	private void moveWindow() {
		// Snap mode sets only y here; x is left to the frames that start through message 2 after
		// 16 ms.
		if (animateMove) {
			clickEnabled = false;
			// A negative distance means a slide to the right.
			animDistance = animStartX - rawX;
			animStep = 0;
			layoutParams.y = (int) (rawY - downY);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(2);
				}
			}, 16);
		} else {
			// Drag mode: the window tracks the finger minus the grab offset and is updated at
			// once.
			layoutParams.x = (int) (rawX - downX);
			layoutParams.y = (int) (rawY - downY);
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	// 延时吸边
	public void startDelayTimer() {
		timerDisabled = false;
		// The task runs on the Timer's own thread, so it only posts message 1; touching and
		// timerDisabled are checked again when it fires, because a touch or cancel may land after
		// scheduling.
		delayTimer = new Timer();
		delayTask = new TimerTask() {
			public void run() {
				if (!touching && !timerDisabled)
					uiHandler.sendEmptyMessage(1);
			}
		};
		delayTimer.schedule(delayTask, 20);
	}

	// 取消延时吸边-触摸时及点击时
	public void cancelDelayTimer() {
		// Setting timerDisabled first makes a task that is already running skip its post.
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

	// 更新界面
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 吸边触发
				// docked is set only here and is never cleared in this class, so from then on
				// showNewPoint uses the side drawables.
				docked = true;
				if (onRight) {
					edgeAnimating = true;
					mainButton.startAnimation(rightHideAnim);
				} else {
					edgeAnimating = true;
					mainButton.startAnimation(leftHideAnim);
				}
				break;
			case 2:// 移动
				// The frame after the last step re-enables clicks: with 12 steps, animStep reaches
				// 13 here; the check uses the count from the previous frame.
				if (animStep == animSteps + 1)
					clickEnabled = true;
				// Steps scale with distance: speed 12, width 1080 and distance 540 give
				// 12*2*540/1080 = 12 steps, so 13 frames 16 ms apart move x from animStartX to the
				// target.
				animSteps = (int) (speed * 2 * Math.abs(animDistance) / screenWidth);
				if (animStep <= animSteps) {
					// Each step moves x by distance/animSteps, so at animStep == animSteps x
					// equals the target.
					layoutParams.x = (int) (animStartX - animStep * animDistance / animSteps);
					windowManager.updateViewLayout(rootView, layoutParams);
					animStep++;
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							uiHandler.sendEmptyMessage(2);
						}
					}, 16);
				} else
					startDelayTimer();
				break;
			case 3:
				showNewPoint();
				break;
			}
		};
	};

	// 状态栏高度
	public static int getStatusBarHeight(Context context) {
		// -1 is returned if the class, field or resource lookup throws.
		int statusBarHeight = -1;
		try {
			// Reads the platform's internal status_bar_height dimension id by reflection and
			// converts it to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
