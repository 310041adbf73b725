/*
 * Base class for tasks kept by ReadOrderTaskManager: each lifecycle call is passed on to
 * AbstractTask and then logged together with the task's key. Subclasses supply getTaskKey, which
 * the manager uses to tell tasks apart, and getBookId, which it uses to cancel the background
 * tasks of one book. reportFailure gives subclasses a single way to end a task with a failure
 * record.
 */
package app.ixbebex;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import app.task2.AbstractTask;

public abstract class ReadOrderTask extends AbstractTask{
    
	protected abstract String getTaskKey();

	@Override
	public void notifyObservers(boolean isSuccess, Object data) {
		super.notifyObservers(isSuccess, data);
		if (isSuccess) {
			LOG.D("SERIALIZEDEPUB", "finish task " + toString() + " success ,taskKey=" + getTaskKey());
		} else {
			LOG.E("SERIALIZEDEPUB", "finish task " + toString() + " fail ,taskKey=" + getTaskKey());
		}
	}


	@Override
	public void markCancelled() {
		super.markCancelled();
		LOG.E("SERIALIZEDEPUB", "cancel task " + toString() + ", taskKey=" + getTaskKey());
	}


	@Override
	public void markRunning() {
		super.markRunning();
		LOG.D("SERIALIZEDEPUB", "execute task " + toString() + ", taskKey=" + getTaskKey());
	}


	@Override
	public void markDone() {
		super.markDone();
		// The manager pauses running background tasks by calling markDone, hence the pause wording
		// in this log.
		LOG.E("SERIALIZEDEPUB", "pause task " + toString() + " ,taskKey=" + getTaskKey());
		
	}

	@Override
	public String toString() {
		// Example result: FeeTask@1b6d3586; every log line and the failure record use it.
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	@Override
	public void resume() {
		super.resume();
		LOG.D("SERIALIZEDEPUB", "resume task " + toString() + " ,taskKey=" + getTaskKey());
	}

	@Override
	public ReadOrderTask clone() throws CloneNotSupportedException {
		return (ReadOrderTask) super.clone();
	}

	protected abstract int getBookId();

	/**
	 * Builds a JSON object with task, taskKey and reason and sends it to observers with isSuccess
	 * false, which also writes the failure log line in notifyObservers. With a null obj the reason
	 * name is left out, because org.json's put removes a name given a null value.
	 */
	protected void reportFailure(Object obj) {
			setChanged();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("task", toString());
				jsonObject.put("taskKey", getTaskKey());
				jsonObject.put("reason", obj);
				if(null != obj){
					LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,obj.toString());
				}else{
					LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,"资源下载报错 data为空");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notifyObservers(false, jsonObject);
			
	}
}
