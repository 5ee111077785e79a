/*
 * Draws one drawable centred in the view as a square whose half-side is zoomControler pixels.
 * D-pad up and down grow or shrink it in steps of 10, with a floor of 10 and no upper limit. Each
 * key press triggers a redraw.
 */
package com.quavabex.maps.global;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quavabex.maps.R;

public class Zoom extends View {
	public int zoomControler=20;
	private Drawable image;
	ImageButton img,img1;
	
	public Zoom(Context context) {
		super(context);
		Resources res = context.getResources();
		image = res.getDrawable(R.drawable.splashnew);
		setFocusable(true);
		
		
	}
	
protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Example: in a 400 by 600 view with zoomControler at 20, the bounds are (180, 280, 220,
		// 320), a 40-pixel square centred in the view.
		image.setBounds(getWidth()/2-zoomControler, getHeight()/2-zoomControler, getWidth()/2+zoomControler, getHeight()/2+zoomControler);
		image.draw(canvas);
		
		
	}

// D-pad up enlarges the image, D-pad down shrinks it
public boolean onKeyDown(int keyCode, KeyEvent msg) {
	if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
		zoomControler+=10;
	}
	if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
		zoomControler-=10;
	}
	// The clamp runs after both key checks. At 10, D-pad down first gives 0, which is then raised
	// back to 10.
	if(zoomControler<10){
		zoomControler=10;
	}
	
	invalidate();
	// Every key is reported as handled, not just D-pad up and down.
	return true;
}
	
	

	
	
}
