/*
 * Handles a tap on a push notification, first setting up the push service with a new
 * PushMessageListener when PushMessageManager holds none, and then passing the tap on to the
 * inherited handling.
 */
package com.gartetor.superlibxiangan.receiver;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.qq.xg.PushMessageManager;
import com.qq.xg.receiver.MessageReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

/**
 * 信鸽信息接收器
 */

public class XAMessageReceiver extends MessageReceiver {
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        //当PushMessageManager中没有设置PushMessageListener的时候则重新创建一个PushMessageListener对象
        if(PushMessageManager.getInstance().getListener()==null){
            PushProxy.getInstance().initPushService(context.getApplicationContext(),new PushMessageListener());
        }
        // Runs after the check above, so a listener has already been registered by the time the
        // base handling runs.
        super.onNotifactionClickedResult(context, message);
    }
}
