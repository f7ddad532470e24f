package com.solrivik.bida.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrivik.bida.R;
import com.solrivik.bida.bean.CityGroup;

import java.util.List;

public class IndexToolView extends View {
	private OnChooseListener mChooseListener;
	
	private List<CityGroup> indexs;

	private int choose = -1;// 选中

	public IndexToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndexToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexToolView(Context context) {
		super(context);
	}

	// 重写绘制函数 将索引显示到当前控件上
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(indexs==null || indexs.isEmpty()){
			return ;
		}

		Paint paint = new Paint();

		int height = this.getHeight(); // 获取对应高度
		int width = getWidth(); // 获取对应宽度

		// Dividing by size()+1 leaves a spare row, so the labels' baselines fall at singleHeight,
		// 2*singleHeight, ... and the last one stays above the bottom edge. For example, a height
		// of 500 with 4 groups gives baselines at 100, 200, 300 and 400.
		final int singleHeight = height / (indexs.size()+1); // 获取每一个字母
																	// 上下的间距

		String text;
		int textSize = 20;
		
		for (int i = 0; i < indexs.size(); i++) {
			text = indexs.get(i).getName();
			// Labels are cut to their first two characters to fit the narrow bar.
			if(text.length()>2){
				text = text.substring(0, 2);
			}

			paint.setColor(getResources().getColor(R.color.tou_config_blue)); // 设置画笔颜色

			paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置画笔字体

			paint.setTextSize(textSize); // 设置画笔字体大小
			
			paint.setAntiAlias(true); // 抗锯齿

			// 获取x y轴坐标
			float xPos = width / 2 - paint.measureText(text) / 2;
			float yPos = singleHeight * (i + 1) ;
			canvas.drawText(text, xPos, yPos, paint); // 绘制文本
			// The paint is reset after each label and set up again at the top of the loop.
			paint.reset(); // 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction(); // 拿到动作
		final float y = event.getY(); // 拿到当前y的坐标
		
		if(indexs==null || indexs.isEmpty()){
			return true;
		}

		int oldChoose = choose;// 拿到上次选择的位置
		// Rows are as high as in onDraw, so a touch picks the label drawn in it. The division is
		// integer, so a height smaller than the number of groups gives a zero divisor.
		int c = (int) (y / (getHeight() / (indexs.size()+1))); //拿到当前的位置
		Log.i("test", "c="+c);
		// c is clamped to 0..size()-1 because touches can move above or below the view.
		if(c<0){
			c=0;
		}
		if(c>=indexs.size()){
			c=indexs.size()-1;
		}

		switch (action) {
		case MotionEvent.ACTION_UP:
			if (null != mChooseListener) {
				mChooseListener.onComplete(c, indexs.get(c).getName());
			}
			// Lifting the finger reports the final group and clears the selection.
			choose = -1;// 将选中设置为初始值
			invalidate(); // 刷新
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			// 若上次选择的不为当前选中的 则刷新画面
			if (oldChoose != c && mChooseListener != null) {
				mChooseListener.onChoose(indexs.get(c).getName());
				choose = c; // 将当前选中设置为choose
				invalidate();
			}
			break;
		}
		return true;
	}
	
	public List<CityGroup> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<CityGroup> indexs) {
		this.indexs = indexs;
		invalidate();
	}

	// 侧栏点击监听器
	public interface OnChooseListener {
		void onChoose(String section);// 点击事件
		void onComplete(int item, String index);
	}

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		mChooseListener = onChooseListener;
	}

}
