/*
 * Connects a cloud voice-chat SDK to a Lua game layer: it logs a user in, joins and leaves a group
 * chat room keyed by sessionID, records and sends voice clips, and downloads and plays incoming
 * clips. getInstance supplies a lazily created instance holding the shared state: user name, room
 * id, save directory, the list of downloaded messages, and the clips being recorded or played. SDK
 * results flow back through the listener fields. Each outcome goes up through SDKUtil as a login
 * flag or a small JSON event string. Recording, sending and downloads use sessionID and savePath,
 * so those are expected to be set after voiceLogin.
 */
package com.telvevik.gamehall;

import android.text.TextUtils;
import android.util.Log;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.telvevik.utils.SDKUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class YuntxEntry {

	// AppID
	public static final String AppID = "YOUR_APP_ID";

	// AppToken
	public static final String AppToken = "YOUR_APP_TOKEN";

	// TAG
	public static final String TAG = "YuntxEntry";
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards;
	 * initListener also reads the login mode through it.
	 */
	public static YuntxEntry getInstance() {
		if (sInstance == null) {
			sInstance = new YuntxEntry();
		}
		return sInstance;
	}
	
	private static YuntxEntry sInstance;
	
	public int mIndex = 0;

	private ECInitParams mInitParams;

	// 强制上线模式
	private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.FORCE_LOGIN;

	// SessionID
	public String sessionID = "";
	
	// Voice Path
	public String savePath = "";
	
	public String userName = "";
	
	/**
	 * Voice messages whose download finished, in arrival order; startPlay looks clips up here by
	 * id, deleteMessage removes them, and joining or quitting the room empties it.
	 */
	private ArrayList<ECMessage> messageArray = new ArrayList<ECMessage>();
	
	/**
	 * playVoiceMessage is the clip being played, null when idle; recordVoiceMessage is the clip
	 * being recorded or sent, cleared once it is cancelled, rejected or its send result arrives.
	 */
	private ECMessage playVoiceMessage = null;
	private ECMessage recordVoiceMessage = null;// 录制语音信息
	/**
	 * Estimates a clip's length in whole seconds from its file size, using 650 bytes per second as
	 * the divisor.
	 */
	private int calculateVoiceTime(String fileName) {
		int duration = 0;
		File file = new File(fileName);
		if (!file.exists()) {
			return duration;
		}
                final long VOICE_BITRATE = 650;// 语音编码码率
		// The result is clamped to 1..60 seconds, which means only a missing file yields 0.
		duration = (int) Math.ceil((double) file.length() / VOICE_BITRATE);
		// For example 1300 bytes gives ceil(2.0) = 2, 1301 bytes gives 3, and 50000 bytes gives
		// 77, which this branch cuts to 60.
		if (duration > 60) {
			duration = 60;
		} else if (duration < 1) {
			duration = 1;
		}

		return duration;
	}

	/**
	 * Asks the SDK to join the room named by sessionID; the result arrives later in joinListener,
	 * while an immediate exception is reported here as JoinFailed.
	 */
	public void joinGroup() {
		try{
			// Clips from an earlier room are dropped so startPlay can no longer find them.
			messageArray.clear();
 		
			String declare = "加入游戏房间聊天室";
			ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
			ecGroupManager.joinGroup(sessionID, declare, joinListener);
		} catch(Exception e) {
			Log.e(TAG, "Join Group Failed, e=" + e.getMessage());
			doProcessSessionEvent("JoinFailed");
		}
	}
	
	public void quitGroup(String groupID) {
		// Only the current room can be left; any other id is ignored without an event.
		if (TextUtils.equals(this.sessionID, groupID)) {
			try{
				messageArray.clear();
				
				ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
				ecGroupManager.quitGroup(groupID, quitListener);
			} catch(Exception e) {
				Log.e(TAG, "Quit Group Failed, e=" + e.getMessage());
				doProcessSessionEvent("QuitFailed");
			}
		}
	}

	/**
	 * Forwards a login outcome to the game layer; an exception thrown by the handler is only
	 * logged.
	 */
	public void doProcessLoginEvent(boolean bLoginType) {
		try {
			SDKUtil.voiceLoginHandler(bLoginType);
		} catch(Exception e) {
			Log.e(TAG, "Process Login Failed, e=" + e.getMessage());
		}
	}
	
	/* SDK初始化及登陆过程complete回调*/
	ECDevice.InitListener initListener = new ECDevice.InitListener() {
		@Override
		public void onInitialized() {
			try{
				// 设置接收监听器
				ECDevice.setOnChatReceiveListener(receiveListener);
				// 设置设备连接监听器
				ECDevice.setOnDeviceConnectListener(deviceConnectListener);
				if (mInitParams == null) {
					mInitParams = ECInitParams.createParams();
				}

				// Clears earlier values so a repeated login starts from just the fields set below.
				mInitParams.reset();
				
				// 设置用户名
				mInitParams.setUserid(userName);
				// 设置App Key
				mInitParams.setAppKey(AppID);
				// 设置Token
				mInitParams.setToken(AppToken);

				// 设置登陆类型
				mInitParams.setMode(getInstance().mMode);

				// 验证属性是否合法
				if (!mInitParams.validate()) {
					//参数错误
					SDKUtil.voiceLoginHandler(false);
					return;
				}

				//主动登陆，获得连接的状态
				ECDevice.login(mInitParams);
			} catch(Exception e) {
				Log.e(TAG, "Initialized Failed, e=" + e.getMessage());
				doProcessLoginEvent(false);
			}
		}
		@Override
		public void onError(Exception exception) {
			doProcessLoginEvent(false);
		}
	};

	/* 连接状态监听，在onConnectState中处理登陆结果 */
	ECDevice.OnECDeviceConnectListener deviceConnectListener = new ECDevice.OnECDeviceConnectListener() {
		@Override
		public void onConnect() {

        }
		@Override
		public void onDisconnect(ECError error) {

        }

		@Override
		public void onConnectState(ECDevice.ECConnectState state, ECError error) {
			// CONNECTING is an intermediate state, so no event is sent for it; every other state
			// is reported, and only CONNECT_SUCCESS counts as a successful login.
			if(state == ECDevice.ECConnectState.CONNECTING) {
				return;
			}

			// 更新页面显示
			boolean bSuccess = state == ECDevice.ECConnectState.CONNECT_SUCCESS;
			doProcessLoginEvent(bSuccess);
		}
	};
	
	/* 接收消息监听 */
	OnChatReceiveListener receiveListener = new OnChatReceiveListener() {
		@Override
        public void OnReceivedMessage(ECMessage msg) {
			if(msg != null) {
				postReceiveMessage(msg);
			}
		}
		
		// Prepares an incoming voice message for download: it picks a local file name under
		// savePath, stores it as the body's local URL and starts the download, whose result goes
		// to downloadMessageListener.
		private void postReceiveMessage(ECMessage msg) {
			synchronized (this) {
				if ((msg == null || msg.getType() == ECMessage.Type.VOICE)) {
					// A clip is not downloaded while a clip from the same sender is playing.
					if (playVoiceMessage == null || !playVoiceMessage.getForm().equals(msg.getForm())) {
						try {
							ECFileMessageBody messageBody = (ECFileMessageBody)msg.getBody();
							if (!TextUtils.isEmpty(messageBody.getRemoteUrl())) {
								if (TextUtils.isEmpty(messageBody.getFileName()) && !TextUtils.isEmpty(messageBody.getRemoteUrl())) {
									// A missing file name is taken from the part of the remote URL
									// after the last slash, so a URL ending in /abc.amr gives
									// abc.amr; a URL with no slash gets
									// userName_yyyyMMddHHmmss.amr instead.
									String fileName = messageBody.getRemoteUrl();
									String name = null;
									int index = fileName.lastIndexOf("/");
									if (index != -1) {
										name = fileName.substring(index + 1, fileName.length());
									} else {
										SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
										name = String.format("%s_%s.amr", userName, format.format(new Date()));
									}
									messageBody.setFileName(name);
								}
								
								// getName keeps only the last path part, so the file always lands
								// directly in savePath; an empty, . or .. name is replaced by the
								// timestamped name.
								String localName = new File(messageBody.getFileName()).getName();
								if (TextUtils.isEmpty(localName) || ".".equals(localName) || "..".equals(localName)) {
									SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
									localName = String.format("%s_%s.amr", userName, format.format(new Date()));
								}
								File file = new File(savePath, localName);
								messageBody.setLocalUrl(file.getAbsolutePath());
								
								ECDevice.getECChatManager().downloadMediaMessage(msg, downloadMessageListener);
							}
						}catch(Exception e) {
							Log.e(TAG, "Receive Message Failed, e=" + e.getMessage());
						}
					}
				}
			}
		}
		
		@Override
		public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {
		}

        @Override
        public void onOfflineMessageCount(int i) {

        }

        @Override
        public int onGetOfflineMessage() {
            return 0;
        }

        @Override
        public void onReceiveOfflineMessage(List<ECMessage> list) {

        }

        @Override
        public void onReceiveOfflineMessageCompletion() {

        }

        @Override
        public void onServicePersonVersion(int i) {

        }

        @Override
        public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {

        }

        @Override
        public void onReceiveDeskMessage(ECMessage ecMessage) {

        }

        @Override
        public void onSoftVersion(String s, int i) {

        }
    };
		
	// 语音接收文件监听
	ECChatManager.OnDownloadMessageListener downloadMessageListener = new ECChatManager.OnDownloadMessageListener() {

		public void onProgress(String msgId, int totalByte, int progressByte) {
		}
		
		public void onDownloadMessageComplete(ECError error, ECMessage msg) {
			// Only code 200 with a message continues; any other result is dropped without an
			// event.
			if(error.errorCode != 200 || msg == null) {
				return;
			}
			
			postDownloadMessageResult(msg);			
		}
		
		// Finishes an incoming clip: its duration is computed from the downloaded file, adding it
		// to messageArray makes it playable, and the game gets a NewMessage event.
		private void postDownloadMessageResult(ECMessage msg) {
			if (msg == null) {
				return;
			}
			
			synchronized (this) {
				try {
					ECVoiceMessageBody voiceBody = (ECVoiceMessageBody)msg.getBody();
					if(voiceBody == null) {
						return;
					}
					
					/* 计算语音时长 */
					int duration = calculateVoiceTime(voiceBody.getLocalUrl());
					
					// Duration is 0 only when the local file does not exist, so such clips are
					// neither kept nor announced.
					if(duration > 0){
						voiceBody.setDuration(duration);
						messageArray.add(msg);
						
						/* 回调给lua脚本 */
						doProcessSessionEvent(msg.getForm(), msg.getMsgId(), duration);
					}
				} catch(Exception e) {
					Log.e(TAG, "Process Message Failed, e=" + e.getMessage());
				}
			}
		}
	};
	
	/* 发送文件后通知监听 */
	ECChatManager.OnSendMessageListener sendMessageListener = new ECChatManager.OnSendMessageListener() {
		
		// Every send result is reported as success or failure, and the recorded message is then
		// released.
		public void onSendMessageComplete(ECError error, ECMessage msg) {
			//对发送结果处理
			if (msg == null || error.errorCode != 200) {
				doProcessSessionEvent("SendFailed");
			} else {
				doProcessSessionEvent("SendSuccess");
			}
			
			recordVoiceMessage = null;
		}
		
		public void onProgress(String msgId, int totalByte, int progressByte) {
		}
	};
	
	/* 加入房间事件监听 */
	ECGroupManager.OnJoinGroupListener joinListener = new ECGroupManager.OnJoinGroupListener() {
		
		@Override
		public void onJoinGroupComplete(ECError error, String groupId) {
			// Code 200 and two further codes all count as a successful join; every other code
			// reports JoinFailed.
			boolean bRet = 200 == error.errorCode || 590017 == error.errorCode || 171141 == error.errorCode;
			String type = bRet?"JoinSuccess":"JoinFailed";
			doProcessSessionEvent(type);
		}
	};
	
	/* 退出房间事件监听，成功时不发送事件 */
	ECGroupManager.OnQuitGroupListener quitListener = new ECGroupManager.OnQuitGroupListener() {
		
		@Override
		public void onQuitGroupComplete(ECError error, String groupId) {
			// Success stays silent; only a failed quit is reported to the game.
			if (error.errorCode == 200) {
				return;
			}
			doProcessSessionEvent("QuitFailed");
		}
		
	};
		
	
	/* 登出事件监听 */
	ECDevice.OnLogoutListener logoutListener = new ECDevice.OnLogoutListener() {

		@Override
		public void onLogout() {
			// 登出事件处理
            userName = "";
			SDKUtil.voiceLoginHandler(false);
		}
	};
	
	public void voiceLogout(){
		// An empty userName means no login is active, so no logout request is made.
		if(!userName.equals("")){
			try{
				ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, logoutListener);
			} catch(Exception e) {
				Log.e(TAG, "Logout Failed, e=" + e.getMessage());
				doProcessLoginEvent(false);
			}
		}
	}
	
	/* 登陆语音模块 */
	public void voiceLogin(String info) {
		try {
			userName = info;
			// A first call initialises the SDK and logs in from initListener; when already
			// initialised, the listener is called directly so a new userName logs in without a
			// second init.
			if(!ECDevice.isInitialized()) {
				ECDevice.initial(AppActivity.instance.getApplicationContext(), initListener);
			} else {
				initListener.onInitialized();
			}
		} catch(Exception e) {
			Log.e(TAG, "Voice Login Failed, e=" + e.getMessage());
			doProcessLoginEvent(false);
		}
	}
	
	/* 处理事件 */
	public void doProcessSessionEvent(String event) {
		// Wraps the event name in a JSON object text, e.g. JoinSuccess becomes {"name" :
		// "JoinSuccess"}; a null or empty name is only printed.
		if(event != null && event.length() > 0){
			// 更新页面显示
			String msg = "{\"name\" : \"" + event + "\"}";
			SDKUtil.voiceEventHandler(msg);
		} else {
			System.out.println("Process Event NULL");
		}
	}
	
	/* 处理播放回调事件 */
	public void doProcessSessionEvent(String event, String msgID) {
		// Adds the message id, e.g. PlayStop for id m1 gives {"name" : "PlayStop","messageId" :
		// "m1"}; both values must be non-empty or nothing is sent.
		if (event != null && msgID != null && event.length() > 0 && msgID.length() > 0) {
            // 更新页面显示
			String msg = "{\"name\" : \"" + event + "\",\"messageId\" : \"" + msgID + "\"}";
			SDKUtil.voiceEventHandler(msg);
		} else {
			System.out.println("Process Play NULL");
		}
	}
	
	/* 处理语音消息回调 */
	public void doProcessSessionEvent(String from, String msgID, int duration) {
		// Sends a NewMessage event with sender and an unquoted numeric duration, e.g. {"name" :
		// "NewMessage","messageId" : "m1","from" : "u1","duration" : 3}.
		if (from != null && msgID != null && from.length() > 0 && msgID.length() > 0) {
            // 更新页面显示
			String msg = "{\"name\" : \"NewMessage\",\"messageId\" : \"" + msgID + "\",\"from\" : \"" + from + "\",\"duration\" : " + duration + "}";
			SDKUtil.voiceEventHandler(msg);
		} else {
			System.out.println("Process Message NULL");
		}
	}
	
	/* 开始语音录制 */
	public void startRecord() {
		// Recording stops any playback first, which reports PlayStop for the clip that was
		// playing.
		stopPlay();
		
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// The clip is written to savePath as userName_yyyyMMddHHmmss.amr and addressed to the
			// room in sessionID.
			String fileName = String.format("%s_%s.amr", userName, format.format(new Date()));
			recordVoiceMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
			recordVoiceMessage.setFrom(userName);
			recordVoiceMessage.setMsgTime(System.currentTimeMillis());
			recordVoiceMessage.setTo(sessionID);
			recordVoiceMessage.setSessionId(sessionID);
			recordVoiceMessage.setDirection(ECMessage.Direction.SEND);
			
			ECVoiceMessageBody msgBody = new ECVoiceMessageBody(new File(savePath, fileName), 0);
			recordVoiceMessage.setBody(msgBody);
			// Starting at -1 makes the first amplitude callback report: the counter goes 0, 1, 0,
			// 1, so the 1st, 3rd and 5th readings are sent.
			mIndex = -1;
			ECDevice.getECChatManager().startVoiceRecording(msgBody, new ECChatManager.OnRecordTimeoutListener() {
				
				public void onRecordingTimeOut(long duration) {
					// A timeout ends the recording and then sends the clip, as stopRecord(true)
					// would.
					doProcessSessionEvent("RecordTimeOut");
					
					doProcessOperationRecordOver(true);
				}
				
				public void onRecordingAmplitude(double amplitude) {
					// 每两次回调上报一次音量
					mIndex = (++mIndex) % 2;
					if(mIndex == 0) {
						doProcessAmplitudeMessage((int)amplitude);
					}
				}
				
				private void doProcessAmplitudeMessage(int amplitude) {
					
					//...音量被改变
					SDKUtil.amplitudeHandler(amplitude);
				}
			});
		} catch(Exception e) {
			Log.e(TAG, "Start Record Voice Failed, e=" + e.getMessage());
			doProcessSessionEvent("RecordFailed");
			recordVoiceMessage = null;
		}
	}
	
	/* 停止录音 */
	public void stopRecord(final boolean bSend) {
		// Stops recording; once encoding completes, the clip is sent or cancelled according to
		// bSend through doProcessOperationRecordOver.
		ECChatManager chatManager = ECDevice.getECChatManager();
		if (chatManager == null) {
			doProcessSessionEvent("RecordFailed");
			return;
		}
		/* 结束录音编码过程 */
		chatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
			
			@Override
			public void onRecordingComplete() {
				doProcessOperationRecordOver(bSend);
			}
		});
	}
	
	/**
	 * Ends a recording: bSend false cancels it, otherwise the clip's duration is measured and the
	 * message is sent through sendMessageListener; each path reports an event to the game.
	 */
	protected void doProcessOperationRecordOver(final boolean bSend) {
		if (!bSend) {
			recordVoiceMessage = null;
			doProcessSessionEvent("RecordCancel");
			return;
		}
		
		if (recordVoiceMessage == null) {
			doProcessSessionEvent("RecordFailed");
			return;
		}
		
		synchronized (this) {
			try {
				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody)recordVoiceMessage.getBody();
			    int duration = calculateVoiceTime(voiceBody.getLocalUrl());
			    
			    voiceBody.setDuration(duration);
			    long duration_ms = duration * 1000;
			    // Since calculateVoiceTime returns at least 1 for an existing file, this branch
			    // runs only when the recorded file is missing.
			    if(duration_ms < 1000) {//录音小于1s
			    	doProcessSessionEvent("RecordTooShort");
			    	
			    	recordVoiceMessage = null;
			    } else {
			    	// 发送语音信息
			    	voiceBody.setDuration(duration);
							
					ECChatManager chatManager = ECDevice.getECChatManager();
					if (chatManager == null) {
						doProcessSessionEvent("SendFailed");
						
						recordVoiceMessage = null;
					
					} else {
						ECDevice.getECChatManager().sendMessage(recordVoiceMessage, sendMessageListener);
					}
			    }
			} catch (Exception e) {
				Log.e(TAG, "Send message failed , e=" + e.getMessage());
				doProcessSessionEvent("SendFailed");
				
				recordVoiceMessage = null;
			}
		}
	}
	
	/* 开始播放语音 messageID*/
	public void startPlay(final String messageID) {
		stopPlay();
		
		try {
			// stopPlay has already cleared playVoiceMessage, so it stays null unless the id
			// matches a downloaded clip, and a null here leads to PlayFailed.
			for (ECMessage msg : messageArray) {
				if (msg.getMsgId().equals(messageID)) {
					playVoiceMessage = msg;
					break;
				}
			}

			MediaPlayTools mediaTools = MediaPlayTools.getInstance();
			if (playVoiceMessage == null || mediaTools == null) {
				doProcessSessionEvent("PlayFailed", messageID);
				return;
			}

			// A natural end of playback reports PlaySuccess and clears the current clip; a stop
			// through stopPlay reports PlayStop instead.
			mediaTools.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
			
				@Override
	            public void OnVoicePlayCompletion() {
					doProcessSessionEvent("PlaySuccess", messageID);
					playVoiceMessage = null;
	            }
			});

			ECVoiceMessageBody msgBody = (ECVoiceMessageBody)playVoiceMessage.getBody();
			String fileLocalPath = msgBody.getLocalUrl();
			boolean ret = mediaTools.playVoice(fileLocalPath, false);
			if(!ret) {
				doProcessSessionEvent("PlayFailed", messageID);
				
				playVoiceMessage = null;
			}
		} catch(Exception e) {
			Log.e(TAG, "Start Play Voice Failed, e=" + e.getMessage());
			doProcessSessionEvent("PlayFailed", messageID); 
		}
	}
	
	/* 停止播放语音 */
	public void stopPlay() {
		try {
			MediaPlayTools mediaTools = MediaPlayTools.getInstance();
			if (mediaTools != null && mediaTools.isPlaying()) {
				mediaTools.stop();
			}
			
			// PlayStop is reported only when a clip was current, so calling this while idle sends
			// nothing.
			if (playVoiceMessage != null) {
				doProcessSessionEvent("PlayStop", playVoiceMessage.getMsgId());
				
				playVoiceMessage = null;
			}
		} catch(Exception e) {
			Log.e(TAG, "Stop Play Voice Failed, e=" + e.getMessage());
		}
	}


	public void deleteMessage(final String messageID) {
		synchronized (this) {
			// The loop breaks right after remove because continuing the for-each over the changed
			// list would throw ConcurrentModificationException; an unknown id changes nothing.
			for (ECMessage msg : messageArray) {
				if (msg.getMsgId().equals(messageID)) {
					messageArray.remove(msg);
					break;
				}
			}
		}
	}
 
}
