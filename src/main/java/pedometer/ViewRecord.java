/*
 * Draws StepDetector's static data. Each sample in vecAcc gets one pixel column, with each axis
 * and the sum traced around four red guide lines. Samples flagged as steps get a red square, and
 * the step count and recent step intervals are written as text.
 */
package pedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewRecord extends View {

	public ViewRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static final float DetectorLineY=20;
	
	public static final float offV2=40;
	float offV = 25;
	Paint myPaint = new Paint();


	@Override
	protected void onDraw(Canvas g) {
		myPaint.setColor(Color.WHITE);
		myPaint.setStyle(Paint.Style.FILL);
		g.drawRect(0, 0, getWidth(), getHeight(), myPaint);
		myPaint.setStrokeWidth(3);
		// Guide lines sit at fifths of the height; with a height of 500 they are at 100, 200, 300
		// and 400.
		int _y[]={getHeight() / 5, getHeight() * 2 / 5, getHeight() * 3 / 5, getHeight() * 4 / 5};

		for(int i=0;i<_y.length;i++) {
						myPaint.setColor(Color.RED);
				g.drawLine(0, _y[i], this.getWidth(), _y[i], myPaint);
				
		}

		for (int i = 0; i < StepDetector.vecAcc.size(); i++) {
			MyAcc _acc = StepDetector.vecAcc.get(i);
			myPaint.setColor(Color.RED);
			// Values shift off their line by 25 px per unit (40 for the sum), so x = 2 is drawn 50
			// px below the first line.
			g.drawPoint(i, (_y[0] + _acc.x * offV), myPaint);
			g.drawPoint(i, (_y[1] + _acc.y * offV), myPaint);
			g.drawPoint(i, (_y[2] + _acc.z * offV), myPaint);
			myPaint.setColor(Color.BLACK);g.drawPoint(i, (_y[3] + _acc.total * offV2), myPaint);
			
		if (_acc.isSteps) {
			myPaint.setColor(Color.RED);
			g.drawRect(i, (_y[3] + _acc.total * offV2), i + 7, _y[3] + _acc.total * offV2 + 7, myPaint);
		}
			
		}
		myPaint.setTextSize(50);
		g.drawText(StepDetector.stepsValue+"s", 20, 60, myPaint);

		myPaint.setTextSize(40);
		for (int i=0;i<StepDetector.vecStepTimes.size();i++) {
			g.drawText(StepDetector.vecStepTimes.get(i).toString()+"ms", 200, 40+i*40, myPaint);
		}
		
				
		
	}

}
