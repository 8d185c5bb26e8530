/*
 * Draws a goal plan card as four centred white text lines. The lines are the target step count,
 * the plan name, the calorie target and a calorie unit, all read for planType. A selected card
 * uses larger text.
 */
package mainscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renmero.IdeaWakerApplication;

public class ViewPlan extends View {
	public int planType;
	private int fontSize = 20;
	private Paint myPaint = new Paint();
	private String[] strGoal = { "普通", "健身", "减肥" };
	public boolean isSelected;

	public ViewPlan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is one seventh of the height when selected and one eighth otherwise.
		fontSize = (isSelected ? getHeight() / 7 : getHeight() / 8);
		myPaint.setTextSize(fontSize);
		myPaint.setColor(Color.WHITE);

		int _v = IdeaWakerApplication.myGoalData
				.getGoalSteps_For3Type(planType);
		String _strV = _v + "步";

		// Subtraction binds tighter than the shift, so x is (width - text width) / 2, which
		// centres the text.
		canvas.drawText(_strV, getWidth()
				- (int) (myPaint.measureText(_strV)) >> 1,
				isSelected ? fontSize : fontSize * 5 / 4, myPaint);

		int _y = getHeight() / 2 + (isSelected ? fontSize / 4 : fontSize / 3);

		// planType indexes the three plan names and must be 0, 1 or 2.
		canvas.drawText(strGoal[planType], getWidth()
				- (int) (myPaint.measureText(strGoal[planType])) >> 1, _y,
				myPaint);
		// The calorie lines use two thirds of the main text size.
		myPaint.setTextSize(fontSize * 2 / 3);
		_y += fontSize;
		_strV = String.valueOf(IdeaWakerApplication.myGoalData
				.getGoalCal_For3Type(planType));
		canvas.drawText(_strV, getWidth()
				- (int) myPaint.measureText(_strV) >> 1, _y, myPaint);
		_y += fontSize * 2 / 3;
		_strV = "千卡";
		canvas.drawText(_strV, getWidth()
				- (int) myPaint.measureText(_strV) >> 1, _y, myPaint);
	}

}
