package com.wellebex.gmubase.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络延时检测：按间隔 ping 指定主机并回调延时
 */
public class NetStatUtil {

    private static final String TAG = "NetStatUtil";
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]([0-9.]+)\\s*ms");
    /** 单次 ping 超时（秒） */
    private static final int PING_TIMEOUT_SECONDS = 5;

    private static NetStatUtil mInstance;

    private String mIp;
    private int mInterval;
    private volatile Thread mTestThread;

    private NetStatUtil() {
    }

    public static synchronized NetStatUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetStatUtil();
        }
        return mInstance;
    }

    public String getIp() {
        return mIp;
    }

    public NetStatUtil setIp(String ip) {
        this.mIp = ip;
        return this;
    }

    public int getInterval() {
        return mInterval;
    }

    public NetStatUtil setInterval(int interval) {
        this.mInterval = interval;
        return this;
    }

    public boolean isPingStart() {
        return mTestThread != null;
    }

    /**
     * 开始检测：首次 ping 成功时先回调 resultCode=2（已开启），之后每次 ping 成功回调 resultCode=0 和延时；
     * 首次 ping 失败时回调 resultCode=1 并停止检测
     */
    public synchronized void startTest(final OnNetTestResultListener listener) {
        if (mTestThread != null) {
            return;
        }
        final String host = mIp;
        final int interval = mInterval;
        mTestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean first = true;
                while (isCurrentTest()) {
                    NetState state = ping(host);
                    if (!isCurrentTest()) {
                        break;
                    }
                    if (first) {
                        first = false;
                        if (state.resultCode != 0) {
                            finishCurrentTest();
                            listener.onResult(state);
                            break;
                        }
                        NetState started = new NetState();
                        started.resultCode = 2;
                        listener.onResult(started);
                    }
                    if (state.resultCode == 0) {
                        listener.onResult(state);
                    } else {
                        LogUtils.w(TAG, "ping " + host + " fail: " + state.errorMsg);
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "NetStatUtil-ping");
        mTestThread.start();
    }

    public synchronized void stopTest() {
        if (mTestThread != null) {
            mTestThread.interrupt();
            mTestThread = null;
        }
    }

    private synchronized boolean isCurrentTest() {
        return mTestThread == Thread.currentThread();
    }

    private synchronized void finishCurrentTest() {
        if (mTestThread == Thread.currentThread()) {
            mTestThread = null;
        }
    }

    private static NetState ping(String host) {
        NetState state = new NetState();
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(PING_TIMEOUT_SECONDS), host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            Double delayed = null;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                Matcher matcher = TIME_PATTERN.matcher(line);
                if (delayed == null && matcher.find()) {
                    delayed = Double.valueOf(matcher.group(1));
                }
            }
            reader.close();
            process.waitFor();
            if (delayed != null) {
                state.resultCode = 0;
                state.delayed = delayed;
            } else {
                state.resultCode = 1;
                state.errorMsg = "API内部错误:host:[" + host + "] 无法连接 " + output.toString().trim();
            }
        } catch (IOException e) {
            state.resultCode = 1;
            state.errorMsg = "API内部错误:" + e.getMessage();
        } catch (InterruptedException e) {
            state.resultCode = 1;
            state.errorMsg = "API内部错误:检测已停止";
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return state;
    }

    public interface OnNetTestResultListener {
        void onResult(NetState state);
    }

    /**
     * 检测结果：resultCode 0 成功（delayed 为延时毫秒），1 失败（errorMsg），2 检测已开启
     */
    public static class NetState {
        public int resultCode;
        public double delayed;
        public String errorMsg;
    }
}
