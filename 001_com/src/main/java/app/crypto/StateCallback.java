package app.crypto;

import android.os.Bundle;

public interface StateCallback {
    void onResult(boolean success, Bundle results);
}
