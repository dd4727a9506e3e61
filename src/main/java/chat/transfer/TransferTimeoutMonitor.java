/*
 * Times out pending conversation transfers. addTransfer stores a bean under its conversation id
 * and schedules a TimeoutChecker on TaskScheduler, which runs about every three seconds. Each run
 * compares the send and accept times with timeoutMillis. For each side that has expired, it sends
 * an evaluation form on a pool thread and calls every TransferListener. Expired or timeless beans
 * are then dropped, and once the map is empty the checker unschedules itself until the next
 * addTransfer. The notify methods only forward events to listeners and do not touch the map.
 */
package chat.transfer;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ThreadPoolManager;
import chat.ui.ChatManager;
import util.network.TaskScheduler;

/**
 * 转接超时监听器
 */
public class TransferTimeoutMonitor {

    /**
     * The instance is created eagerly; getInstance rebuilds it only if this public field has been
     * set to null.
     */
    public static TransferTimeoutMonitor instance = new TransferTimeoutMonitor();

    public static TransferTimeoutMonitor getInstance() {
        if (instance == null) {
            instance = new TransferTimeoutMonitor();
        }
        return instance;
    }

    public Map<String, TransferBean> transfers = new HashMap<>();

    /**
     * 检测时长(毫秒)
     */
    public long timeoutMillis = 180 * 1000;

    public void addListener(TransferListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public List<TransferListener> listeners = new ArrayList<>();

    public TimeoutChecker timeoutTask;

    public final void scheduleCheck() {
        // A non-null timeoutTask means a checker is already scheduled, so repeated addTransfer
        // calls do not stack checkers.
        if (timeoutTask != null) {
            return;
        }
        timeoutTask = new TimeoutChecker();
        //每隔三秒检查
        TaskScheduler.schedule(timeoutTask, 3L * 1000);
    }

    public void addTransfer(TransferBean transfer) {
        Log.i("转接超时测试", "加入转接超时: " + transfer.toString());
        // A bean whose conversation id is already present replaces the older one, so only the
        // latest transfer per conversation is timed.
        transfers.put(transfer.getConverId(), transfer);
        scheduleCheck();
    }

    public void removeTransfer(String converId) {
        Log.i("转接超时测试", "移除转接超时: " + converId);
        // Removing an unknown id does nothing; the checker stops itself on its first run after the
        // map becomes empty.
        transfers.remove(converId);
    }

    public void notifyStart(TransferBean transfer) {
        if (listeners.size() == 0) {
            return;
        }
        for (TransferListener listener : listeners) {
            listener.onStartTransfer(transfer);
        }
    }

    public void notifyCancel(TransferBean transfer) {
        if (listeners.size() == 0) {
            return;
        }
        for (TransferListener listener : listeners) {
            listener.transferCancel(transfer);
        }
    }

    public void notifyOption(TransferBean transfer, int option) {
        if (listeners.size() == 0) {
            return;
        }
        for (TransferListener listener : listeners) {
            listener.onNotifyTransferOption(transfer, option);
        }
    }

    /**
     * 转接超时开启定时任务
     */
    public class TimeoutChecker implements Runnable {

        @Override
        public void run() {
            if (transfers.size() > 0) {
                // Expired beans are collected here and removed after the loop, because removing
                // from the HashMap while iterating its values would throw
                // ConcurrentModificationException.
                List<TransferBean> unmodifiedList = new ArrayList<>();
                for (TransferBean transfer : transfers.values()) {
                    long sendTime = transfer.getSendTransferTime();
                    long receiverTime = transfer.getReceiveTransferTime();
                    long now = System.currentTimeMillis();
                    // With the default 180000 ms, a send time 200000 ms ago gives limitSend
                    // 200000, which reaches the limit. The bean is queued for removal, an
                    // evaluation form with 1 as its second argument goes out on a pool thread, and
                    // every listener gets sendTransferTimeout.
                    if (sendTime != 0) {
                        long limitSend = now - sendTime;
                        if (limitSend >= timeoutMillis) {
                            unmodifiedList.add(transfer);
                            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ChatManager.getInstance().sendEvaluationForm(transfer.getConverId(), 1, transfer.getTaskId(), 3,"");
                                }
                            });

                            //通知发送转接超时
                            if (listeners.size() != 0) {
                                for (TransferListener listener : listeners) {
                                    listener.sendTransferTimeout(transfer);
                                }
                            }
                        }
                    }
                    // The accept time is checked on its own. If both sides have expired, the bean
                    // is added twice and listeners hear of both timeouts; the second removal by
                    // conversation id simply finds nothing.
                    if (receiverTime != 0) {
                        long limitTransfer = now - receiverTime;
                        if (limitTransfer >= timeoutMillis) {
                            unmodifiedList.add(transfer);
                            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ChatManager.getInstance().sendEvaluationForm(transfer.getConverId(), 3, transfer.getTaskId(), 3,"");
                                }
                            });
                            //通知接收转接超时
                            if (listeners.size() != 0) {
                                for (TransferListener listener : listeners) {
                                    listener.receiveTransferTimeout(transfer);
                                }
                            }
                        }
                    }
                    // A bean with neither time set can never time out, so it is dropped on the
                    // first run.
                    if (0 == sendTime && 0 == receiverTime) {
                        unmodifiedList.add(transfer);
                    }
                }

                for (TransferBean transferBean : unmodifiedList) {
                    transfers.remove(transferBean.getConverId());
                }

            } else {
                if (timeoutTask == null) {
                    return;
                }
                //停止检测
                TaskScheduler.unschedule(timeoutTask);
                timeoutTask = null;
            }
        }
    }

    public void setTimeoutMillis(long timeout) {
        // Zero or negative values are ignored and the previous limit stays; a new value applies
        // from the next checker run.
        if (timeout <= 0) {
            return;
        }
        this.timeoutMillis = timeout;
    }

    /**
     * 转接状态
     */
    public interface TransferListener {

        /**
         * 发送转接请求
         */
        void onStartTransfer(TransferBean bean);

        /**
         * 取消转接请求
         *
         * @param bean 转接数据
         */
        void transferCancel(TransferBean bean);

        /**
         * 发送转接超时
         */
        void sendTransferTimeout(TransferBean bean);

        /**
         * 接收转接超时
         */
        void receiveTransferTimeout(TransferBean bean);

        /**
         * @param bean   转接数据
         */
        void onNotifyTransferOption(TransferBean bean, int ratify);
    }

}
