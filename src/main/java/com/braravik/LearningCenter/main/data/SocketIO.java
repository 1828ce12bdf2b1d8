/*
 * Wraps a socket.io client connected to the server host on port 10010. Event names take two forms.
 * A name like "type.code" is carried over the single "onData" event, while any other name maps
 * directly to a socket.io event. emit wraps a dotted name in a type/code/data JSON string sent on
 * "onData". on stores dotted names in a map that the constructor's onData handler consults, and
 * registers plain names with socket.on. Incoming messages whose code is "0" go to the error
 * listener instead.
 */
package com.braravik.LearningCenter.main.data;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocketIO {

    /** 字段 */
    private String SOCKET_URL = "http://" + java.net.URI.create(System.getProperty("learningcenter.server", "http://www.tutoring.example")).getHost() + ":10010";

    /** 长连接对象 */
    Socket socket = null;

    /** 数据监听器 */
    private Map<String, SocketIOListener> dataListener = new HashMap<String, SocketIOListener>();

    /** 错误监听器 */
    private SocketIOError errorListener;

    /** 数据事件 */
    public final static String MESSAGE_EVENT = "onData";

    /** 构造函数 */
    public SocketIO(){

        IO.Options opts = new IO.Options();
        // forceNew gives this instance its own connection. With reconnection off, a dropped link
        // stays down until connect is called again.
        opts.forceNew = true;
        opts.reconnection = false;

        try {

            socket = IO.socket(SOCKET_URL, opts);

            // The dispatcher is registered once here. Dotted listeners added later still receive
            // messages because the dispatcher reads the map on each message.
            onDataEvent();

        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked, so a bad URL fails the
            // constructor.
            throw new RuntimeException(e);
        }

    }

    /**
     * 设置错误监听器
     *
     * @param errorListener
     */
    public void setErrorListener(SocketIOError errorListener){
        this.errorListener = errorListener;
    }

    /**
     * 连接
     */
    public SocketIO connect(){
        this.socket.connect();
        return this;
    }

    /**
     * 关闭
     */
    public void disconnect(){
        this.socket.disconnect();
    }

    /**
     * 获取连接状态
     */
    public boolean connected(){
        return this.socket.connected();
    }

    /**
     * 接收事件
     *
     * @param event
     */
    public SocketIO on(final String event, final SocketIOListener socketIOListener) {
        /**
         * event格式：type.code
         * 当包含 . 则视为是type编号订阅，否则为默认订阅
         */
        String[] nameSplit = event.split("\\.");
        // "order.3" splits into two parts and goes into the map. "chat" and "a.b.c", which split
        // into one and three parts, are registered directly with socket.on.
        if(nameSplit.length == 2){
            dataListener.put(event, socketIOListener);
        } else {
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // An event with no arguments still triggers one callback, with null as its
                    // data.
                    if(args.length == 0){
                        socketIOListener.callback(null);
                    }else{
                        for(int i = 0; i < args.length; i ++){
                            try{
                                // Each argument produces its own callback. org.json objects are
                                // converted to fastjson, and other types fail the cast and are
                                // passed through unchanged.
                                JSONObject o = (JSONObject)args[i];
                                com.alibaba.fastjson.JSONObject object = JSON.parseObject(o.toString());
                                socketIOListener.callback(object);
                            }catch(ClassCastException e){
                                Log.e(this.getClass().toString(), args[i].toString());
                                socketIOListener.callback(args[i]);
                            }
                        }
                    }
                }
            });
        }

        return this;
    }

    /**
     * 默认消息监听
     */
    private void onDataEvent() {
        // 此处根据事件类型分派数据
        socket.on(MESSAGE_EVENT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for(int i = 0; i < args.length; i ++) {
                    JSONObject o = (JSONObject) args[i];
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(o.toString());
                    // A code of "0" sends the whole message to errorListener. Otherwise,
                    // {"type":"order","code":"3","result":r} calls the "order.3" listener with
                    // only r. Messages that match no key are dropped.
                    if(object.get("code").toString().equals("0")){
                        if(errorListener != null){
                            errorListener.error(object);
                            Log.d(this.toString(), "errorListener.error(data);");
                        }
                    }else{
                        for (Map.Entry<String, SocketIOListener> entry : dataListener.entrySet()) {
                            if(entry.getKey().equals(object.getString("type") + "." + object.getString("code"))){
                                entry.getValue().callback(object.get("result"));
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 向服务器发送消息
     *
     * @param event
     * @param data
     */
    public SocketIO emit(String event, com.alibaba.fastjson.JSONObject data){

        /**
         * event格式：type.code
         * 当包含 . 则视为是type编号发送，否则为默认发送
         */
        String[] nameSplit = event.split("\\.");
        com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
        if(nameSplit.length == 2){
            String type = nameSplit[0];
            String code = nameSplit[1];
            temp.put("type", type);
            temp.put("code", code);
            if(data != null){
                temp.put("data", data);
            }
            // For example, emit("order.3", d) sends the string
            // {"type":"order","code":"3","data":d} on onData, so the payload travels as text
            // rather than as an object.
            socket.emit(MESSAGE_EVENT, temp.toJSONString());
        } else {
            // Plain names send the fastjson object as given, and a null data is passed through.
            socket.emit(event, data);
        }
        return this;
    }

    /**
     * 数据监听
     */
    public interface SocketIOListener {

        /**
         * 回调函数
         */
        abstract void callback(Object data);

    }

    /**
     * 错误监听
     */
    public interface SocketIOError {

        /**
         * 回调函数
         */
        abstract void error(com.alibaba.fastjson.JSONObject jsonObject);

    }

}
