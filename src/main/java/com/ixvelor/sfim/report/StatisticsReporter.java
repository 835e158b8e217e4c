/*
 * Holds a Context, a log tag and the StatisticsDao that getInstance returns for that context,
 * fetched once in the constructor.
 */
package com.ixvelor.sfim.report;

import android.content.Context;

import com.ixvelor.sfim.cache.statistics.StatisticsDao;

public class StatisticsReporter {

	private String tag = "ReturnStatisticsService";

	private Context context;

	private StatisticsDao store;

	public StatisticsReporter(Context context) {
		this.context = context;
		this.store = StatisticsDao.getInstance(context);
	}
}
