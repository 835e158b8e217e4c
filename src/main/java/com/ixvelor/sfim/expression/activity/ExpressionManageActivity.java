/*
 * Shows the user's saved expressions in a four-column drag grid and lets the user add, delete and
 * reorder them. The in-memory list always has an add-icon entry at index 0, followed by the rows
 * loaded from ExpressionDao in sort order. The adapter shares this same list, so every change is
 * followed by notifyDataSetChanged. The action-bar text toggles edit mode. In edit mode a tap
 * moves an item into a pending-deletion list, and pressing the text again writes the new order and
 * the deletions to the database. Outside edit mode, tapping the add icon opens an image chooser
 * whose result goes to ExpressionUtils.addExpression, after which the list is reloaded.
 */
package com.ixvelor.sfim.expression.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.gridview.DragGridView;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.expression.adapter.ExpressionAdapter;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpressionManageActivity extends TActionBarActivity
		implements ExpressionAdapter.EditModeListener {

	private ExpressionAdapter adapter;
	private TextView rightTextView;
	private DragGridView gridView;
	private ExpressionBean addIconBean;

	/**
	 * Backs the adapter directly. Index 0 is the add icon, so real expressions start at 1 and
	 * their count is size() - 1.
	 */
	private List<ExpressionBean> expressions = new ArrayList<ExpressionBean>();
	/**
	 * Expressions removed in edit mode but not yet deleted from the database;
	 * saveExpressions(true) writes them out and reloadExpressions discards them.
	 */
	private List<ExpressionBean> deletedExpressions = new ArrayList<ExpressionBean>();
	private static final String TAG = ExpressionManageActivity.class.getSimpleName();

	public static void start(Context context) {
		Intent intent = new Intent(context, ExpressionManageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 保存表情到数据库
	 */
	private void saveExpressions(boolean needDelete) {
		// Sort values follow list position, and the add icon takes 0, so the first real expression
		// is stored with sort 1; e.g. [add, A, B] gives A=1 and B=2.
		for (int i = 0; i < expressions.size(); i++) {
			expressions.get(i).setSort(i);
		}
		// saveAll skips entries whose url is empty, and for urls already stored it only updates
		// sort.
		ExpressionDao.getInstance(this).saveAll(expressions);
		if (needDelete) {
			ExpressionDao.getInstance(this).deleteAll(deletedExpressions);
			// 删除之后，需要清空
			deletedExpressions.clear();
		}
	}

	/**
	 * 加入添加表情的图标
	 */
	private void addAddIcon() {
		addIconBean = new ExpressionBean();
		addIconBean.setAddicon(true);
		expressions.add(addIconBean);
	}

	/**
	 * 重新加载表情
	 */
	private void reloadExpressions() {
		// Both lists are emptied first, so the add icon lands at index 0 and stale pending
		// deletions are dropped.
		expressions.clear();
		deletedExpressions.clear();
		addAddIcon();
		// Rows come back ordered by sort ascending, so the grid shows the last saved order.
		expressions.addAll(ExpressionDao.getInstance(this).queryAll());
		// 刷新表情列表
		adapter.notifyDataSetChanged();
		// 刷新标题
		updateTitle(expressions.size() - 1);
	}

	private void initRightText() {
		rightTextView = ActionBarRightViews.addRightTextView(this, getString(R.string.expression_manage));
	}

	private void initGridView() {
		adapter = new ExpressionAdapter(expressions, this, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap deletes; outside it, only the add tile at position 0 reacts.
				if (adapter.getEditMode()) {
					if (position != 0) {// 非添加图片的图标
						// 删除表情
						ExpressionBean bean = expressions.get(position);
						// The removal stays in memory until the right text is pressed again;
						// leaving edit mode with back does not write it.
						deletedExpressions.add(bean);
						expressions.remove(position);

						updateTitle(expressions.size() - 1);
						adapter.notifyDataSetChanged();
					}

				} else {
					if (position == 0) {// 添加图片
						// The limit counts real expressions only: with 300 stored, size() is 301
						// and the chooser is not opened.
						if ((expressions.size() - 1) >= 300) {
							ToastUtil.show(ExpressionManageActivity.this, getString(R.string.over_expression_num));
							return;
						}

						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						// Request code 1 is the one onActivityResult checks for.
						startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
					}
				}
			}
		});

	}

	private void initRightTextClick() {
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode through this text is the only path in this class that persists
				// order and deletions.
				if (adapter.getEditMode()) {
					// 设置为非编辑模式
					adapter.setEditMode(false);
					// 保存数据
					saveExpressions(true);
					// 更新右边文字
					rightTextView.setText(getString(R.string.expression_manage));
					rightTextView.setTextColor(getResources().getColor(R.color.actionbar_right_text_color));
				} else {
					// 设置为编辑模式
					adapter.setEditMode(true);
					rightTextView.setText(getString(R.string.complete));
					rightTextView.setTextColor(getResources().getColor(R.color.green_36e44e));
				}
			}

		});

	}

	private void initViews() {
		gridView = (DragGridView) findViewById(R.id.expression_manage_grid);
		gridView.setNumColumns(4);
	}

	@Override
	public void onEditStart() {
		// Called through the adapter's notifyEditStart. It enters edit mode the same way the right
		// text does and saves nothing.
		if (!adapter.getEditMode()) {
			//设置为编辑模式
			adapter.setEditMode(true);
			rightTextView.setText(getString(R.string.complete));
			rightTextView.setTextColor(getResources().getColor(R.color.green_36e44e));

		}
	}


	/**
	 * length is the number of real expressions, i.e. the list size minus the add icon.
	 */
	public void updateTitle(int length) {
		setTitle(String.format(getString(R.string.add_expression), length));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any other result the method returns before calling super.
		if (resultCode != RESULT_OK) return;

		if (requestCode == 1) {
			String rPath = "";
			try {
				// A failed resolution is logged and leaves rPath empty, which leads to the failure
				// dialog below.
				rPath = FilePathResolver.getFilePathFromUri(this, data.getData());
			} catch (Exception e) {
				LogUtil.error(TAG, "选取表情异常" + Log.getStackTraceString(e));
			}

			if (TextUtils.isEmpty(rPath)) {
				DialogHelper.showFinishedDialog((Context) this, R.drawable.icon_addemoji_failed, getString(R.string.add_failed), (DialogHelper.FinishListener) null);
				return;
			}
			// 路径正常，开始添加表情
			LoadingDialog.show(this, getString(R.string.adding_expression), false);

			// The resolved path is parsed as a Uri, and only its path part is used to build the
			// File.
			Uri uri = Uri.parse(rPath);
			ExpressionUtils.addExpression(new File(uri.getPath()), ExpressionUtils.resolveUri(this, data.getData()), new ExpressionUtils.AddExpressionCallback() {
				@Override
				public void onSuccess(String message) {
					// On success the list is rebuilt from the database, so the new row appears at
					// its stored sort position.
					LoadingDialog.dismiss();
					// 重新加载数据
					reloadExpressions();
					DialogHelper.showFinishedDialog((Context) ExpressionManageActivity.this, R.drawable.icon_addemoji_sucess, getString(R.string.add_success), (DialogHelper.FinishListener) null);
				}

				@Override
				public void onFailure(String message) {
					LoadingDialog.dismiss();
					DialogHelper.showFinishedDialog((Context) ExpressionManageActivity.this, R.drawable.icon_addemoji_failed, message, (DialogHelper.FinishListener) null);
				}
			});

		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {

		// Back first leaves edit mode without saving; only a second back closes the screen.
		if (adapter.getEditMode()) {
			adapter.setEditMode(false);
			rightTextView.setText(getString(R.string.expression_manage));
			rightTextView.setTextColor(getResources().getColor(com.zenrinex.avchat.R.color.white));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expressionmanager);

		// The grid and right text must exist before their listeners and adapter are attached, and
		// the adapter must exist before reloadExpressions notifies it.
		initViews();
		initRightText();
		initRightTextClick();
		initGridView();

		reloadExpressions();
	}
}
