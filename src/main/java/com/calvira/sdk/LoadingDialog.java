/*
 * Shows a centered loading dialog with an animated image and a hint text, whose layout and views
 * are found by resource name. onCreate runs when the dialog is first shown; it inflates the layout
 * and binds the views. show() then sizes the window and registers the back-key listener. A message
 * set before the views exist is kept in a field and applied when they are bound.
 */
package com.calvira.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于显示数据加载过程的Loading对话框
 */
public class LoadingDialog extends AlertDialog implements DialogInterface.OnKeyListener {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 加载动画
	 */
	private ImageView loadingImage;
	/**
	 * 提示文本
	 */
	private TextView hintText;
	/**
	 * 根布局
	 */
	private View rootView;
	/**
	 * 按返回键是否可以取消
	 */
	private boolean cancelable;
	/**
	 * 提示文字，视图绑定前设置的在绑定时显示
	 */
	private CharSequence message;

	/**
	 * Window size in dp, 260 by 80, which show() converts to pixels through DensityUtil.dpToPx.
	 */
	private final int width;
	private final int height;

	/**
	 * Constructor.
	 */
	public LoadingDialog(Context context, boolean cancelable) {
		super(context);
		this.width = 260;
		this.height = 80;
		this.context = context;
		this.cancelable = cancelable;
	}

	/**
	 * 视图绑定
	 */
	private void bindViews() {
		// The inflated layout must contain views named loading_tv_hint and loading_img. The
		// image's background must be an AnimationDrawable, or the casts here fail.
		hintText = (TextView) ResourceFinder.of(context).findView(rootView, "loading_tv_hint");
		loadingImage = (ImageView) ResourceFinder.of(context).findView(rootView, "loading_img");
		hintText.setText(message);
		// 动画开始
		((AnimationDrawable) loadingImage.getBackground()).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//布局获取
		rootView = ResourceFinder.of(context).inflate("dialog_loading");
		setContentView(rootView);
		//视图绑定
		bindViews();
		// Cancelling stays enabled at the dialog level. Blocking the back key for a non-cancelable
		// dialog is left to onKey, and touches outside never dismiss the dialog.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
			// 不可取消时拦截返回键
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the back key, so the dialog stays open. When the dialog
				// is cancelable, control falls through to default, and false lets normal back
				// handling cancel it.
				if (!cancelable) {
					return true;
				}
			default:
				return false;
		}
	}

	/**
	 * 设置加载提示文字
	 */
	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		// Before onCreate, hintText is null, so the text is only stored here and bindViews applies
		// it later.
		if (hintText != null) {
			hintText.setText(message);
		}
	}

	/**
	 * 显示Loading框并设定其参数
	 */
	@Override
	public void show() {
		// super.show() runs first so the window exists and its content is set before its layout
		// params are changed. Size and gravity are re-applied, and the key listener re-registered,
		// on every show.
		super.show();
		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 宽
			lp.width = DensityUtil.dpToPx(context, width);
			// 高
			lp.height = DensityUtil.dpToPx(context, height);
			// 对齐方式
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
		}
		setOnKeyListener(this);
	}
}
