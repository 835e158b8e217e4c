/*
 * Plain holder of HTTP timeouts in seconds and retry settings, read once when HttpReportWorker
 * builds its client.
 */
package com.sf.gather.http;

public class ReportConfig {

    public long connectTimeoutSec = 60;

    public long readTimeoutSec = 60;

    public long writeTimeoutSec = 60;

    public boolean verifyCertificates = true;

    public int maxRetries = 2;

    public long retryDelayMs = 5000;

}
