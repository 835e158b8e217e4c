/*
 * A chat screen for a one-to-one robot session, built on the shared message activity. On create it
 * sets the title and creates the API client. It calls the greeting request if the stored greeting
 * time is missing, is not numeric or is more than ten minutes old. Three quick labels send their
 * own text when tapped. Two keyed state handlers react to a label evaluation and to a question
 * click: the first counts unsolved answers and posts an evaluation, and the second reports the
 * chosen question and sends its text. Server replies are ignored, except greeting success, which
 * records the time.
 */
package com.ixvelor.sfim.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.session.model.EvaluateQuestionParams;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.RecommendQuestionParams;
import com.ixvelor.sfim.utils.PreferenceUtil;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;

import java.util.HashMap;
import java.util.Map;

public class RobotActivity extends AbsMessageActivity implements View.OnClickListener {

    /**
     * Resolved once, when the class is first loaded, through the application instance. That
     * instance must exist by then, and the texts stay in the language that was current at that
     * moment.
     */
    private static final String[] quickLabels = new String[] {
        NimApplication.getInstance().getString(R.string.create_dissolve_company),
        NimApplication.getInstance().getString(R.string.add_manage_employees),
        NimApplication.getInstance().getString(R.string.attendance_card)
    };

    private LinearLayout labelContainer;

    /**
     * Counts consecutive unsolved evaluations; a solved one resets it to 0, and sendEvaluation
     * flags the request once it reaches 3.
     */
    private int unsolvedCount = 0;

    private ApiRequests robotApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.fslinker_online_service));

        robotApi = new ApiRequests(this);
        hideInputExtras();

        // 访问时间相隔10分钟以上时才进行问候
        String ttl = PreferenceUtil.getDecryptedString(this, "robot_info", "robot_greet_space", null);
        // Example: a stored time of 1,000,000 ms and a current time of 1,700,000 ms give a
        // difference of 700,000. That is above the 600,000 ms limit, so the greeting is requested;
        // any difference at or under 600,000 skips it.
        if(StringUtil.isEmpty(ttl) || (!CommonHelper.isDigitsOnly(ttl))) {
            requestGreeting();
        } else {
            long lastGreetTime = Long.parseLong(ttl);
            long diff = System.currentTimeMillis() - lastGreetTime;
            if(diff > 10 * 60 * 1000) {
                requestGreeting();
            }
        }
    }

    /**
     * Creates one inflated TextView per quick label, all sharing this activity as click listener.
     * onClick only acts on views whose id is tv_label, so the label layout must carry that id.
     */
    private void addLabels() {
        LabelHolder lh;
        for(String lb : quickLabels) {
            lh = new LabelHolder(this, labelContainer);
            lh.labelView.setText(lb);
            lh.labelView.setOnClickListener(this);
            labelContainer.addView(lh.labelView);
        }
    }

    /**
     * The time is stored only on success, so after a failed call the next visit tries again.
     */
    private void requestGreeting() {
        robotApi.clearBuddyRequests(new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                PreferenceUtil.putString(RobotActivity.this, "robot_info", "robot_greet_space", "" + System.currentTimeMillis());
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * With CLEAR_TOP, if this screen is already in the task, the screens above it are closed
     * rather than a second copy being stacked over them.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("from", 1);
        intent.setClass(context, RobotActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as start, but it fills the caller's intent, so any extras already on that intent go
     * along and the passed object itself is modified.
     */
    public static void startWithIntent(Context context, String account, Intent intent) {
        intent.putExtra("account", account);
        intent.putExtra("from", 1);
        intent.setClass(context, RobotActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * After the parent's view setup, shows the robot label row and fills it with the quick labels.
     */
    @Override
    protected void initViews() {
        super.initViews();
        labelContainer = (LinearLayout) findViewById(R.id.ll_labels);
        findViewById(R.id.robot_label).setVisibility(View.VISIBLE);
        addLabels();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    @Override
    public void onAvatarClick(IMMessage message) {

    }

    @Override
    public void onAvatarLongClick(IMMessage message) {

    }

    @Override
    protected void addItem(int position, MsgListItem item) {
        // Null items are dropped before reaching the parent list.
        if(item == null) {
            return;
        }

        // 机器人会话不显示转任务
        item.setShowTransformTask(false);
        super.addItem(position, item);
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> items) {
        super.bindRefreshTypes(items);

        // Each state handler is looked up by its key; a null Bundle is ignored.
        items.put("label_click_event", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if(state == null) {
                    return;
                }

                String context = state.getString("context");
                boolean solved = state.getBoolean("solved");

                // The count changes before the evaluation is sent, so the current answer is
                // included. Three unsolved answers in a row give 1, 2 and 3, and the third request
                // has isThirdNoSolved set; any solved answer resets the count to 0 first.
                if(!solved) {
                    unsolvedCount++;
                } else {
                    unsolvedCount = 0;
                }

                // 评价
                sendEvaluation(context, solved);
            }
        });

        items.put("question_click_event", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if(state == null) {
                    return;
                }

                int question = state.getInt("questionId");
                String content = state.getString("content");

                // The question id is reported to the server, then its text is sent into the chat
                // with no extension map.
                recommendQuestion(question);

                sendTextWithExtension(content, null);
            }
        });
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed evaluation is neither retried nor
     * shown.
     */
    private void sendEvaluation(String context, boolean solved) {
        EvaluateQuestionParams eqp = new EvaluateQuestionParams();
        eqp.context = context;
        eqp.solved = solved;
        eqp.isThirdNoSolved = (unsolvedCount >= 3);

        robotApi.evaluateQuestion(eqp, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    private void recommendQuestion(int questionId) {
        RecommendQuestionParams rqp = new RecommendQuestionParams();
        rqp.questionId = questionId;
        robotApi.recommendQuestion(rqp, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                // ignored
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only quick-label taps are handled.
        if(v.getId() != R.id.tv_label) {
            return;
        }

        TextView tv = (TextView) v;
        if(tv.getText() == null) {
            return;
        }

        // Unlike question clicks, label text goes out with a keyword extension set to "input".
        Map<String, Object> ext = new HashMap<>();
        ext.put("keyword", "input");
        sendTextWithExtension(tv.getText().toString(), ext);
    }

    /**
     * Inflates one label against the container so it gets layout params, without attaching it;
     * addLabels adds it.
     */
    class LabelHolder {

        TextView labelView;

        public LabelHolder(Context context, ViewGroup parent) {
            labelView = (TextView) LayoutInflater
                    .from(context)
                    .inflate(R.layout.robot_activity_lables_item, parent, false);
        }
    }
}
