/*
 * Base class for SDK dialogs shown as activities. onCreate inflates a shared alert layout with a
 * title, a content area, OK and cancel buttons and a close control. It takes the body from the
 * subclass's createContentView and sets the window width from the screen size and the SDK
 * orientation. Subclasses set the title, texts and listeners after super.onCreate. onClick runs
 * the stored listener first and then finishes unless auto-dismiss was turned off. If the SDK is
 * not initialised, the activity finishes at once and all view fields stay null, so subclasses must
 * check isFinishing before calling the setters.
 */
package com.lorvetor.sdk.dialog;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.base.BaseWorkerActivity;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ContextHolder;

public abstract class AbsDialogActivity extends BaseWorkerActivity
		implements
			OnClickListener {

	private Button cancelButton;
	private ImageView closeButton;
	private Button okButton;
	private TextView titleView;
	private OnClickListener okListener;
	private OnClickListener cancelListener;
	/**
	 * Both flags start true and change only through setOkAction or setCancelAction.
	 */
	private boolean autoDismissOk = true;
	private boolean autoDismissCancel = true;
	private View buttonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and before any layout is built.
		if(SdkState.isSdkInited()){
			if(SdkState.getOrientation()==LinearLayout.VERTICAL){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			// The no-title feature requested next must come before the setContentView call further
			// down, because Android throws if a window feature is requested once content has been
			// set.
			super.onCreate(savedInstanceState);
			// 隐藏标题窗口
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// The API 11 guard is needed because setFinishOnTouchOutside does not exist below
			// Honeycomb. With false, a tap outside the dialog does not close it.
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				setFinishOnTouchOutside(false);
			}
			LinearLayout rootLayout = (LinearLayout) getLayoutInflater().inflate(ContextHolder.layout.alertDialog, null);
			
			// find views
			titleView = rootLayout.findViewById(ContextHolder.id.dialogTitle);
			okButton = rootLayout.findViewById(ContextHolder.id.dialogOk);
			cancelButton = rootLayout.findViewById(ContextHolder.id.dialogCancel);
			buttonLayout = rootLayout.findViewById(ContextHolder.id.dialogButtonLayout);
			closeButton = rootLayout.findViewById(ContextHolder.id.dialogClose);
			// set listeners
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			LinearLayout contentLayout = rootLayout.findViewById(ContextHolder.id.dialogContent);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// This runs inside the subclass's super.onCreate call. Fields that createContentView
			// assigns are ready when the subclass's onCreate body continues, but fields set later
			// in that body are not yet set here.
			contentLayout.addView(createContentView(), llp);
			setContentView(rootLayout);

			Window window = this.getWindow();

			window.setGravity(Gravity.CENTER_VERTICAL);

			// ... get the layout params
			WindowManager.LayoutParams lp = window.getAttributes();

			// set window width and height
	        int[] wh = AppUtils.getScreenSize(this);
	        int width;
	        int orientation = SdkState.getOrientation();
	        if(orientation==LinearLayout.VERTICAL){
	        	// Portrait uses 80% of the shorter screen side, so a 1080x1920 screen gives 864
	        	// px. Landscape uses half of the longer side, so the same screen gives 960 px. The
	        	// height is left as the window's default.
	        	width = (int) (Math.min(wh[0], wh[1])*0.8);
	        }else{
	        	int maxWidth = Math.max(wh[0], wh[1]);
	        	width = (int) (maxWidth*0.5);
	        }
	        lp.width = width;
			// Apply the changes
			window.setAttributes(lp);
		} else {
			// super.onCreate must still run before finish, or Android raises an error for a
			// missing super call.
			super.onCreate(savedInstanceState);
			finish();
		}
	}
	protected abstract View createContentView();
	
	/**
	 * wp and hp are fractions of the display size, and -1 leaves that dimension unchanged. For
	 * example, hp 0.5 on a 1920 px tall display gives a height of 960 px.
	 */
	public void setSizePercent(double wp, double hp) {
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
        if(wp!=-1) lp.width = (int)(screenWidth*wp);
        if(hp!=-1) lp.height = (int)(screenHeight*hp);
        window.setAttributes(lp);
	}

	/**
	 * Sets the auto-dismiss flag along with the listener. setOkListener alone keeps whatever flag
	 * is already set.
	 */
	public void setOkAction(OnClickListener l, boolean autoDismiss) {
		autoDismissOk = autoDismiss;
		setOkListener(l);
	}

	public void setCancelAction(OnClickListener l, boolean autoDismiss) {
		autoDismissCancel = autoDismiss;
		setCancelListener(l);
	}

	public void setOkListener(OnClickListener l) {
		this.okListener = l;
	}

	public void setCancelListener(OnClickListener l) {
		this.cancelListener = l;
	}

	public void setDialogTitle(String title) {
		titleView.setText(title);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * Changes the cancel button and the view with id dialogButtonLayout together; the OK button's
	 * visibility is not touched here.
	 */
	public void setButtonsVisible(boolean visible) {
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		buttonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener runs before finish, so it can still use the activity. The close control has
		// no listener and always finishes.
		if (id == ContextHolder.id.dialogOk) {
			if (okListener != null) {
				okListener.onClick(v);
			}
			if (autoDismissOk) {
				finish();
			}
		} else if (id == ContextHolder.id.dialogCancel) {
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			if (autoDismissCancel) {
				finish();
			}
		} else if (id == ContextHolder.id.dialogClose) {
			finish();
		}
		
	}
}
