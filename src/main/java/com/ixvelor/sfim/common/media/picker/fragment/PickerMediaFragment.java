/*
 * Shows a grid of media items taken from the host activity and reports taps back to it. The host
 * must be both a PickerAlbumActivity and a SelectionCallback, because readArguments and onAttach
 * cast it to each type. After onCreateView inflates the layout, onActivityCreated copies the
 * host's list and options into this fragment and builds the adapter over that copy. Later,
 * setMediaList refills the same list and swaps in a new adapter, while syncSelection and
 * refreshItem update the existing grid.
 */
package com.ixvelor.sfim.common.media.picker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.media.picker.adapter.MediaGridAdapter;
import com.ixvelor.sfim.common.media.picker.activity.PickerAlbumActivity;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件显示的fragment
 */
public class PickerMediaFragment extends TFragment implements AdapterView.OnItemClickListener {
  private GridView gridView;
  private MediaGridAdapter adapter;
  /**
   * This list object is shared with the adapter and passed to the callback on every tap, so it is
   * refilled in place rather than replaced.
   */
  private List<MediaItem> mediaList;
  private SelectionCallback callback;
  private boolean multiSelect;
  private int selectLimit;

  /**
   * This runs from onActivityCreated. The limit falls back to 9 when the key is absent, and the
   * multi-select flag falls back to false.
   */
  private void readArguments() {
    Bundle arguments = getArguments();
    // 读取多选参数
    mediaList = new ArrayList<>();
    mediaList.addAll(((PickerAlbumActivity) getActivity()).getMediaList());
    multiSelect = arguments.getBoolean("muti_select_mode");
    selectLimit = arguments.getInt("muti_select_size_limit", 9);
  }

  private void setupGrid() {
    // getView() already holds the inflated layout, because onCreateView has returned by now. The
    // first adapter gets media type 0.
    gridView = (GridView) getView().findViewById(R.id.picker_images_gridview);
    adapter = new MediaGridAdapter(getActivity(), this.mediaList, gridView, multiSelect,
      0, selectLimit);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(this);
  }

  public void refreshItem(int position) {
    if (adapter != null) {
      adapter.refreshItem(position);
    }
  }

  /**
   * 根据已选中 media item 同步更新列表中的选择状态
   */
  public void syncSelection(List<MediaItem> selection) {
    // 同步selection的选择状态
    if (selection == null) {
      return;
    }
    // Items are matched by getIndex(), not by position, and only the first match is updated. For
    // example, an entry with index 5 and selected true marks the list item whose index is 5;
    // entries with no match are skipped.
    for (int i = 0; i < selection.size(); i++) {
      MediaItem item = selection.get(i);
      int itemIndex = item.getIndex();
      boolean selected = item.isSelected();
      for (int j = 0; j < mediaList.size(); j++) {
        MediaItem existItem = mediaList.get(j);
        if (existItem.getIndex() == itemIndex) {
          existItem.setSelected(selected);
          break;
        }
      }
    }
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 设置MediaItem list
   */
  public void setMediaList(List<MediaItem> mediaList, int mediaType) {
    // update UI
    gridView.setAdapter(null);
    // gridView is used before this line, so this method is only usable after onActivityCreated. A
    // null argument leaves the grid empty.
    if (this.mediaList == null) {
      this.mediaList = new ArrayList<>();
    } else {
      this.mediaList.clear();
    }
    if (mediaList != null) {
      this.mediaList.addAll(mediaList);
    }
    // The new adapter carries the new media type, but keeps the multi-select flag and limit read
    // at creation.
    adapter = new MediaGridAdapter(getActivity(), this.mediaList, gridView, multiSelect,
      mediaType, selectLimit);
    gridView.setAdapter(adapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // 读取传入的参数
    readArguments();

    // 初始化gridview
    setupGrid();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A callback that is already set is kept. Otherwise the host must implement SelectionCallback,
    // or the cast throws ClassCastException.
    if (callback == null) {
      callback = (SelectionCallback) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.picker_images_fragment, container, false);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    callback.onMediaClicked(this.mediaList, position);
  }

  public interface SelectionCallback {
    void onMediaClicked(List<MediaItem> list, int index);

    void onMediaChecked(MediaItem item);
  }

}
