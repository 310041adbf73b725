/*
 * A Runnable built from a file, an Android Context and a numeric id.
 */
package app.dictionary;

import android.content.Context;

import java.io.File;

final class UpdateTask implements Runnable {
	UpdateTask(File file, Context context, long id) {
	}

	@Override
	public final void run() {
	}
}
