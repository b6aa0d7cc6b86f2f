// Stand-in for the Buddy telemetry SDK (a telemetry backend, not rebuilt): a metric's answer.
package com.buddy.sdk.models;

public class TimedMetric {
}
