/*
 * Runs one order request as a ReadOrderTask: markRunning fetches the URL given to the constructor,
 * with parameters added by URL.appendURLParam, through an HttpChannel, and the channel's listener
 * ends the run according to the event code it receives. Event 5 stores the response text and
 * reports it to observers as a success. Event 0, a redirect whose location contains hybrid, or an
 * exception in the redirect check ends the run through notifyFinished. markCancelled and markDone
 * stop a request in flight, and the finished flag lets each run report to observers at most once.
 */
package app.ixbebex;

import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

class FeeTask extends ReadOrderTask {

	private HttpChannel channel;
	private String orderUrl;
	protected String result;
	/**
	 * Set by the first notifyFinished or notifyCancelled of a run and cleared again by
	 * markRunning, so a second report in the same run is dropped.
	 */
	private boolean finished;

	public FeeTask(String orderUrl) {
		if (StringUtil.isEmptyNull(orderUrl)) {
			throw new RuntimeException("orderUrl can not be null");
		}
		// A null or empty URL throws; getTaskKey and getBookId both read this appended form, not
		// the raw argument.
		this.orderUrl = URL.appendURLParam(orderUrl);
	}

	@Override
	public void markCancelled() {
		super.markCancelled();
		if (channel != null) {
			channel.cancel();
			// The task reports only when a request is in flight, and channel is nulled afterwards
			// so a late event 10 from the stopped channel returns early.
			notifyFinished();
			channel = null;
		}
	}

	@Override
	public void markRunning() {
		finished = false;
		super.markRunning();

		// A channel left from an earlier run is stopped before a new one replaces it.
		if (channel != null) {
			channel.cancel();
		}

		// no network
		if (Device.getNetType() == -1) {
			// With no network the run ends synchronously inside markRunning, before any observer
			// attached afterwards could hear it.
			notifyFinished();
			return;
		}

		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object result) {
				switch (event) {
				case 0:
					notifyFinished();
					break;
				case 5:
					FeeTask.this.result = (String) result;
					notifyCancelled();
					break;
				case 10:
					try {
						// Null here means markCancelled or markDone has already stopped this task.
						if (channel == null) {
							return;

						}

						if (channel.isLocaltionStatus()) {
							HashMap<String, String> headers = (HashMap<String, String>) result;
							String locationUrl = headers.get("location");
							// The check ignores case, so a location containing HYBRID also
							// matches.
							if (!StringUtil.isEmptyNull(locationUrl) && locationUrl.toLowerCase().contains("hybrid")) {
								Intent wechatIntent = new Intent();
								wechatIntent.setData(Uri.parse(locationUrl));
								WeixinEntranceHandler.handleWebIntent(null, wechatIntent,
										LauncherByType.ORDER);
								APP.hideProgressDialog();
								// notifyFinished reports first; markCancelled then stops the
								// channel, and its own notifyFinished call is dropped because
								// finished is already true.
								notifyFinished();
								markCancelled();
								return;
							}
						}
					} catch (Exception e) {
						notifyFinished();
						CrashHandler.throwCustomCrash(e);
						e.printStackTrace();
					}
					break;
				}
			}
		});
		LOG.I("GZGZ_FEE", "mfeeUrl:" + orderUrl);
		channel.getUrlString(orderUrl);
	}

	@Override
	protected void notifyFinished() {
		if (finished) {
			return;
		}
		finished = true;
		super.notifyFinished();
	}

	@Override
	public void notifyCancelled() {
		if (finished) {
			return;
		}
		finished = true;
		setChanged();
		notifyObservers(true, result);
	}

	@Override
	public void markDone() {
		super.markDone();
		if (channel != null) {
			channel.cancel();
			notifyFinished();
			channel = null;
		}
	}

	@Override
	protected int getBookId() {
		int bid = 0;
		int BIDCount = 0;
		// Example: for x?bid=123&t=1, bid= is found at index 2, the digits run from 6 to the & at
		// 9, giving 123; a URL that starts with bid=, has no & after it, or has non-digits there
		// gives 0.
		BIDCount = orderUrl.indexOf("bid=");
		if (BIDCount > 0) {
			int nstart = BIDCount + "bid=".length();
			int nend = orderUrl.indexOf("&", nstart);
			if (nend > nstart) {
				try {
					String BIDStr = orderUrl.substring(nstart, nend);
					bid = Integer.parseInt(BIDStr);
				} catch (Exception e) {
					// not a number: keep 0
				}
			}
		}
		return bid;
	}

	@Override
	public String getTaskKey() {
		return "FeeTask_" + orderUrl;
	}

}
