/*
 * Builds a chat input bar from the inputbox layout and sends typed text to a Cordova web view as a
 * JavaScript call. Click handlers toggle the more panel, its button grid and face pages, the two
 * emoticon icons and the voice/keyboard controls. setType chooses which buttons show, and the text
 * watcher reads the same type. The context must be a WebviewCacheActivity, because several
 * handlers cast it to call hideKeyBoard.
 */
package com.solrodor.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class InputBox extends LinearLayout {
	private Button moreButton;
	private Button sendButton;
    private PasteEditText editText;
    private ImageView emoticonNormalIcon;
    private ImageView emoticonCheckedIcon;
    
    // display mode set by setType, default is 0
    private int type;
    
    private LinearLayout bottomLayout;
    /**
     * Character cap enforced in afterTextChanged.
     */
    private final int maxLength = 500;
    
    // bottom
    private View moreContainerView;
    private View keyboardModeButton;
    private View voiceModeButton;
    private LinearLayout buttonContainer;
    private LinearLayout faceContainer;
    private ViewPager viewPager;
    private CordovaWebView cordovaWebView;
    /**
     * Name of the JavaScript function that callJavascript invokes; set through setUrl.
     */
    private String url;
    private Context context;
    private ImageView pictureButton;
    private ImageView takePictureButton;
    /**
     * Holds ee_1 to ee_75 once setupExpressionPages has run; createExpressionPage slices it by
     * page.
     */
    private List<String> expressionNames;
    
    private RelativeLayout editTextLayout;
    private View pressToSpeakButton;
    
    
    public InputBox(Context context) {
        super(context);
        // context must be assigned before initViews, which inflates the layout and builds adapters
        // with it.
        this.context = context;
         initViews();
    }
    
    public InputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
         initViews();
    }
    
    @SuppressLint("NewApi")
    public InputBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
         initViews();
    }
    
    
    
	/**
	 * Builds one grid of emoticons. Pages 1 to 3 take 20 names each, and page 4 takes the rest,
	 * ee_61 to ee_75, which is 15 names. Every page ends with a delete_expression entry, and an
	 * index outside 1 to 4 yields a page holding only that entry. The subList calls need at least
	 * 60 names in expressionNames.
	 */
	private View createExpressionPage(int index) {
		View view = View.inflate(context, R.layout.expression_gridview, null);
		ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		int perPageCount = 20;
		if (index == 1) {
			List<String> subList = expressionNames.subList(0, 0 + perPageCount);
			list.addAll(subList);
		} else if (index == 2) {
			List<String> subList = expressionNames.subList(20, 20 + perPageCount);
			list.addAll(subList);
		} else if (index == 3) {
			List<String> subList = expressionNames.subList(40, 40 + perPageCount);
			list.addAll(subList);
		} else if (index == 4) {
			List<String> subList = expressionNames.subList(60, expressionNames.size());
			list.addAll(subList);
		}
		list.add("delete_expression");
		final ExpressionAdapter adapter = new ExpressionAdapter(context, 1, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String filename = adapter.getItem(position);
				
				try {
					// While keyboardModeButton is visible the box is in voice mode and the text
					// field is hidden, so taps are ignored.
					if(keyboardModeButton.getVisibility() == View.VISIBLE){
						return;
					}
					if (!"delete_expression".equalsIgnoreCase(filename)) {
						// "ee_7" is the face that EmoticonParser tags "[face_07]".
						String number = filename.substring(3);
						editText.append(EmoticonParser.parseEmoticons(context, "[face_" + (number.length() == 1 ? "0" : "") + number + "]"));
					} else {
						// remove a whole emoticon tag before the cursor, otherwise one character
						if (!TextUtils.isEmpty(editText.getText())) {

							// Holds the selection start, which is the cursor position when nothing
							// is selected.
							int selectionEnd = editText.getSelectionStart();
							if (selectionEnd > 0) {
								String body = editText.getText().toString().substring(0, selectionEnd);
								// Example: with "hi[face_07]" and the cursor at 11, the last "["
								// is at 2. If containsEmoticon accepts "[face_07]", all 9
								// characters go; otherwise only the character before the cursor is
								// removed.
								int endIndex = body.lastIndexOf("[");
								if (endIndex != -1) {
									CharSequence cs = body.substring(endIndex, selectionEnd);
									if (EmoticonParser.containsEmoticon(cs.toString())) {
										editText.getEditableText().delete(endIndex, selectionEnd);
									} else {
										editText.getEditableText().delete(selectionEnd - 1, selectionEnd);
									}
								} else {
									editText.getEditableText().delete(selectionEnd - 1, selectionEnd);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure, such as a substring out of range, is logged and the tap is
					// dropped.
					Log.e("InputBox", Log.getStackTraceString(e));
				}

			}
		});
		return view;
	}
    
    
    private void initViews() {
        // findViews must run first, because the other two steps dereference the views it assigns.
        findViews();
        bindListeners();
        setupExpressionPages();
    }
    
    private void callJavascript(String url, String text) {
		// Example: url "onSend" and text she said "hi" give javascript:onSend("she said \"hi\"").
		// setCordovaWebview must have been called before this runs.
		final String call = "javascript:"+url+"(" + JSONObject.quote(text) + ")";
		cordovaWebView.loadUrl(call);
	}
    
    // Expression Icon List Build
    private List<String> buildExpressionNames (int expressionCount) {
    	
    	List<String> dataList = new ArrayList<String>();
		// Names run ee_1 through ee_count without zero padding; a count of 0 gives an empty list.
		for (int i = 1; i <= expressionCount; i++) {
    		String filename = "ee_" + i;
    		dataList.add(filename);
    	}
		
		return dataList;
    }
    
    //Face Page
    private void setupExpressionPages() {
    	// 75 matches the tags registered in EmoticonParser and the page split in createExpressionPage.
    	expressionNames = buildExpressionNames(75);
		
		List<View> 		viewList = new ArrayList<View>();
		
		View 	viewOne 	= createExpressionPage(1);
		View 	viewTwo		= createExpressionPage(2);
		View 	viewThree 	= createExpressionPage(3);
		View 	viewFour 	= createExpressionPage(4);

		viewList.add(viewOne);
		viewList.add(viewTwo);
		viewList.add(viewThree);
		viewList.add(viewFour);
			
		// The pager shows exactly these four pages in this order.
		viewPager.setAdapter(new ViewListPagerAdapter(viewList));
	}
    
    private void findViews() {
        // With attachToRoot true the layout's views become children of this LinearLayout, and v is
        // this box itself.
        View v = LayoutInflater.from(context).inflate(R.layout.inputbox, this, true);
        bottomLayout = (LinearLayout) v.findViewById(R.id.rl_bottom);
        moreContainerView = v.findViewById(R.id.more);
        takePictureButton = (ImageView) v.findViewById(R.id.btn_take_picture);
        pictureButton = (ImageView) v.findViewById(R.id.btn_picture);
        sendButton 	= (Button) v.findViewById(R.id.btn_send);
        moreButton	= (Button) v.findViewById(R.id.btn_more);
        editText = (PasteEditText) v.findViewById(R.id.et_sendmessage);
        editText.setFocusable(true);
        
        emoticonNormalIcon = (ImageView) v.findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) v.findViewById(R.id.iv_emoticons_checked);
        viewPager = (ViewPager) v.findViewById(R.id.vPager);
        buttonContainer = (LinearLayout) v.findViewById(R.id.ll_btn_container);
        faceContainer = (LinearLayout) v.findViewById(R.id.ll_face_container);
        keyboardModeButton = v.findViewById(R.id.btn_set_mode_keyboard);
        voiceModeButton = v.findViewById(R.id.btn_set_mode_voice);
        editTextLayout = (RelativeLayout) v.findViewById(R.id.edittext_layout);
        pressToSpeakButton = v.findViewById(R.id.btn_press_to_speak);
    }
    
    /**
     * Maps setType codes to button sets. 0 shows the voice toggle and the more button; 1 hides
     * both mode buttons; 2 swaps more for send; 3 combines 1 and 2; 4 does 3 and moves the text to
     * the top-left. Other codes change nothing. Cases only hide or show, so effects of an earlier
     * call can remain after a later one.
     */
    private void applyType(int type) {
    	switch (type) {
			case 0: // default mode
				showDefaultMode();
				break;
			case 1:
				hideModeButtons();
				break;
			case 2:
				showSendButton();
				break;
			case 3:
				hideButtonsShowSend();
				break;
			

			case 4:
				setTopGravityMode();
				break;
			default:
			break;
		}
	}
    
    // Event Listener
	private void bindListeners() {
    	moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: a closed panel opens on the button grid with the keyboard hidden, a
				// panel showing faces switches to the button grid, and a panel showing buttons
				// closes.
				if (moreContainerView.getVisibility() == View.GONE) {
					((WebviewCacheActivity) context).hideKeyBoard();
					moreContainerView.setVisibility(View.VISIBLE);
					buttonContainer.setVisibility(View.VISIBLE);
					faceContainer.setVisibility(View.GONE);
				} else {
					if (faceContainer.getVisibility() == View.VISIBLE) {
						faceContainer.setVisibility(View.GONE);
						buttonContainer.setVisibility(View.VISIBLE);
						emoticonNormalIcon.setVisibility(View.VISIBLE);
						emoticonCheckedIcon.setVisibility(View.INVISIBLE);
					} else {
						moreContainerView.setVisibility(View.GONE);
					}
				}
			}
		});
    	
    	sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the whole text, even when empty, then clears the field. setText("") fires
				// the text watcher, which brings back the more button unless type is 2 or 3.
				String text = editText.getText().toString();
				callJavascript(url, text);
				editText.setText("");
				faceContainer.setVisibility(View.GONE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				((WebviewCacheActivity) context).hideKeyBoard();
			}
		});
    	
    	emoticonNormalIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the panel on the face pages and swaps the emoticon icons; the checked
				// icon's listener reverses this and also closes the panel.
				moreContainerView.setVisibility(View.VISIBLE);
				emoticonNormalIcon.setVisibility(View.INVISIBLE);
				emoticonCheckedIcon.setVisibility(View.VISIBLE);
				buttonContainer.setVisibility(View.GONE);
				faceContainer.setVisibility(View.VISIBLE);
				
				((WebviewCacheActivity) context).hideKeyBoard();
			}
		});
    	
    	emoticonCheckedIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.GONE);
				moreContainerView.setVisibility(View.GONE);
			}
		});
    	
    	// Same toggle as the more button, bound to the panel itself.
    	moreContainerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreContainerView.getVisibility() == View.GONE) {
					((WebviewCacheActivity) context).hideKeyBoard();
					moreContainerView.setVisibility(View.VISIBLE);
					buttonContainer.setVisibility(View.VISIBLE);
					faceContainer.setVisibility(View.GONE);
				} else {
					if (faceContainer.getVisibility() == View.VISIBLE) {
						faceContainer.setVisibility(View.GONE);
						buttonContainer.setVisibility(View.VISIBLE);
						emoticonNormalIcon.setVisibility(View.VISIBLE);
						emoticonCheckedIcon.setVisibility(View.INVISIBLE);
					} else {
						moreContainerView.setVisibility(View.GONE);
					}
				}
			}
		});
    	
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
				}else{
					editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
				
			}
		});
    	
        editText.addTextChangedListener(new TextWatcher() {
			private int count = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int arg3) {
				
				// The more button shows only for an empty field when type is not 2 or 3. Type 4 is
				// not excluded, so clearing the field there shows the more button again.
				if (TextUtils.isEmpty(s) && (type != 3 && type != 2)) {
					moreButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int selectionEnd = editText.getSelectionEnd();
				if (selectionEnd > maxLength) {
					// The cut runs from maxLength up to the cursor, so text after the cursor is
					// kept. For example, with the cursor at 503, characters 500 to 502 are
					// removed.
					s.delete(maxLength, selectionEnd);
					Toast.makeText(context, "已超出长度限制，不能再输入了", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the panel and resets the icons; the button grid and face containers
				// keep their state for the next open.
				if (moreContainerView.getVisibility() == View.VISIBLE) {
					moreContainerView.setVisibility(View.GONE);
					emoticonNormalIcon.setVisibility(View.VISIBLE);
					emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        voiceModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((WebviewCacheActivity) context).hideKeyBoard();
				// Voice mode hides the text field and panel and shows the press-to-speak button
				// and keyboard toggle. It always shows more instead of send, whatever the text.
				editTextLayout.setVisibility(View.GONE);
				moreContainerView.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				keyboardModeButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
				pressToSpeakButton.setVisibility(View.VISIBLE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.GONE);
			}
		});
        
        keyboardModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextLayout.setVisibility(View.VISIBLE);
				moreContainerView.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				voiceModeButton.setVisibility(View.VISIBLE);
				editText.requestFocus();
				pressToSpeakButton.setVisibility(View.GONE);
				// Recomputes more and send from the current text, since voice mode forced the more
				// button; type is not consulted here.
				if(TextUtils.isEmpty(editText.getText().toString())){
					moreButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}else{
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}
		});
        
        pictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        takePictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    }
	
	private void showDefaultMode() {
    	voiceModeButton.setVisibility(View.VISIBLE);
		keyboardModeButton.setVisibility(View.GONE);
		
		moreButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
	}
	 
	private void hideModeButtons() {
    	keyboardModeButton.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.GONE);
	}

	private void showSendButton() {
		
		moreButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}
	
	private void hideButtonsShowSend() {
		keyboardModeButton.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}

	private void setTopGravityMode() {
		keyboardModeButton.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
	}
	
	
	public void setCordovaWebview(CordovaWebView cordovaWebView) {
		this.cordovaWebView = cordovaWebView;
	}


	public void setType(int type){
		// The stored value also governs later text changes, so typing can change the buttons that
		// applyType set.
		this.type = type;
		applyType(type);
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
