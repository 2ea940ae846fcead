/*
 * An ImageView that carries a familiarity level and a position alongside its image. Only the level
 * can be read back, and none of these values changes how the view draws.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CategoryImageView extends ImageView{
	public CategoryImageView(Context context) {
		super(context);
	}
	public CategoryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CategoryImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private boolean selected = false;
	/**
	 * Holds 0 until setFamiliarLevel runs.
	 */
	private int familiarLevel;
	private int position;
	public int getFamiliarLevel() {
		return familiarLevel;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setFamiliarLevel(int familiarLevel) {
		this.familiarLevel = familiarLevel;
	}

	
	
}
