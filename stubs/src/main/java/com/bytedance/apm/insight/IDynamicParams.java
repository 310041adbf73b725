// Stand-in for the bytedance APM SDK (not served by a registry): values the app hands to the APM at run time.
package com.bytedance.apm.insight;

public interface IDynamicParams {
    String getDid();
}
