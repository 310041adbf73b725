/*
 * Holds the triggers read from an element's children and fires those whose event string matches.
 * parseTriggers consumes parser events up to the element's own end tag and keeps each Trigger
 * child that parses successfully. Start tags with other names are skipped.
 */
package app.skin;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.layout.Layout2;

public class TriggerList {
	public ArrayList<Trigger> triggers;

	protected Layout2 host;
	
	public TriggerList(Layout2 host) {
		this.host = host;
		triggers = new ArrayList<Trigger>();
	}
	
	/**
	 * Triggers without an event are never fired, and every trigger whose event matches fires in
	 * list order.
	 */
	public void fireTrigger(String eventType) {
		for (Trigger t : triggers) {
			if (t.event != null)
				if (t.event.equals(eventType))
					t.fire();
		}
	}
	
	public boolean parseTriggers(XmlPullParser xpp, String elemName) {
		try {			
			while (true) {
				int event = xpp.next();
				switch (event) {
				case XmlPullParser.END_DOCUMENT:
					return false;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals(elemName)) {
						return true;
					}
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Trigger")) {
						Trigger trigger = new Trigger(host);
						if (trigger.parse(xpp, "Trigger")) {
							triggers.add(trigger);
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.TEXT:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached after any exception, so a parse error returns false; the triggers added before
		// it stay in the list.
		return false;
	}
}
