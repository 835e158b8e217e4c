/*
 * Holds an Activity so that launchAudioComment can open CommentWithAudioActivity through its
 * static start method. The nested listener interface declares no methods.
 */
package com.ixvelor.sfim.dickonline.media;

import android.app.Activity;

import com.ixvelor.sfim.dickonline.activity.CommentWithAudioActivity;

public class CommentAudioLauncher {

  private Activity activity;

  private PopupActionListener listener;

  public CommentAudioLauncher(Activity activity, PopupActionListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public void launchAudioComment() {
    //启动语音评论页面
    CommentWithAudioActivity.start(activity);
  }

  public interface PopupActionListener {
  }

}
