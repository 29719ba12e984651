/*
 * Watches connectivity and, on a fixed timer, posts stored events to the Countly server, deleting
 * rows the server accepted. onCreate calls sendingInfo, which registers NetworkReceiver, opens
 * NetworksCountlyStore and starts a Timer; onDestroy cancels that timer and unregisters that
 * receiver, so sendingInfo must have run first. The receiver sets the shared sendable flag from
 * CountlyInfo.networks and the current network type, and the timer thread reads it before each
 * upload. Each tick selects up to SEND_COUNT of the oldest rows and hands them to postV2, which
 * sends one POST per string that DataUtil builds.
 */
package com.dorvalia.countly;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Countly服务，定时上报本地存储的事件
 */
public class NetworksCountlyService extends Service {
	
	private static final String TAG = "NetworksCountlyService";
	private NetworksCountlyStore store;
	/**
	 * Upper bound on rows read per timer tick; it becomes the LIMIT of store.select.
	 */
	private static final int SEND_COUNT = 20;
	/**
	 * Writes to logcat only while CountlyInfo.isDebug is true.
	 */
	protected static void DebugLog(String tag,String msg) {
		if(CountlyInfo.isDebug){
			Log.d(tag, msg);
		}
	}
	/**
	 * Written by NetworkReceiver and read by the timer thread; it stays false, so nothing is sent,
	 * until the receiver has run at least once.
	 */
	private boolean sendable = false;
	@Override
	public void onCreate() {
		DebugLog(TAG,"service onCreate()");
		sendingInfo();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog(TAG,"service onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		DebugLog(TAG,"onDestroy()");
		super.onDestroy();
		// Stops future runs; a run already executing on the timer thread is not interrupted.
		timer.cancel();
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs through start requests.
		return null;
	}
	
	protected void sendingInfo(){
		// The secret code is masked so it never reaches the log.
		DebugLog(TAG
				, "appKey ["+CountlyInfo.appKey+"] "
				+ "secretCode [***] "
				+ "ss_network ["+CountlyInfo.networks+"] "
				+ "ss_timeInterval ["+CountlyInfo.timeInterval+"]");
		
		//定义一个IntentFilter，我们的BroadcastReceiver就是用来接收网络环境发生变化时所发送过来的通知。
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		receiver = new NetworkReceiver();
		registerReceiver(receiver, filter);
		
		timer = new Timer(); 
		// The store's table name gets appKey as a suffix, so each key keeps its own queue.
		store = new NetworksCountlyStore(NetworksCountlyService.this,CountlyInfo.appKey);
		// First run after 5000 ms, then every timeInterval seconds; for example, timeInterval 60
		// gives a 60000 ms period.
		timer.schedule(new TimerTask() {
			
			private List<StoreEntity> list = null;
			@Override
			public void run() {
				if(sendable){
					try {
						// select can also delete merged session rows as a side effect before
						// anything is sent.
						list = store.select(SEND_COUNT);
						try {
							postV2(list);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}, 5*1000, CountlyInfo.timeInterval * 1000);
	}
	private NetworkReceiver receiver;
	private Timer timer;
	
	/**
     * 网络状态广播接收器
     */
    private class NetworkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String status = NetworkStatus.networkType(context);

			// WHOLE_NETWORK allows sending on any status, including none. WIFE_ONLY allows it only
			// when the status is wife, so WIFE_ONLY on a 4G link gives false. Any other networks
			// value gives false.
			sendable = 
					(
							CountlyInfo.networks.equals(NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK.name())
					) ||
					(
							CountlyInfo.networks.equals(NetworksCountly.SendingStrategyEnum.WIFE_ONLY.name())
							&& status.equals(NetworkStatus.NETWORK_WIFE));
			DebugLog(TAG, "change sendable : "+sendable);
		}
    	
    }
    
    /**
     * Maps the active network to one of the label constants below.
     */
    private static class NetworkStatus{
    	protected static final String NETWORK_4G = "4g";
    	protected static final String NETWORK_3G = "3g";
    	protected static final String NETWORK_2G = "2g";
    	protected static final String NETWORK_WIFE = "wife";
    	protected static final String NO_NETWORK = "none";
    	private static String networkType(Context context){
    		//获得ConnectivityManager对象
    		ConnectivityManager connMgr = (ConnectivityManager) context
    				.getSystemService(context.CONNECTIVITY_SERVICE);
    		//获取当前活动网络对应的NetworkInfo对象
    		NetworkInfo info = connMgr.getActiveNetworkInfo();  
    		// No active network at all.
    		if (info == null){
    			return NO_NETWORK;
    		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
    			// Mobile subtypes not listed here fall to NO_NETWORK even though a connection
    			// exists.
    			switch (info.getSubtype()){
    			case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NETWORK_2G;   
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NETWORK_3G;   
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;   
                default:   
                    return NO_NETWORK;
    			}
    		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {   
    			return NETWORK_WIFE;  
    		} else {   
    			return NO_NETWORK; 
    		}
    	}
    }
	/**
	 * Builds a JSON array text and a comma-separated id list from the rows. Every id is listed,
	 * but only event strings starting with { and ending with } enter the array. For example, rows
	 * 3 {"a":1} and 4 abc give event [{"a":1}] and ids 3,4. An empty list gives [] and an empty
	 * ids string.
	 */
	private Map<String, String> toEvents(List<StoreEntity> list) {
		Map<String, String> map = new HashMap<String, String>();
		
		StringBuilder eventBuilder = new StringBuilder();
		eventBuilder.append("[");
		
		StringBuilder idsBuilder = new StringBuilder();
		
		for (StoreEntity en : list) {
			idsBuilder.append(en.getId()).append(",");
			if (en.getEvent() != null && en.getEvent().startsWith("{") && en.getEvent().endsWith("}")) {
				eventBuilder.append(en.getEvent()).append(",");
			}
		}
		
		String jsonStr = eventBuilder.toString();
		// Drops the trailing comma left by the loop so the array stays valid JSON.
		if (jsonStr.endsWith(",")) {
			jsonStr = jsonStr.substring(0, jsonStr.length()-1);
		}
		
		String idsStr = idsBuilder.toString();
		if (idsStr.endsWith(",")) {
			idsStr = idsStr.substring(0, idsStr.length()-1);
		}
		
		map.put("event", jsonStr + "]");
		map.put("ids", idsStr);
		
		DebugLog(TAG,"event : " + jsonStr + "]");
		DebugLog(TAG,"ids : " + idsStr);
		return map;
	}
	
	/**
	 * Sends all rows in one form-encoded POST of appKey, platform, secretCode and event, then
	 * deletes by the ids from toEvents only on a 200 response.
	 */
	private void post(List<StoreEntity> list) throws IOException {
		if (list == null || list.size() == 0) {
			DebugLog(TAG,"sending : 0");
			return;
		}
		
		DebugLog(TAG,"sending : " + list.size());
		Map<String, String> eventMap = toEvents(list);
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("appKey=" + URLEncoder.encode(CountlyInfo.appKey, "UTF-8") + "&");
		dataBuilder.append("platform=" + URLEncoder.encode(CountlyInfo.platform, "UTF-8") + "&");
		dataBuilder.append("secretCode=" + URLEncoder.encode(CountlyInfo.secretCode, "UTF-8") + "&");
		dataBuilder.append("event=" + URLEncoder.encode(eventMap.get("event"), "UTF-8"));
		
		byte[] data = dataBuilder.toString().getBytes("UTF-8");
		DebugLog(TAG,dataBuilder.toString());
		
		URL url;
		url = new URL(CountlyServiceInfo.URL);
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		// getResponseCode completes the request and blocks until the server replies.
		int code = conn.getResponseCode();
		if (code == 200) {
			DebugLog(TAG,"POST提交成功");
			// Deleting only after 200 keeps failed rows in the table for the next tick.
			DebugLog(TAG,"删除成功" + store.delete(eventMap.get("ids")));
		} else {
			DebugLog(TAG,"POST提交失败");
		}
	}

	/**
	 * Description :多条上报
	 * @param list
	 * @throws IOException
	 */
	private void postV2(List<StoreEntity> list) throws IOException {
		// Each string from DataUtil becomes the body of its own POST; a null result ends the run
		// without sending.
		if (list == null || list.size() == 0) {
			DebugLog(TAG,"sending : 0");
			return;
		}
		
		DebugLog(TAG,"sending : " + list.size());
		//整理数据
		String[] infoStrings = DataUtil.getInstance().toEventsV2(list);
		if(infoStrings == null){
			return;
		}

		try {
			//发送数据
			byte[] data;
			int code;
			URL url;
			for (int i = 0,len = infoStrings.length;i < len;++i) {
				data = infoStrings[i].getBytes("UTF-8");
				// Empty strings are skipped without opening a connection.
				if (data.length>0) {
					//获取链接
					url = new URL(CountlyServiceInfo.URL);
					DebugLog(TAG,"url = "+CountlyServiceInfo.URL);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream outStream = conn.getOutputStream();
					DebugLog(TAG,"Send info["+i+"]="+infoStrings[i]);
					outStream.write(data);
					code = conn.getResponseCode();
					if (code == 200) {
						DebugLog(TAG,"POST提交成功");
						// The ids to delete are read from DataUtil's id map after each 200
						// response, not from the string just sent.
						DebugLog(TAG,"删除成功" + store.delete(DataUtil.getInstance().getIdMap().get("ids")));
					} else {
						DebugLog(TAG,"POST提交失败");
					}
					//关闭连接
					conn.disconnect();
					//释放资源
					if(outStream != null){
						outStream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
