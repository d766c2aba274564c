/*
 * Shows one reusable popup that holds an inflated tooltip layout, placed over an anchor rectangle
 * taken either from a view's on-screen location or from raw coordinates. Both public show methods
 * build a two-element location array and pass it to show. That method configures the shared
 * PopupWindow, sets the text, measures the content and centres it horizontally on the anchor. The
 * popup and content view are created once in the constructor and reused on every call, so text and
 * tip layout changes carry over between shows. The popup can be dismissed directly or by sending
 * MSG_DISMISS_TOOLTIP to the handler.
 */
package pl.ixtero;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

	public class TooltipWindow {

		private Context ctx;
		public View contentView;
		private static final int MSG_DISMISS_TOOLTIP = 100;
		public PopupWindow tipWindow;

		private LayoutInflater inflater;

		/*******************************************************************************
		 * TOOLTIP ON SCREEN
		 ******************************************************************************/

		public TooltipWindow(Context ctx) {
			this.ctx = ctx;
			tipWindow = new PopupWindow(ctx);

			// Inflate the content of the popup
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated once with no parent; every later show call reuses and re-measures this same
			// view.
			contentView = inflater.inflate(R.layout.tooltip_layout, null);
		}

		/**
		 * The no-argument Handler constructor binds to the looper of the thread that builds this
		 * object, so messages are handled on that thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_DISMISS_TOOLTIP:
						// The guard makes a dismiss message a no-op when the popup is already
						// hidden.
						if (tipWindow != null && tipWindow.isShowing())
							tipWindow.dismiss();
						break;
				}
			}
		};

		public void showToolTip(View anchor, int stringResourceId) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			show(location, anchor.getWidth(), anchor.getHeight(), stringResourceId);

		}

		public void showToolTipByCoordinates(int x, int y, int width, int height, int stringResourceId) {

			int[] location = new int[2];
			location[0] = x;
			location[1] = y;
			show(location, width, height, stringResourceId);

		}

		public boolean isTooltipShown() {
			return tipWindow != null && tipWindow.isShowing();
		}

		public void dismissTooltip() {
			if (tipWindow != null && tipWindow.isShowing())
				tipWindow.dismiss();
		}

		private void show(int[] location, int anchorWidth, int anchorHeight, int stringResourceId) {
			tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			tipWindow.setOutsideTouchable(true);
			tipWindow.setTouchable(true);
			tipWindow.setFocusable(true);
			// PopupWindow is given a background so that touches outside it can close it, which
			// some platform versions only allow when a background is set.
			tipWindow.setBackgroundDrawable(new BitmapDrawable());
			tipWindow.setContentView(contentView);

			Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorWidth, location[1] + anchorHeight);

			TextView tv = (TextView) contentView.findViewById(R.id.tooltip_text);
			tv.setText(stringResourceId);
			// Measuring here makes getMeasuredWidth valid for the centring below, using the text
			// just set.
			contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			int contentViewWidth = contentView.getMeasuredWidth();

			// Centres the popup on the anchor: an anchor at x=100 with width 200 has centerX 200,
			// so a 120-wide tooltip gets popupX 140.
			int popupX = anchorRect.centerX() - contentViewWidth/2;

			// bottom minus half the height is the anchor's vertical centre: top 300 and height 80
			// give 380 - 40 = 340.
			int popupY = anchorRect.bottom - anchorRect.height()/2;

			// NO_GRAVITY makes popupX and popupY offsets from the screen's top-left.
			tipWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, popupX, popupY);
		}

		/**
		 * Replaces the layout params of the tooltip_nav_up image; the argument is used as a
		 * gravity value, not a pixel position, and the size is fixed at 50 by 50 with a left
		 * margin of 10, overriding the MATCH_PARENT height.
		 */
		public void setTip(int xCoordinate) {

			ImageView tip;
			tip = (ImageView) contentView.findViewById(R.id.tooltip_nav_up);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = xCoordinate;
			lp.height = 50;
			lp.width = 50;
			lp.rightMargin = 0;
			lp.leftMargin = 10;
			tip.setLayoutParams(lp);

		}

	}
