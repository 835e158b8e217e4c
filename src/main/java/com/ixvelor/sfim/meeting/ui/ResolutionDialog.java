/*
 * The constructor builds the message text and an AlertDialog from the resolution, but only show()
 * displays it. The message is the topic, then a line of executor names joined by "、" if there are
 * any, then the review date if it is positive.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.MeetingResolutionBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The full text of one resolution of a meeting issue: topic, executors and review date.
 */
public class ResolutionDialog {

    private final AlertDialog dialog;

    /** position is the resolution's index within its issue (0 shows as "决议1"). */
    public ResolutionDialog(Context context, int position, String issueTopic, MeetingResolutionBean resolution) {
        StringBuilder text = new StringBuilder();
        text.append(resolution.getResolutionTopic() == null ? "" : resolution.getResolutionTopic());
        if (resolution.getExecutorList() != null && !resolution.getExecutorList().isEmpty()) {
            text.append("\n\n执行人：");
            for (int i = 0; i < resolution.getExecutorList().size(); i++) {
                ParticipantsBean executor = resolution.getExecutorList().get(i);
                if (i > 0) {
                    text.append("、");
                }
                // Falls back to the account when an executor has no name.
                text.append(executor.getName() != null ? executor.getName() : executor.getAccount());
            }
        }
        // A review date of 0 or less counts as unset and is left out.
        if (resolution.getReviewDate() > 0) {
            text.append("\n复核日期：")
                    .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(resolution.getReviewDate())));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle((issueTopic == null ? "" : issueTopic + " - ") + "决议" + (position + 1))
                .setMessage(text.toString())
                .setPositiveButton(R.string.confirm, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
