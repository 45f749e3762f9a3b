/*
 * Draws a custom appointment button. It fills a rounded rectangle with a vertical gradient, can
 * add a bell or volume icon, and centres a label that is cut down until it fits. The constructor
 * derives a slightly darker gradient end colour from the fill colour and picks a text size from
 * the height. setHighlighted swaps in fixed grey colours and rebuilds the gradient, and onDraw
 * applies whichever gradient and stroke colour are current. A width of -1 means the width is taken
 * from the laid-out view when it is first drawn.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.widget.Button;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;
import java.util.List;

public class AppointmentButton extends Button {
	
	List<Point> points = new ArrayList<Point>();
	
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = null;
	
    Path fillPath = new Path();
    Path strokePath = new Path();
    
	int height;
	int width;
	/**
	 * Set to 0 in the constructor, so the shape's bottom edge and the gradient span use the full
	 * height.
	 */
	int offset;
	
	CornerPathEffect cornerEffect;
	
	int fillColor;
	/**
	 * The base colours keep the constructor's values, so setHighlighted(false) can restore them
	 * after highlighting has overwritten fillColor, gradientEndColor and strokeColor.
	 */
	int baseFillColor;
	int gradientEndColor;
	int baseGradientEndColor;
	int baseStrokeColor;
	int strokeColor;
	
	LinearGradient gradient;
	
	float textWidth;
	
	private float scale;
	
	private int iconType;
	
	String label = "";
	
	int selectedColor = Color.argb(255, 110, 110, 110);
	int  selectedDarkColor = Color.argb(255, 145, 145, 145);
	
	private boolean hasAlarm; 
	public long dbID;
    
	public AppointmentButton(Context context, long id, int width, int height,
			int fillColor, int strokeColor, float scale, String label, boolean hasAlarm, int iconType) {
		super(context);
		this.dbID = id;
		this.label = label;
		this.hasAlarm = hasAlarm;
		this.iconType = iconType;
		this.scale = scale;
		this.width = width;
		this.height = height;
		this.offset = 0;
		// Half the resource radius rounds the corners, and both the fill and stroke paints share
		// this effect.
		cornerEffect = new CornerPathEffect(context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_radius)/2);
		
		// Each channel is darkened by 17 only when the result stays above 0. For example, fill
		// rgb(200,10,17) becomes rgb(183,10,17). Color.rgb makes the result opaque.
		int r = Color.red(fillColor);
		int g= Color.green(fillColor);
		int b = Color.blue(fillColor);
		if (r - 17 > 0) {
			r-=17;
		}
		if(g - 17 > 0) {
			g-=17;
		}
		if(b - 17 > 0) {
			b-=17;
		}
		int brokenWhite = Color.rgb(r,g,b);
		
		baseFillColor = this.fillColor = fillColor;
		baseGradientEndColor = gradientEndColor = brokenWhite;
		
		baseStrokeColor = this.strokeColor = strokeColor;

		// The gradient runs from y=0 to half of (height - offset). With height 60 it is solid fill
		// colour up to y=15 and blends to the darker colour at y=30. CLAMP keeps the darker colour
		// below that point.
		gradient = new LinearGradient(0, 0, 0,(this.height - this.offset)/2, new int[]{this.fillColor, gradientEndColor}, new float[]{0.5f, 1.0f}, Shader.TileMode.CLAMP);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setPathEffect(cornerEffect);
		fillPaint.setAntiAlias(true);
		
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setPathEffect(cornerEffect);
		strokePaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		
		textPaint.setFakeBoldText(false);
		
		// A tall enough button uses the default text size divided by scale. Otherwise the text is
		// 80% of the height, so height 20 gives 16.
		if ((this.height) > context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize)/ scale){
			textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize) / scale);	
		} else {
			textPaint.setTextSize((height) * 0.8f);
		}
		// The alpha byte of 0x112233 is zero, so the view background is fully transparent behind
		// the drawn shape.
		this.setBackgroundColor(0x112233);
	}
	

	
	
	/**
	 * LinearGradient fixes its colours when it is built, so it is rebuilt here. invalidate() then
	 * makes onDraw pick up the new gradient.
	 */
	public void setHighlighted(boolean pressed) {		
		if(!pressed){
			fillColor = baseFillColor;	
			gradientEndColor = baseGradientEndColor;
			strokeColor = baseStrokeColor;
		}  else {
			fillColor = strokeColor = selectedColor;
			gradientEndColor = selectedDarkColor;
		} 
		gradient = new LinearGradient(0, 0, 0,(height - offset)/2, new int[]{fillColor, gradientEndColor}, new float[]{0.5f, 1.0f}, Shader.TileMode.CLAMP);
		this.invalidate();
	}
	
	public long getDbID() {
		return dbID;
	}
	
	public void onDraw(Canvas canvas)  {
	    super.onDraw(canvas);

	    // Once replaced, the measured width is kept for all later draws.
	    if (width == -1) { width = getWidth(); }

		// The paint is set on every draw, so a gradient replaced by setHighlighted takes effect.
		fillPaint.setShader(gradient);
	    strokePaint.setColor(strokeColor);

	    float bottomLeftY = height - offset;
	    float topRightX = width - 0;
	    float bottomRightX = width - 0;
	    float bottomRightY = height - offset;
	    
	    fillPath.moveTo(0, bottomLeftY);
	    fillPath.lineTo(0 , 0);
	    fillPath.lineTo(topRightX , 0);
	    fillPath.lineTo(bottomRightX, bottomRightY);
	    fillPath.lineTo(0, bottomLeftY);
	    fillPath.close();
	    
	    strokePath.moveTo(0, bottomLeftY);
	    strokePath.lineTo(0 , 0);
	    strokePath.lineTo(topRightX , 0);
	    strokePath.lineTo(bottomRightX, bottomRightY);
	    strokePath.lineTo(0, bottomLeftY);
	    strokePath.close();
	    
	    canvas.drawPath(fillPath, fillPaint);
	    
	    // Stays 0 when there is no icon. Otherwise it narrows the space available to the label and
	    // shifts the label right.
	    int iconW = 0;
	    
	    // The bell is used only for an alarm with iconType 0. iconType 1, or an alarm with any
	    // other type, draws vol_noty_ico. The bitmap is decoded again on every draw.
	    if(hasAlarm || iconType == 1) {
	    	Paint imagePaint = new Paint();
		    Bitmap bmp;
	    	if(hasAlarm && iconType == 0) {
	    		bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.bell);
	    	} else {
	    		bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.vol_noty_ico);	
	    	}    		
		    
	    	iconW = bmp.getWidth();
	    	// The bell sits two paddings in from the left. The other icon sits near the centre at
	    	// width/2 - iconW/3.
	    	canvas.drawBitmap(bmp, (hasAlarm && iconType == 0) ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2 : width / 2 - iconW / 3, 
	    			getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), imagePaint);
	    } 
	    
	    
	    
	    if(label != null && !label.isEmpty()) {
	    	
		    textWidth = textPaint.measureText(label);
			
		    // shorten the label until it fits beside the icon
		    while (textWidth > width - iconW - textPaint.getTextSize() && label.length() > 2) {

				// Each pass drops two characters, and the loop stops at length 2 or less. The
				// field itself is shortened, so later draws start from the cut label. For width
				// 200, icon 24 and text size 16, the label must measure at most 160.
				label = label.substring(0, label.length() - 2);
				textWidth = textPaint.measureText(label);
			}
			
			
			// With height 42 and size 16 the baseline is 20+8=28. Buttons shorter than the scaled
			// minimum height minus the bottom margin use height/2.7 instead, which gives 15.5+8,
			// truncated to 23.
			int textY = (int) (height / 2.1f + textPaint.getTextSize() / 2.0f);
				
			if (height < getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight)  / scale - getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom)){
				textY = (int) (height / 2.7f + textPaint.getTextSize() / 2.0f);
			}
			
			  // The label is centred, then pushed right by 70% of the icon width.
			  canvas.drawText(label, (int) (iconW * 0.7f) + width / 2 - textWidth/2, textY, textPaint);	
		}
		
	} 
	
	
}
