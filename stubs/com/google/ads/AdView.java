package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view; the ad service is not rebuilt here. It takes the banner's
 * size and, once an ad is loaded, shows a plain grey box marked "AD" where the banner would be.
 */
public class AdView extends View {
	private final AdSize size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded = false;

	/**
	 * The ad unit id is ignored here, while the real view uses it to ask for ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
	}

	/**
	 * The request is ignored and nothing is fetched. The real view loads an ad over the network
	 * and shows it later, but this one counts as loaded at once.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!loaded) {
			return;
		}
		canvas.drawColor(Color.rgb(90, 90, 90));
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
