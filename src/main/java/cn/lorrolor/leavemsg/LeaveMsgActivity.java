/*
 * Shows a leave-message form with up to four input fields and a collapsible notice, and sends what
 * the user enters as a JSON status text through ChatManager. onCreate binds the views in
 * initResource, then setupFields reads the leave-message config to set each field's visibility,
 * hint, icon and required flag and to fill the notice, and only then attaches the click and text
 * listeners. On submit the input is checked either by fixed offline rules or field by field with
 * validateField, then a JSON object with site, waiter, template, guest and contact data is passed
 * to sendStatusText, and showTip opens a dialog whose confirm closes the page. Two text watchers
 * strip disallowed characters from the name field and cap the message at 200 characters.
 */
package cn.lorrolor.leavemsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import config.LeaveMsgConfig;
import config.LeaveMsgParam;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import logging.Logger;

import chat.ui.ChatManager;

import app.chat.payload.MessageIds;

import org.json.JSONObject;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import im.conversation.ImSessionManager;


import app.util.CountdownScheduler;
import app.util.ToastManager;

/**
 * 留言表单页面
 *
 */
public class LeaveMsgActivity extends NBaseActivity
{
    //问题列表面板
    public LinearLayout leaveMsgLayout1;   // 名称布局框
    public LinearLayout leaveMsgLayout2;   // 电话布局框
    public LinearLayout leaveMsgLayout3;   // 邮箱布局框
    public LinearLayout leaveMsgLayout4;   // 留言文字框
    public RelativeLayout noticeMoreLayout;    // 通知更多布局框
    public LinearLayout noticeLayout;  // 通知框
	/**
	 * Selects the submit branch; setupFields sets it to false whenever the config has a non-empty
	 * param list.
	 */
	public boolean offlineMode =false;
	public TextView submitView;
	public TextView noticeView;
	public EditText editLeaveMsg1;
	public EditText editLeaveMsg2;
	public EditText editLeaveMsg3;
	public EditText editLeaveMsg4;
	public ChatSession mLeaveMsg;
	public ImageView noticeDownIcon;
	public ImageView noticeUpIcon;
	/**
	 * 0 means the notice is clamped to 3 lines, 1 means it shows every line; the notice click
	 * handler flips between the two.
	 */
	public int expandState = 0;    // 通知内容展开状态
	public int screenHeight;
	public ImageView leaveIcon1;
	public ImageView leaveIcon2;
	public ImageView leaveIcon3;
	public ImageView leaveIcon4;

    /**字段是否是必选 **/
    public boolean isRequired1 = false;
    public boolean isRequired2 = false;
    public boolean isRequired3 = false;
    public boolean isRequired4 = false;
    
    /**
     * Written once by the notice's global layout listener, because a TextView's line count is only
     * known after layout.
     */
    public int lineCount;      // 行数
	public String tmpStr1 = "";
	public String tmpStr2 = "";
	public String tmpStr3 = "";
	public String tmpStr4 = "";
    /**
     * Created in onCreate before mTextWatcher is attached, since that watcher calls it on every
     * change to the name field.
     */
    public CountdownScheduler debouncer;   // 视图延迟器

	/** 提示框按钮监听 */
	public XNGeneralDialog.CustomDialogListener dialogCallback = new XNGeneralDialog.CustomDialogListener() {

		@Override
		public void onCancel(String title) {
		}

		@Override
		public void confirm(String title) {
			finish();
		}
	};
	
    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_leavemsgpage;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When this callback is delivered, the application context is stored on ChatSdk and the
		// form is closed rather than rebuilt for the new configuration.
		super.onConfigurationChanged(newConfig);
		//记录应用上下文后关闭页面
		ChatSdk.appContext = getApplicationContext();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The session supplies templateId, the submit time and the machine id used by the submit
        // handler, so it must be fetched before any click can arrive.
        mLeaveMsg = ChatSdk.getSession();

        // initResource must run first: setupFields writes hints, visibility and icons into the
        // views it binds.
        initResource(); // 初始化资源
        setupFields();

        // 重发失败消息
        ChatManager.getInstance().resendFailedMessages();

        // 事件监听 - 关闭留言
        TextView closeLeaveMsg = (TextView) findView(R.id.tv_closeleave);
        closeLeaveMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 通知更多点击
         */
        noticeMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Toggles between the 3-line clamp and unlimited lines, swapping the up and down
                // arrows to match the new state.
                if (expandState == 1)
                {// 展开状态
                    noticeView.setMaxLines(3);
                    noticeView.requestLayout();
                    noticeUpIcon.setVisibility(View.GONE);
                    noticeDownIcon.setVisibility(View.VISIBLE);
                    expandState = 0;
                }
                else if (expandState == 0)
                {// 折叠状态
                    noticeView.setMaxLines(Integer.MAX_VALUE);
                    noticeView.requestLayout();
                    noticeUpIcon.setVisibility(View.VISIBLE);
                    noticeDownIcon.setVisibility(View.GONE);
                    expandState = 1;
                }
            }
        });

        // 事件监听 - 留言留言
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without a chat state there is no waiter id to send, so the click does
                    // nothing.
                    im.session.ChatSession chatState = ChatManager.getInstance().getChatState();
                    if (chatState == null)
                    {
                        return;
                    }

                    String name = editLeaveMsg1.getText().toString().trim();
                    String content = editLeaveMsg4.getText().toString().trim();// 留言内容

                    if (offlineMode)
                    {// 离线模式
						String phone = editLeaveMsg2.getText().toString();// 电话
						String mail = editLeaveMsg3.getText().toString().trim();// 邮箱
						if (TextUtils.isEmpty(content) || TextUtils.isEmpty(name))
						{
							String tipStr;
							if (TextUtils.isEmpty(content)) {
								tipStr = getResources().getString(R.string.xn_tt_leavemsgtip_content);
							}
							else {
								tipStr = getResources().getString(R.string.xn_tt_leavemsgtip_name);
							}
							showAlert(tipStr);
						}
						else if (TextUtils.isEmpty(mail) && TextUtils.isEmpty(phone))
						{
							showAlert(getResources().getString(R.string.xn_tt_leavemsgtip_phoneormail));
						}
						else if (!TextUtils.isEmpty(phone) && isInvalidPhone(phone))
						{
							showAlert(getResources().getString(R.string.xn_tt_leavemsgtip_truephone));
						}
						else if (isInvalidEmail(mail) && (!TextUtils.isEmpty(mail)))
						{
							showAlert(getResources().getString(R.string.xn_tt_leavemsgtip_trueemail));
						}
						else
						{
							// Offline payload uses the cached user name as guestname rather than
							// the typed name, and labels the terminal "Android".
							JSONObject retParams = new JSONObject();
							retParams.put("siteid", ChatSdk.siteId);
							retParams.put("kfid", chatState.waiterId);
							retParams.put("templateid", mLeaveMsg.templateId);
							retParams.put("content", content);
							retParams.put("leavemessageid",MessageIds.generateMessageId());
							retParams.put("guestid", ImSessionManager.getInstance().getCurrentUserId());
							retParams.put("guestname", ImSessionManager.getInstance().getCachedUserName());
							retParams.put("email", mail);
							retParams.put("phone", phone);// 电话
							retParams.put("submittime", mLeaveMsg.getTime_millis());
							retParams.put("start_page_url", "");// 留言起始页面地址
							retParams.put("start_page_titl", "");// 留言起始页面
							retParams.put("terminal", "Android");
							ChatManager.getInstance().sendStatusText(retParams.toString());
						}
					}
					else
					{// 在线模式
						// The && chain stops at the first failing field, so only one field at a
						// time is marked red or reported.
						if (validateField(isRequired1 , editLeaveMsg1 , 0) &&
								validateField(isRequired2 , editLeaveMsg2 , 1) &&
								validateField(isRequired3 , editLeaveMsg3 , 2) &&
								validateField(isRequired4 , editLeaveMsg4 , 3))
						{
							JSONObject retParams = new JSONObject();
							retParams.put("siteid", ChatSdk.siteId);
							retParams.put("kfid", chatState.waiterId);
							retParams.put("templateid", mLeaveMsg.templateId);
							retParams.put("content", content);
							retParams.put("leavemessageid",MessageIds.generateMessageId());
							retParams.put("guestid", ImSessionManager.getInstance().getCurrentUserId());

							/**留言姓名为空，使用默认访客名**/
							if (TextUtils.isEmpty(name))
							{
								// The guest name falls back in this order: typed name, then cached
								// user name, then "guest" plus the machine id.
								String userName = ImSessionManager.getInstance().getCachedUserName();
								if (TextUtils.isEmpty(userName) )
								{
									userName = "guest" + mLeaveMsg.getMachineId();
								}
								name = userName;
							}
							retParams.put("guestname", name);
							retParams.put("email", editLeaveMsg3.getText().toString().trim());
							retParams.put("phone", editLeaveMsg2.getText().toString());// 电话
							retParams.put("submittime", mLeaveMsg.getTime_millis());
							retParams.put("start_page_url", "");// 留言起始页面地址
							retParams.put("start_page_titl", "");// 留言起始页面
							retParams.put("terminal", "Android App");
							retParams.put("ip","");
							// Online payload adds an empty ip and the session's forbiddend value;
							// guestname here is the typed name or its fallback.
							retParams.put("forbidden", ChatSdk.getSession().forbiddend);

							ChatManager.getInstance().sendStatusText(retParams.toString());
							Logger.withTag("留言-内容").print(retParams.toString());
						}
						else
						{
							return;
						}
					}
					// 提示信息
					showTip();
				}
				catch (Exception e)
				{
					// A JSON or other exception is printed and swallowed, so the success dialog is
					// not shown for that click.
					e.printStackTrace();
				}
			}
		});

        // 留言内容字段限制
        debouncer = new CountdownScheduler();
        editLeaveMsg1.addTextChangedListener(mTextWatcher);
        // Phone keyboard for the second field and email keyboard for the third, matching the phone
        // and email checks validateField applies to keys 1 and 2.
        editLeaveMsg2.setInputType(InputType.TYPE_CLASS_PHONE);
        editLeaveMsg3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editLeaveMsg4.addTextChangedListener(mLeaveWatcher);
        WindowManager m = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = m.getDefaultDisplay();
        // Used by the name watcher's toast to place it half the screen height below the top, e.g.
        // 960 pixels on a 1920-pixel display.
        screenHeight = display.getHeight();

	}

	//初始化资源
	private void initResource()
	{
		leaveMsgLayout1 = (LinearLayout) findView(R.id.rl_leavemsg1);
		leaveMsgLayout2 = (LinearLayout) findView(R.id.rl_leavemsg2);
		leaveMsgLayout3 = (LinearLayout) findView(R.id.rl_leavemsg3);
		leaveMsgLayout4 = (LinearLayout) findView(R.id.rl_leavemsg4);
        noticeMoreLayout = (RelativeLayout)findView(R.id.rl_noticemore);
        noticeLayout = (LinearLayout)findView(R.id.ll_notice);

		submitView = (TextView) findView(R.id.tv_submit);
		noticeView = (TextView) findView(R.id.tv_notice);// 留言通知信息
		editLeaveMsg1 = (EditText) findView(R.id.et_leavemsg1);
		editLeaveMsg2 = (EditText) findView(R.id.et_leavemsg2);
		editLeaveMsg3 = (EditText) findView(R.id.et_leavemsg3);
		editLeaveMsg4 = (EditText) findView(R.id.et_leavemsg4);
        noticeDownIcon = (ImageView)findView(R.id.iv_noticemoredown);
        noticeUpIcon = (ImageView)findView(R.id.iv_noticemoreup);
        leaveIcon1 = (ImageView)findView(R.id.iv_leaveicon1);
        leaveIcon2= (ImageView)findView(R.id.iv_leaveicon2);
        leaveIcon3 = (ImageView)findView(R.id.iv_leaveicon3);
        leaveIcon4 = (ImageView)findView(R.id.iv_leaveicon4);

		//初始化
		leaveMsgLayout1.setVisibility(View.GONE);
		leaveMsgLayout2.setVisibility(View.GONE);
		leaveMsgLayout3.setVisibility(View.GONE);
		leaveMsgLayout4.setVisibility(View.GONE);
        // valueOf("END") resolves to TruncateAt.END, so the clamped notice ends with an ellipsis.
        noticeView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
	}

	/**
	 * 检测邮箱是否符合输入格式
	 * @param email
	 * @return
	 */
	public final boolean isInvalidEmail(String email)
	{
		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return !email.matches(check);
	}

	/**
	 * 检测电话是否符合输入格式
	 * @param phone
	 * @return
	 */
	public final boolean isInvalidPhone(String phone)
	{
		// Exactly 11 digits starting with 1; "10000000000" is valid, while "0123" or any number
		// with a leading "+" is reported invalid.
		String check = "^1[0-9]{10}$";
		return !phone.matches(check);
	}
	
	/**
	 * 显示提示信息
	 */
	public void showTip()
	{
		// The dialog gets the success text and a close label, and dialogCallback decides what its
		// confirm does.
		String tip = getResources().getString(R.string.xn_leavemesg_successed);
		String btnCancelText = getResources().getString(R.string.xn_leavemesg_close);

		XNGeneralDialog xnDialog = new XNGeneralDialog(context, R.style.XNDialog);
		xnDialog.builder(xnDialog, tip, btnCancelText, null, dialogCallback).show();
	}

	/**
	 * 设置问题字段
	 */
	public final void setupFields() {
		// With no config nothing is configured: the fields keep the hidden state set by
		// initResource.
		LeaveMsgConfig config = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().leaveMsgConfig;
        if (config == null)
        {
            return;
        }

		// 字段为空
		List<LeaveMsgParam> leaveMsgParamList = config.params;

		// An empty or null list leaves the fields hidden, but the notice section below is still
		// configured.
		if (leaveMsgParamList == null || leaveMsgParamList.size() == 0)
		{
			// do nothing
        }
		else
        {
			offlineMode = false;
			// 开启
            if (config.enabled) {
                // Expects at least four params mapped by index to the four fields; a shorter list
                // throws IndexOutOfBoundsException here.
                isRequired1 = isRequired(leaveMsgParamList.get(0).required, leaveMsgParamList.get(0).visible);
				int visible1 = leaveMsgParamList.get(0).visible;
                if (isRequired1) {
                    // The hint is the param name plus one of two suffixes chosen by the required
                    // flag, and it must be set before updateFieldView, which picks the icon by
                    // searching this hint text.
                    editLeaveMsg1.setHint(leaveMsgParamList.get(0).name + getResources().getString(R.string.xn_leavemesg_words_hint2));
                } else {
                    editLeaveMsg1.setHint(leaveMsgParamList.get(0).name + getResources().getString(R.string.xn_leavemesg_words_hint3));
                }
                updateFieldView(leaveMsgLayout1, editLeaveMsg1 , leaveIcon1, leaveMsgParamList.get(0).required,leaveMsgParamList.get(0).visible);

                isRequired2 = isRequired(leaveMsgParamList.get(1).required, leaveMsgParamList.get(1).visible);
				int visible2 = leaveMsgParamList.get(1).visible;
                if (isRequired2) {
                    editLeaveMsg2.setHint(leaveMsgParamList.get(1).name + getResources().getString(R.string.xn_leavemesg_words_hint2));
                } else {
                    editLeaveMsg2.setHint(leaveMsgParamList.get(1).name + getResources().getString(R.string.xn_leavemesg_words_hint3));
                }
                updateFieldView(leaveMsgLayout2, editLeaveMsg2 , leaveIcon2, leaveMsgParamList.get(1).required,leaveMsgParamList.get(1).visible);

                isRequired3 = isRequired(leaveMsgParamList.get(2).required, leaveMsgParamList.get(2).visible);
				int visible3 = leaveMsgParamList.get(2).visible;
                if (isRequired3) {
                    editLeaveMsg3.setHint(leaveMsgParamList.get(2).name + getResources().getString(R.string.xn_leavemesg_words_hint2));
                } else {
                    editLeaveMsg3.setHint(leaveMsgParamList.get(2).name + getResources().getString(R.string.xn_leavemesg_words_hint3));
                }
                updateFieldView(leaveMsgLayout3, editLeaveMsg3 , leaveIcon3, leaveMsgParamList.get(2).required,leaveMsgParamList.get(2).visible);

                isRequired4 = isRequired(leaveMsgParamList.get(3).required, leaveMsgParamList.get(3).visible);
				int visible4 = leaveMsgParamList.get(3).visible;
                if (isRequired4) {
                    editLeaveMsg4.setHint(leaveMsgParamList.get(3).name + getResources().getString(R.string.xn_leavemesg_words_hint2));
                } else {
                    editLeaveMsg4.setHint(leaveMsgParamList.get(3).name + getResources().getString(R.string.xn_leavemesg_words_hint3));
                }
                updateFieldView(leaveMsgLayout4, editLeaveMsg4 , leaveIcon4, leaveMsgParamList.get(3).required,leaveMsgParamList.get(3).visible);
				// If no field is visible there is nothing to submit, so the submit button is
				// hidden as well.
				if (visible1 == 0 && visible2 == 0 && visible3 == 0 && visible4 == 0)
				{
					//都不显示 则不显示留言按钮
					submitView.setVisibility(View.GONE);
				}
				else
				{
					submitView.setVisibility(View.VISIBLE);
				}
            }
            else
            {
				// 关闭
                updateFieldView(leaveMsgLayout1, editLeaveMsg1, leaveIcon1, leaveMsgParamList.get(0).required, 0);
                updateFieldView(leaveMsgLayout2, editLeaveMsg2 , leaveIcon2, leaveMsgParamList.get(1).required, 0);
                updateFieldView(leaveMsgLayout3, editLeaveMsg3 , leaveIcon3, leaveMsgParamList.get(2).required, 0);
                updateFieldView(leaveMsgLayout4, editLeaveMsg4 , leaveIcon4, leaveMsgParamList.get(3).required, 0);
				submitView.setVisibility(View.GONE);
            }
        }

		// 设置留言通知内容面板显隐
		if (config.showNotice == 1)
		{
			// The required argument does not affect setViewVisible; the visible value 1 is what
			// shows the layout.
			setViewVisible(noticeLayout , 1 , 1);
            // A non-empty notice on the session takes precedence over the notice text in the
            // config.
            if (!TextUtils.isEmpty(ChatSdk.getSession().leaveMsgNotice))
            {
                noticeView.setText(ChatSdk.getSession().leaveMsgNotice);
            }
            else
            {
                noticeView.setText(config.notice);
            }
		}
		else
		{
			noticeLayout.setVisibility(View.GONE);
		}

		// 设置留言通知更多显隐
		noticeView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first run, so this check happens
						// once; e.g. a 5-line notice exceeds 3, so the "more" toggle appears and
						// the text is clamped to 3 lines.
						lineCount = noticeView.getLineCount();
						// 避免重复调用
						noticeView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						if (lineCount > 3) {
							noticeMoreLayout.setVisibility(View.VISIBLE);
							noticeView.setMaxLines(3);
						}
					}

				});
	}

	/**
	 * 更新视图布局框显隐
 	 */
	public final void updateFieldView(LinearLayout ll, EditText vEditText, ImageView vImageView, int key, int visible)
	{
		// A visible field is shown and gets the icon of the first resource string its hint
		// contains, checked in the order name, email, tel, message; a field with an empty hint is
		// shown with its icon unchanged, and any visible value other than 1 hides it.
		if (vEditText == null)
		{
			return;
		}
		if (visible == 1) {
			ll.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(vEditText.getHint()))
			{
				return;
			}
			if(vEditText.getHint().toString().trim().contains(
					getResources().getString(R.string.xn_leavemesg_name_hint))) {
				vImageView.setImageResource(R.drawable.nt_leavemsg_icon_name);
			}
			else if (vEditText.getHint().toString().trim().contains(
					getResources().getString(R.string.xn_leavemesg_email_hint))) {
				vImageView.setImageResource(R.drawable.nt_leavemsg_icon_email);
			}
			else if (vEditText.getHint().toString().trim().contains(
					getResources().getString(R.string.xn_leavemesg_tel_hint))) {
				vImageView.setImageResource(R.drawable.nt_leavemsg_icon_phoneno);
			}
			else if (vEditText.getHint().toString().trim().contains(
					getResources().getString(R.string.xn_leave_message))) {
				vImageView.setImageResource(R.drawable.nt_leavemsg_icon_leavecontent);
			}
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否必选
	 * @param required
	 * @param visible
	 * @return
     */
	public final boolean isRequired (int required, int visible) {
		// Both flags must be 1; required=1 with visible=0 gives false, so a hidden required field
		// is never enforced.
		return visible == 1 && required == 1;
	}

	/**
	 * 设置视图显隐
	 * @param v
	 * @param required
	 * @param visible
	 */
	public final void setViewVisible(View v, int required , int visible )
	{
		// Only the visible value decides: 1 shows the view, any other value hides it.
		if (v == null) {
			return;
		}
		if (visible == 1) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}

	}

	/**
	 * 校验表单
	 * @return
     */
	public final boolean validateField(boolean isRequired, EditText vEdit, int key)
    {
        // key is both the index into config.params for hints and messages and the selector for
        // format checks: 1 means phone, 2 means email.
        if (vEdit == null)
        {
            return false;
        }
        LeaveMsgConfig config = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().leaveMsgConfig;
		String str = vEdit.getText().toString().trim();
		if (isRequired) {
			if (TextUtils.isEmpty(str)) {
				// An empty required field gets the param's emptyHint in red instead of an alert,
				// so the message appears inside the field itself.
				vEdit.setHint(config.params.get(key).emptyHint);
				vEdit.setHintTextColor(Color.RED);
				return false;
			}
		}

		// Resets any red hint left by an earlier failed submit before the format checks run.
		vEdit.setHintTextColor(getResources().getColor(R.color.xn_sdk_hint));

		if (!TextUtils.isEmpty(str)) {
			// Format is checked only for non-empty input, so an optional phone or email may be
			// left blank but not filled in wrongly.
			if (key == 2 && isInvalidEmail(str)) {
				showAlert(config.params.get(key).errorTip);
				return false;
			} else if (key == 1 && isInvalidPhone(str)) {
				showAlert(config.params.get(key).errorTip);
				return false;
			}
		}

        return true;
    }

	/**
	 * 自定义对话框提示错点击误信息
	 * @param tip
	 */
	public final void showAlert(String tip)
	{
		// Errors from both submit branches are shown as toasts through ToastManager.
		ToastManager toastMgr = new ToastManager();
		toastMgr.showSafely(this,tip);
	}

	/** 输入框内的文字改变，延迟输出错误提示(700毫秒) **/
	public TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The character check runs 700 ms after a change rather than on every keystroke.
			debouncer.startTimeout(700, new CountdownScheduler.TimeoutListener()
			{
				@Override
				public void onTimeout() {
					String etName1 = editLeaveMsg1.getText().toString();
					String afterStr = filterIllegalChars(etName1);
					if (!etName1.equals(afterStr)) {
						// setText fires this watcher again and schedules another check, but the
						// filtered text then equals itself, so no further replacement or toast
						// follows; e.g. "ab#c" becomes "abc" with the cursor moved to 3.
						editLeaveMsg1.setText(afterStr);
						editLeaveMsg1.setSelection(afterStr.length());

						String tipStr = getResources().getString(R.string.xn_tt_leavemsgtip_righttext);
						Toast toast = Toast.makeText(getApplicationContext(), tipStr, Toast.LENGTH_SHORT);
						// Gravity TOP with a y offset of half the screen height places the toast
						// near the vertical middle.
						toast.setGravity(Gravity.TOP, 0, screenHeight/2);
						toast.show();
					}
				}
			});
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/** 过滤非法字符 **/
	public final String filterIllegalChars(String str) throws PatternSyntaxException {
		// Keeps ASCII letters and digits, the CJK range U+4E00 to U+9FA5, whitespace, space, '*'
		// and the listed Chinese and ASCII punctuation; every other character is removed.
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5\\s* fnrtv，,。？：；‘’！“”'＇．—……、@.]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);

		return m.replaceAll("");
	}

	/** EditText输入字符串长度限制 **/
	public TextWatcher mLeaveWatcher = new TextWatcher() {

		// Holds the latest text from onTextChanged so afterTextChanged can measure it.
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			try
			{
				// Only input longer than 200 characters is cut, e.g. a paste that produces 230
				// characters.
				if (temp.length() > 200) {
					String tip = getResources().getString(R.string.xn_inputvaluatuion_maxsize);
					Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();

					int selectionEnd = Selection.getSelectionEnd(s);
					// 截取新字符串
					String newStr = s.toString().substring(0, 200);
					// setText re-enters this watcher, but the new length is exactly 200, which
					// fails the > 200 test, so the truncation does not repeat.
					editLeaveMsg4.setText(newStr);
					Editable newEd = editLeaveMsg4.getText();
					// 防止光标跑到第一位
					int newLen = newEd.length();
					// The old cursor may lie beyond the new text, e.g. at 230 after a
					// 230-character paste; it is clamped to 200 so setSelection gets a valid
					// index.
					if (selectionEnd > newLen) {
						// 旧光标位置超过字符串长度
						selectionEnd = newEd.length();
					}
					Selection.setSelection(newEd, selectionEnd);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
}
