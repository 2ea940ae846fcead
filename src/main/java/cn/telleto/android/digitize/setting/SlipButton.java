package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.telleto.android.digitize.util.DensityUtils;

/**
 * 开关按钮：点击在开、关之间切换，切换后回调监听器
 */
public class SlipButton extends View {

	/**
	 * 开关切换的回调
	 */
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean switchOn = false;
	private OnSwitchListener onSwitchListener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int width;
	private final int height;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = DensityUtils.dpToPx(context, 52);
		height = DensityUtils.dpToPx(context, 28);
		setClickable(true);
	}

	/**
	 * 设置开关状态，不回调监听器
	 */
	public void setSwitchState(boolean switchOn) {
		this.switchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	@Override
	public boolean performClick() {
		switchOn = !switchOn;
		invalidate();
		boolean handled = super.performClick();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(switchOn);
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = height / 2f;
		// 底：开为绿色，关为灰色
		paint.setColor(switchOn ? Color.parseColor("#2e8c00") : Color.parseColor("#cccccc"));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块：开在右，关在左
		paint.setColor(Color.WHITE);
		float cx = switchOn ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
