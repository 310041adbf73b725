/*
 * Models a touchable skin region whose rectangle comes from the x, y, w and h coordinate
 * expressions, with optional normal and pressed images and triggers fired by touch events.
 * parseElement reads the attributes, sets the first bounds, and walks child elements until its own
 * end tag. It then shows the normal image, hides the pressed one and registers with the container,
 * so setContainer has to be called before parsing for the images and the registration to see a
 * container. Expression changes arrive through onValueChanged, which either updates the hidden
 * flag or recomputes bounds.
 */
package app.skin;

import android.graphics.RectF;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import app.event.NamedTarget;
import app.event.SkinEventTarget;
import app.formula.Coordinate;
import app.layout.Layout2;
import app.player.Player;
import graphics.spline.SplineDrawable;

public class SkinView implements Coordinate.Observer, SkinEventTarget, NamedTarget {
	protected Layout2 context;
	protected Player container;
	
	protected String name;
	protected RectF bounds;
	
	protected SplineDrawable normalImage;
	protected SplineDrawable pressedImage;
	
	protected Coordinate xExpr;
	protected Coordinate yExpr;
	protected Coordinate widthExpr;
	protected Coordinate heightExpr;
	
	protected ArrayList<Trigger> triggers;
	
	protected Coordinate visibilityExpr;
	protected boolean hidden;

	public SkinView(Layout2 context) {
		this.context = context;
		bounds = new RectF();
		triggers = new ArrayList<Trigger>();
	}

	/**
	 * A later Normal or Pressed element replaces an earlier one, and a failed image parse leaves
	 * that image null. A Trigger is kept only when its parse succeeds.
	 */
	private void parseChild(XmlPullParser xpp) {
		if ("Trigger".equals(xpp.getName())) {
			Trigger trigger = new Trigger(context);
			if (trigger.parse(xpp, "Trigger")) {
				triggers.add(trigger);
			}
		} else if (xpp.getName().equals("Normal")) {
			normalImage = new SplineDrawable(context);
			normalImage.setContainer(container);
			if (!normalImage.parse(xpp, "Normal"))
				normalImage = null;
		} else if (xpp.getName().equals("Pressed")) {
			pressedImage = new SplineDrawable(context);
			pressedImage.setContainer(container);
			if (!pressedImage.parse(xpp, "Pressed"))
				pressedImage = null;
		}
	}
	
	/**
	 * Returns the expression's name when the node exists, otherwise the given fallback text.
	 */
	public String getExpressionValue(Coordinate node, String expr) {
		return node != null ? node.name : expr;
	}
	
	@Override
	public void longPress(float targetX, float targetY) {
		
	}
	
	@Override
	public void setText(String text) {
		
	}
	
	@Override
	public void onValueChanged(String path, float value) {
		// The visibility expression is built with the name "visibility", so only its updates
		// change the hidden flag. For example, value 0.5 shows the view, while 0 or a negative
		// value hides it.
		if (path != null && path.equals(getExpressionValue(visibilityExpr, "visibility"))) {
			hidden = !(value > 0.0f);
			return;
		}
		// Every other path is treated as a geometry change.
		updateBounds();
	}
	
	@Override
	public void setVisibility(String value) {
		applyHiddenValue(value);
	}
	
	@Override
	public boolean isInvisible() {
		// A container counts as visible only when its visibility is exactly 1.0.
		if (hidden) return true;
		
		if (container!=null) {
			return (container.getVisibility()!=1.0f);
		}
		return false;
	}
	
	@Override
	public boolean containsPoint(float targetX, float targetY) {
		return bounds.contains(targetX, targetY);
	}
	
	@Override
	public void up(float targetX, float targetY) {
		// Fires the "up" triggers, then swaps back from the pressed image to the normal one; click
		// does the same with "click".
		for (Trigger t : triggers) {
			if (t.event != null)
				if (t.event.equals("up"))
					t.fire();
		}
		if (pressedImage != null) {
			pressedImage.setHidden(true);
		}
		if (normalImage != null) {
			normalImage.show();
		}
	}
	
	@Override
	public void down(float targetX, float targetY) {
		// Fires the "down" triggers and shows the pressed image in place of the normal one.
		for (Trigger t : triggers) {
			if (t.event != null)
				if (t.event.equals("down"))
					t.fire();
		}
		if (pressedImage != null) {
			pressedImage.show();
		}
		if (normalImage != null) {
			normalImage.setHidden(true);
		}
	}
	
	@Override
	public void click() {
		for (Trigger t : triggers) {
			if (t.event != null)
				if (t.event.equals("click"))
					t.fire();
		}
		if (pressedImage != null) {
			pressedImage.setHidden(true);
		}
		if (normalImage != null) {
			normalImage.show();
		}
	}
	
	@Override
	public void doubleClick() {
		// A double click only fires the "double" triggers and leaves both images as they are.
		for (Trigger t : triggers) {
			if (t.event != null)
				if (t.event.equals("double"))
					t.fire();
		}
	}
	
	@Override
	public void move(float ax, float ay) {
		
	}
	
	@Override
	public void applyHiddenValue(String hiddenString) {
		// The string names the visible state: "true" shows the view, "false" hides it, "toggle"
		// flips it, and any other text is ignored.
		if (hiddenString.equals("true"))
			hidden = false;
		else if (hiddenString.equals("false"))
			hidden = true;
		else if (hiddenString.equals("toggle"))
			hidden = !hidden;
	}
	
	public void updateBounds() {
		// Bounds change only when all four expressions exist. The right edge is x plus width, so
		// x=10 and w=20 give left 10 and right 30, before the container offset shifts the whole
		// rectangle.
		if (xExpr!=null && yExpr!=null && widthExpr!=null && heightExpr!=null) {
			bounds.set(xExpr.getValue(), yExpr.getValue(), xExpr.getValue()+widthExpr.getValue(), yExpr.getValue()+heightExpr.getValue());
			
			if (container!=null) {
				bounds.offset(container.getOffsetX(), container.getOffsetY());
			}
		}
	}
	
	public void setContainer(Player container) {
		this.container = container;
	}
	
	@Override
	public String getName() {
		return name;
	}

	public boolean parseElement(XmlPullParser xpp, String elemName) {
		try {
			name = xpp.getAttributeValue(null, "name");
			
			// The view is handed to each expression as its observer, matching its
			// Coordinate.Observer role.
			xExpr = new Coordinate(context,null, xpp.getAttributeValue(null, "x"), 0.0f, this, true);
			yExpr = new Coordinate(context,null, xpp.getAttributeValue(null, "y"), 0.0f, this, true);
			widthExpr = new Coordinate(context,null, xpp.getAttributeValue(null, "w"), 0.0f, this, true);
			heightExpr = new Coordinate(context,null, xpp.getAttributeValue(null, "h"), 0.0f, this, true);
			visibilityExpr = new Coordinate(context,"visibility", xpp.getAttributeValue(null, "visibility"), 1.0f, this, false);
			// These first bounds are set without the container offset; later changes go through
			// updateBounds.
			bounds.set(
				xExpr.getValue(),
				yExpr.getValue(),
				xExpr.getValue() + widthExpr.getValue(),
				yExpr.getValue() + heightExpr.getValue());
			
			// Reaching the end of the document before the matching end tag returns false. End tags
			// with other names are passed over.
			while (true) {
				int event = xpp.next();
				switch (event) {
				case XmlPullParser.END_DOCUMENT:
					return false;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals(elemName)) {
						if (normalImage != null)
							normalImage.show();
						if (pressedImage != null)
							pressedImage.setHidden(true);
						
						// The view becomes a touch target only after a complete parse.
						if (container != null)
							container.addTarget(this);
						
						return true;
					}
					break;
				case XmlPullParser.START_TAG:
					parseChild(xpp);
					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.TEXT:
					break;
				}
			}
		} catch (Throwable t) {
			// Any error during parsing is printed and the method returns false.
			t.printStackTrace();
		}
		return false;
	}

}
