/*
 * Parses a push response JSON into NotificationBean entries. parser accepts the response only when
 * ret is 0 and data holds notifications. It then returns this same bean, filled with one entry per
 * array item; otherwise it returns null. A missing string field becomes an empty string and a
 * missing int becomes -1, through getContent and getValue.
 */
package com.bradanix.xdsdk.pull.bean;

import android.support.annotation.Nullable;

import com.bradanix.xdsdk.pull.BeanParse;
import com.bradanix.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送主体bean
 */

public class PushBean implements BeanParse<Object>{

    private final String TAG = "PushBean";
    /**
     * Holds NotificationBean items. parser appends to it, so calling parser twice on one bean adds
     * the entries twice.
     */
    public List notifyBeans;

    public PushBean() {
        notifyBeans = new ArrayList <NotificationBean>();
    }

    @Nullable
    @Override
    public PushBean parser(JSONObject object) {

        PushBean pushBean;
        if (object == null) {
            pushBean = null;
            return pushBean;
        }

        pushBean = this;
        JSONObject jsonObject;
        JSONArray array;
        // A missing ret gives -1, so the response is rejected just like any nonzero code.
        int ret = getValue(object, "ret");

        // Logs msg, or an empty string, whether or not the response is accepted.
        LogUtil.d(TAG, getContent(object, "msg"));
        if (ret != 0) {
            pushBean = null;
            return pushBean;
        }

        if (object.has("data")) {
            try {
                jsonObject = object.getJSONObject("data");
                if (jsonObject != null && jsonObject.has("notifications")) {
                    array = jsonObject.optJSONArray("notifications");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        NotificationBean bean = new NotificationBean(item);
                        notifyBeans.add(bean);
                    }
                    return pushBean;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error drops the whole response, though entries added before it stay in
                // notifyBeans.
                return null;
            }
        }

        // Reached when data is absent, or data has no notifications key.
        pushBean = null;
        return pushBean;
    }

    private String getContent(JSONObject object, String key) {
        String value = "";
        try {
            value = (object != null && object.has(key)) ? object.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns -1 for a null object, for an absent key, or for a value getInt cannot read as an
     * int.
     */
    public static int getValue(JSONObject jsonObj, String param) {
        int ret = -1;
        if (jsonObj != null) {
            try {
                if (jsonObj.has(param)) {
                    ret = jsonObj.getInt(param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 消息体
    public class NotificationBean {

        public int id;// id号
        public String title;// 通知的标题
        public String startTime;// 通知开始时间
        public String stopTime;// 通知结束时间
        public String body;// 通知内容
        public String timeZone;// 时区
        public String url;// 通知点击所跳转的目标地址
        public String md5;//通知内容生成的唯一md5值

        /**
         * An inner class, so it can use the enclosing bean's getContent. Each field is read from
         * the key shown, and absent keys get the defaults described above.
         */
        public NotificationBean(JSONObject object) {
            id = getValue(object, "id");
            title = getContent(object, "title");
            startTime = getContent(object, "start_time");
            stopTime = getContent(object, "stop_time");
            body = getContent(object, "body");
            timeZone = getContent(object, "time_zone");
            url = getContent(object, "url");
            md5 = getContent(object, "md5");
        }
    }
}
