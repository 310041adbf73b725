/*
 * Reads a curve from XML as an offset point plus a list of Position points, then maps a scalar
 * offset onto that polyline to give an (x, y) point. parse must run first: it fills xCoord, yCoord
 * and positions, and it sets vertical when the spread from the first to the last point is larger
 * in y than in x. update then calls interpolateX or interpolateY, and these overwrite the x and y
 * fields that getX and getY return.
 */
package graphics.spline;

import java.io.IOException;
import java.util.ArrayList;

import app.formula.Coordinate;
import layout.Layout2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurveReader {
	private Coordinate xCoord;
	private Coordinate yCoord;
	private ArrayList<Position> positions;
	private float x;
	private float y;
	private boolean vertical;
	private Layout2 provider;
	
	public CurveReader(Layout2 provider) {
		this.provider = provider;
		positions = new ArrayList<CurveReader.Position>();
	}

	public float getX() {
		return x;
	}
	
	private static class Position {
		Coordinate x;
		Coordinate y;
		public Position(Coordinate x, Coordinate y) {
			super();
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * alignX is measured from the first point. With points (0,0) and (10,20), currentX 5 gives
	 * alignX 5 and y = 0 + 5/10*20 = 10. With inverse set, currentX -5 extends the first segment
	 * and gives y = -10, where the plain path would clamp to the endpoint instead.
	 */
	private void interpolateX(float currentX, boolean inverse) {
		float alignX = positions.get(0).x.getValue() + currentX;
		Position pos1 = positions.get(0);
		float a = pos1.x.getValue();
		Position pos2 = positions.get(positions.size() - 1);
		float b = pos2.x.getValue();
		// a and b become the smaller and larger endpoint x, and pos1 and pos2 are swapped to
		// match, so the clamp tests below work for curves drawn in either direction.
		if (a > b) {
			pos1 = pos2;
			pos2 = positions.get(0);
			float c = a;
			a = b;
			b = c;
		} 
		if (alignX <= a && !inverse) {
			x = pos1.x.getValue() + xCoord.getValue();
			y = pos1.y.getValue() + yCoord.getValue();
			return;
		} else if (alignX >= b && !inverse) {
			x = pos2.x.getValue() + xCoord.getValue();
			y = pos2.y.getValue() + yCoord.getValue();
			return ;
		}
		// Either way, this tests whether alignX lies beyond the first point's end of the range; it
		// needs at least two positions.
		if (inverse && (pos1 == positions.get(0) ? alignX <= a : alignX >= b)) {
			pos1 = positions.get(0);
			pos2 = positions.get(1);
		} else if (inverse && (alignX <= a || alignX >= b)) {
			pos1 = positions.get(positions.size() - 2);
			pos2 = positions.get(positions.size() - 1);
		} else {
			for (int i = 0; i < positions.size() - 1; i++) {
				pos1 = positions.get(i);
				pos2 = positions.get(i + 1);
				// A product of zero or less means alignX lies between the two x values; if no
				// segment matches, the loop leaves the last segment selected.
				if ((alignX - pos1.x.getValue()) * (alignX - pos2.x.getValue()) <= 0) {
					break;
				}
			} 
		}
		float calcY = (alignX - pos1.x.getValue()) / (pos2.x.getValue() - pos1.x.getValue()) * (pos2.y.getValue() - pos1.y.getValue());
		x = alignX + xCoord.getValue();
		y = pos1.y.getValue() + calcY + yCoord.getValue();
	}
	
	/**
	 * Follows the same steps as interpolateX with the axes exchanged: the offset runs along y, and
	 * x is interpolated from the chosen segment.
	 */
	private void interpolateY(float currentY, boolean inverse) {
		float alignY = positions.get(0).y.getValue() + currentY;
		Position pos1 = positions.get(0);
		float a = pos1.y.getValue();
		Position pos2 = positions.get(positions.size() - 1);
		float b = pos2.y.getValue();
		if (a > b) {
			pos1 = pos2;
			pos2 = positions.get(0);
			float c = a;
			a = b;
			b = c;
		} 
		if (alignY <= a && !inverse) {
			x = pos1.x.getValue() + xCoord.getValue();
			y = pos1.y.getValue() + yCoord.getValue();
			return;
		} else if (alignY >= b && !inverse) {
			x = pos2.x.getValue() + xCoord.getValue();
			y = pos2.y.getValue() + yCoord.getValue();
			return ;
		}
		if (inverse && (pos1 == positions.get(0) ? alignY <= a : alignY >= b)) {
			pos1 = positions.get(0);
			pos2 = positions.get(1);
		} else if (inverse && (alignY <= a || alignY >= b)) {
			pos1 = positions.get(positions.size() - 2);
			pos2 = positions.get(positions.size() - 1);
		} else {
			for (int i = 0; i < positions.size() - 1; i++) {
				pos1 = positions.get(i);
				pos2 = positions.get(i + 1);
				if ((alignY - pos1.y.getValue()) * (alignY - pos2.y.getValue()) <= 0) {
					break;
				}
			} 
		}
		float calcX = (alignY - pos1.y.getValue()) / (pos2.y.getValue() - pos1.y.getValue()) * (pos2.x.getValue() - pos1.x.getValue());
		x = pos1.x.getValue() + calcX + xCoord.getValue();
		y = alignY + yCoord.getValue();
	}
	
	public float getY() {
		return y;
	}

	public void update(float currentX, float currentY, boolean inverse) {
		if (!vertical) {
			interpolateX(currentX, inverse);
		} else {
			interpolateY(currentY, inverse);
		}
	}
	
	public boolean parse(XmlPullParser pullParser, String endTag) {
		try {
			xCoord = new Coordinate(provider, null, pullParser.getAttributeValue(null, "x"), 0, null, true);
			yCoord = new Coordinate(provider, null, pullParser.getAttributeValue(null, "y"), 0, null, true);
			// Collects every START_TAG named Position at any depth until the END_TAG named endTag;
			// reaching the end of the document first, or a parser or IO error, returns false.
			for (int type = pullParser.next(); type != XmlPullParser.END_DOCUMENT; type = pullParser.next()) {
				switch (type) {
				case XmlPullParser.START_TAG: {
					if (pullParser.getName().equals("Position")) {
						Position setup = new Position(
								new Coordinate(provider, null, pullParser.getAttributeValue(null, "x"), 0, null, true),  
								new Coordinate(provider, null, pullParser.getAttributeValue(null, "y"), 0, null, true));
						positions.add(setup);
					}
				}
				break;
				case XmlPullParser.END_TAG: {
					if (pullParser.getName().equals(endTag)) {
						Position pos1 = positions.get(0);
						Position pos2 = positions.get(positions.size() - 1);
						// Only the first and last points are compared, and vertical is only ever
						// set to true here.
						if (Math.abs(pos1.x.getValue() - pos2.x.getValue()) < Math.abs(pos1.y.getValue() - pos2.y.getValue())) {
							vertical = true;
						}
						return true;
					}
				}
				break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
