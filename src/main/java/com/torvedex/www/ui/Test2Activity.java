/*
 * Shows the direction of a swipe across the activity as a short toast, using the touch points
 * saved when the finger goes down and when it lifts.
 */
package com.torvedex.www.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.torvedex.www.R;
import com.torvedex.www.network.MQuery;

public class Test2Activity extends Activity {
	float x1=0;    
    float x2=0;    
    float y1=0;    
    float y2=0;
	MQuery mq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		mq=new MQuery(this);
	}
	
	@Override    
	public boolean onTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {   
	        x1 = event.getX();    
	        y1 = event.getY();
	    }
	    if(event.getAction() == MotionEvent.ACTION_UP) {    
	        x2 = event.getX();    
	        y2 = event.getY();    
	        // Screen y grows downward, and the vertical tests run before the horizontal ones, each
	        // needing more than 50 pixels. For example, down at (100,400) and up at (300,320)
	        // gives y1-y2=80 and shows the upward toast, even though x moved 200.
	        if(y1 - y2 > 50) {
	            Toast.makeText(Test2Activity.this, "向上滑", Toast.LENGTH_SHORT).show();    
	        } else if(y2 - y1 > 50) {
	            Toast.makeText(Test2Activity.this, "向下滑", Toast.LENGTH_SHORT).show();    
	        } else if(x1 - x2 > 50) {
	            Toast.makeText(Test2Activity.this, "向左滑", Toast.LENGTH_SHORT).show();    
	        } else if(x2 - x1 > 50) {
	            Toast.makeText(Test2Activity.this, "向右滑", Toast.LENGTH_SHORT).show();    
	        }    
	    }  
		return super.onTouchEvent(event);   
	}  
}
