/*
 * Draws its text itself with a Paint and, when the text is wider than the view, scrolls it left
 * one pixel per frame about every 35 ms, restarting from a quarter of the width. measure() sets
 * the width, baseline and whether to scroll, and runs on every size change. The paint field is
 * taken from getPaint() whenever color, size or typeface is set.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 水平滚动显示的文字视图
 */
public class MarqueeTextView extends TextView {

	private Paint paint;

	private float textWidth;

	private float baseline;

	// 调用者不应该触摸的东西
	private float scrollX;

	private boolean scrolling;

	private float scrollStart = 50;

	private String text = "";

	public MarqueeTextView(Context context) {
		super(context);
	}

	private void startScroll() {

		scrollX = scrollStart;

		scrolling = true;
	}

	/**
	 * 停止滚动并使文本在左侧对齐
	 */
	private void stopScroll() {
		scrollX = 0;
		scrolling = false;
	}

	/**
	 * 计算文本宽度和基线，可能不会在onDraw()中调用此方法
	 */
	public void measure() {
		// 获取文本宽度
		textWidth = this.getPaint().measureText(text);

		// Integer quarter of the width; before layout the width is 0, so 50 is used.
		scrollStart = this.getWidth() / 4;
		if (scrollStart == 0) {
			scrollStart = 50;
		}

		// Baseline is taken as top padding plus text size.
		baseline = this.getTextSize() + this.getPaddingTop();

		stopScroll();

		if (this.getWidth() > 0) {
			if (textWidth > this.getWidth()) {
				startScroll();
			}
		}
	}

	/**
	 * 更新要显示的文字
	 */
	public void updateText(String text) {
		// Width is not re-measured here, so scrolling reflects the new text only after measure()
		// runs again.
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(text, scrollX, baseline, paint);

		if (scrolling) {
			try {
				scrollX -= 1;
				// Wraps once the text's end passes three quarters of the width: for width 400 and
				// text 600 wide, start is 100 and overflow 300, so x runs from 100 to -301, about
				// 401 frames or 14 s per pass.
				int overflow = (int) (textWidth - this.getWidth() * 3 / 4);
				if (scrollX < -overflow) {
					scrollX = scrollStart;
				}
				// Each draw schedules the next, which keeps the animation going while scrolling is
				// true.
				postInvalidateDelayed(35);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		measure();
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		paint = getPaint();
		paint.setColor(color);
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		paint = getPaint();
		paint.setTextSize(size);
	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
		paint = getPaint();
		paint.setTypeface(typeface);
	}
}
