package com.ralrotec;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unit conversions and view geometry shared by the views and screens.
 */
public class ViewUtils
{
	/**
	 * 160 dpi is the baseline density, so at 480 dpi 96 px becomes 32 dp.
	 */
	public static float pxToDp(float px)
	{
		return px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
	}

	public static float dpToPx(float dp)
	{
		return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * Converts a point local to itemView into rootView coordinates, e.g. item on screen at
	 * (100,500), root at (0,50), point (20,0) gives (120,450).
	 */
	public static Point offsetPointBetweenViews(Point point,View itemView,View rootView)
	{
		int loc_view[] = new int[2];
		int loc_root[] = new int[2];

		itemView.getLocationOnScreen(loc_view);

		rootView.getLocationOnScreen(loc_root);

		// toa do cua view trong root layout
		Point pointRelative=new Point(point.x,point.y);
		pointRelative.x = loc_view[0] - loc_root[0]+pointRelative.x;
		pointRelative.y = loc_view[1] - loc_root[1]+pointRelative.y;
		return pointRelative;
	}

	/**
	 * The rect moved the same way as offsetPointBetweenViews moves its top left corner.
	 */
	public static Rect offsetRectBetweenViews(Rect rect, View itemView, View rootView)
	{
		Point origin = offsetPointBetweenViews(new Point(rect.left, rect.top), itemView, rootView);
		Rect result = new Rect(rect);
		result.offsetTo(origin.x, origin.y);
		return result;
	}

	/**
	 * Detaches the view from its parent group, if it has one.
	 */
	public static void removeFromParent(View view)
	{
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	static public float squaredDistance(PointF a, PointF b) {
		float dx = (a.x - b.x);
		float dy = (a.y - b.y);
		return dx * dx + dy * dy;	
	}
}
