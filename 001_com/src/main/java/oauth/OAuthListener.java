/*
 * Callbacks for the end of an authorization flow: success with parsed values, cancellation or
 * failure.
 */
package oauth;

import android.os.Bundle;

public interface OAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onError();
}
