/*
 * Runs a configured command when its condition expression evaluates to a nonzero value, either at
 * once on the calling thread or later on the main thread. parse reads the command, condition,
 * delay and delayCondition attributes and then the child elements. perform evaluates the condition
 * and hands off to commandRunnable, which handles "unlock" and "vibrate" itself and passes any
 * other command to the host listener.
 */
package app.skin;

import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;

import app.formula.Coordinate;
import app.layout.Layout2;

public class CommandTrigger extends TriggerAction {
	
	/** 触发时执行的命令 */
	private String command;
	
	public CommandTrigger(Layout2 context) {
		super(context);
	}
	
	@Override
	public void perform() {
		condition.evaluate(null, null);
		if (condition.getValue() != 0) {
			// The delay is used only when delayCondition is exactly 1.0 and delay is nonzero; any
			// other case runs the command synchronously.
			if (delayCondition.getValue() == 1.0f && delay != 0) {
				new Handler(Looper.getMainLooper()).postDelayed(commandRunnable, delay);
			} else {
				commandRunnable.run();
			}
		}
	}

	private Runnable commandRunnable = new Runnable() {

		@Override
		public void run() {
			if (command.equals("unlock")) {
				host.vibrate(50);
				host.listener.unlock();
			} else if (command.equals("vibrate")) {
				host.vibrate(50);
			} else {
				String s = null;
				if (variable != null) {
					s = variable.getValue();
				}
				// The third argument is the variable's current value, or null when no variable was
				// set.
				host.listener.onCommand(command, argument, s);
			}
		}

	};
	
	@Override
	public boolean parse(XmlPullParser xpp, String elementName) {
		try {
			command = xpp.getAttributeValue(null, "command");

			condition = new Coordinate(host,null, xpp.getAttributeValue(null, "condition"), 1.0f, null, false);
			String delayf = xpp.getAttributeValue(null, "delay");
			if (delayf != null) {
				// A non-integer delay makes parseInt throw, which the catch below turns into a
				// false result.
				delay = Integer.parseInt(delayf);
			}
			delayCondition = new Coordinate(host,null, xpp.getAttributeValue(null, "delayCondition"), 1.0f, null, false);
			parseChildren(xpp);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
		
}
