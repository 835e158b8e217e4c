/*
 * Full-view watermark that tiles a text string across the canvas along a 45-degree diagonal. It
 * ignores touches, so it can sit above other views without intercepting input. Null text is stored
 * as an empty string.
 */
package com.ixvelor.sfim.common.ui.layerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixvelor.fslinker.R;

public class TopLayerView extends View 
{  
    // 当前Activity的Context  
    Context context = null;  
    String text;  
    /**
     * Only the larger of these two values is used to size the tiling grid.
     */
    int baseSize = 800;  
    int maxSize = 1600;  
    public TopLayerView(Context context, String text) {  
        super(context);  
        this.context = context;  
        if(text == null)
        	this.text = "";
        else
        	this.text = text;
    }  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        Paint paint = new Paint();  
        paint.setColor(context.getResources().getColor(R.color.color_watermark));
        int textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, 
        		context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
         
        canvas.save();  		//保存画布状态
        canvas.rotate(-45);	//逆时针旋转45度
        
        int max = maxSize > baseSize ? maxSize : baseSize;
        
        // With the initial sizes: 1600 * 2 / 360 = 8 in integer math, plus 4, gives 12 rows.
        int rows = max * 2 / 360  + 4;			
        for(int i = 0; i < rows; ++i)
        {
	        // Row i draws rows + i copies, so later rows are longer and still reach across the
	        // rotated canvas.
	        for(int j = 0; j < rows + i; ++j)
	        {
	        	// Coordinates are in the rotated frame: each row steps 200 down and 200 left, each
	        	// copy 360 to the right.
	        	canvas.drawText(this.text, i * -200 + j * 360 + 50, i * 200 + 0, paint);     //开始绘字符
	        }
        }
        canvas.rotate(45);	//转回45度
        canvas.restore();	//恢复画布状态
    }  

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false declines every touch so it reaches the views underneath.
        return false;
    }


}
