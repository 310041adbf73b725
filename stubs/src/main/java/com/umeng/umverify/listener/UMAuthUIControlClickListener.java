// Stand-in for the Umeng one-key login SDK (not served by a registry): clicks on its login page.
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
