package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 义项序号图标：绿色圆点里画出序号
 */
public class SequenceNumberImageView extends ImageView {
	private final int number;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SequenceNumberImageView(Context context, int number) {
		super(context);
		this.number = number;
		circlePaint.setColor(DictionaryStyle.COLOR_GREEN);
		textPaint.setColor(DictionaryStyle.COLOR_WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DictionaryStyle.DP_12);
		setPadding(0, DictionaryStyle.DP_2, DictionaryStyle.DP_6, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(DictionaryStyle.DP_16 + getPaddingLeft() + getPaddingRight(),
				DictionaryStyle.DP_16 + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = DictionaryStyle.DP_16 / 2f;
		float cx = getPaddingLeft() + radius;
		float cy = getPaddingTop() + radius;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(number), cx, baseline, textPaint);
	}
}
