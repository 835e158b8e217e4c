/*
 * Gathers locally stored diagnostics and hands them to uploaders: saved crash log files,
 * number-time records and login information. A helper also saves a new crash log stamped with the
 * current time. Each upload method builds its store or builder from the context given at
 * construction and starts an uploader only when there is something to send. The upload callbacks
 * take no action, so callers learn nothing about success or failure.
 */
package com.ixvelor.sfim.cache2;

import android.content.Context;

import com.ixvelor.sfim.report.CrashReporter;
import com.ixvelor.sfim.report.ErrorUploader;
import com.ixvelor.sfim.report.LoginReportBuilder;
import com.ixvelor.sfim.report.LoginUploader;
import com.ixvelor.sfim.report.NumberTimeStore;
import com.ixvelor.sfim.report.NumberUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ErrorToaster {

	private Context context;

	public ErrorToaster(Context context) {
		this.context = context;
	}

	public void uploadLogFiles() {
		CrashReporter reporter = new CrashReporter(context);
		List<File> leftFiles = reporter.listCrashLogs();
		if (!leftFiles.isEmpty()) {
			Iterator<File> iterator = leftFiles.iterator();
			// Each leftover log file gets its own uploader, so one upload is started per file.
			while (iterator.hasNext()) {
				File file = iterator.next();
				ErrorUploader uploader = new ErrorUploader(context, file);
				uploader.upload(new ErrorUploader.Callback() {
					@Override
					public void onSuccess(String errorId) {
					}

					@Override
					public void onFailure(String reason) {
					}
				});
			}
		}
	}

	public void saveLog(String info) {
		// The time part uses hyphens rather than colons between hours, minutes and seconds.
		String time = formatTime("yyyy-MM-dd HH-mm-ss");
		new CrashReporter(context).saveCrashLog(info, time);
	}

	public String formatTime(String pattern) {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// The pattern-only SimpleDateFormat constructor uses the device's default locale and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	public void uploadCrashRecords() {
		NumberTimeStore store = new NumberTimeStore(context);
		JSONArray records = store.getNumberTimeRecords();
		// An empty record array sends nothing.
		if (records.length() > 0) {
			NumberUploader uploader = new NumberUploader(context, records);
			uploader.upload(new NumberUploader.Callback() {
				@Override
				public void onSuccess(String id) {
				}

				@Override
				public void onFailure(String reason) {
				}
			});
		}
	}

	public void uploadEvents(){
		LoginReportBuilder eventBuilder = new LoginReportBuilder(context);
		JSONArray events = eventBuilder.buildLoginInfo();
		// The login uploader is created only when the builder produced at least one entry.
		if(events.length()>0){
			LoginUploader uploader = new LoginUploader(events);
			uploader.upload(new LoginUploader.Callback() {
				@Override
				public void onSuccess(String id) {
				}

				@Override
				public void onFailure(String reason) {
				}
			});
		}
	}
}
