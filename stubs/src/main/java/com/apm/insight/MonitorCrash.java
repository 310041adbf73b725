// Stand-in for the APM Insight crash SDK (not served by a registry): no crash monitor is ever started.
package com.apm.insight;

public class MonitorCrash {
}
