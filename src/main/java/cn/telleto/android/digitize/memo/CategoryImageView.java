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
	private int categoryIndex;
	private int categoryColor;
	public int getCategoryIndex() {
		return categoryIndex;
	}
	public void setCategoryColor(int categoryColor) {
		this.categoryColor = categoryColor;
	}
	
	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	
	
}
