/*
 * Builds outgoing service requests and encodes or decodes Jce data for the network layer. Each
 * public builder fills in a request struct and passes it to buildRequest, which wraps it in a
 * ServantPacket together with a servant name, a function name and the key the struct is stored
 * under. Builders that need the caller's identity use buildUserBase, which reads the user info
 * from TvBrowser's host, so that host must be ready before those builders are called. The decode,
 * serialize and decodeInto helpers handle the reverse path and the raw struct path, and each one
 * logs a failure and returns null instead of throwing.
 */
package com.tencent.qqbrowsertv.network;

import MTT.BinaryGuid;
import MTT.CommUserBase;
import MTT.GetMbRequest;
import MTT.GroupListBase;
import MTT.Message;
import MTT.MessageImage;
import MTT.MessageUrl;
import MTT.MessageVideo;
import MTT.SetBindInfoReq;
import MTT.TVGroupListVReq;
import MTT.TransportRequest;
import MTT.UserBaseInfo;
import MTT.VerifyBindInfoReq;
import MTT.VideoBannerOuterReq;
import MTT.VideoInfoOuterReq;
import MTT.VideoUserTokenReq;

import OPT.IPListReq;
import OPT.LoginReq;
import OPT.UpdateListReq;
import OPT.UpdateReq;
import OPT.UserInfo;

import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.util.ArrayUtils;

import java.util.ArrayList;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
public final class RequestBuilder {

    private final static String TAG = RequestBuilder.class.getName();
    
    /**
     * Stores the LoginReq under the key "stLoginReq" and sets no encoding, so the packet's default
     * encoding applies.
     */
    public static com.qq.a.a.ServantPacket login(UserInfo userInfo) {
        return buildRequest("ql", "login", "stLoginReq", new LoginReq(userInfo), null);
    }

    /**
     * Converts the varargs request types to an int list through ArrayUtils and sends an empty
     * library version string.
     */
    public static com.qq.a.a.ServantPacket getIpList(byte[] argv, int... nReqTypes) {
        String libVer = "";
        return buildRequest("ql", "getIpList", "stIPListReq", new IPListReq(argv,
                ArrayUtils.toIntList(nReqTypes), libVer), null);
    }
    
    /**
     * Combines the user base from the host with the device name.
     */
    public static com.qq.a.a.ServantPacket getMbItems() {
        return buildRequest("transporter", "getMbItems", "stReq", new GetMbRequest(
                buildUserBase(), "", com.tencent.a.b.DeviceInfo.getDeviceName()), null);
    }
    
    /**
     * Unlike most builders here, this one sets UTF-8 encoding on the packet.
     */
    public static com.qq.a.a.ServantPacket setBindInfo(String bindToken) {
        SetBindInfoReq req = new SetBindInfoReq();
        req.stUb = buildUserBase();
        // The bind type and bind state are both fixed at 2 for every call.
        req.bindType = 2;
        req.bindState = 2;
        req.bindToken = bindToken;
        req.bindName = com.tencent.a.b.DeviceInfo.getDeviceName();
        return buildRequest("bindrelation", "setBindInfo", "stReq", req, "UTF-8");
    }
    
    public static com.qq.a.a.ServantPacket verifyBindInfo() {
        VerifyBindInfoReq req = new VerifyBindInfoReq();
        req.userBase = buildUserBase();
        req.flag = 1;
        req.appId = "";
        req.bindToken = "";
        req.bindKey = com.tencent.a.b.DeviceInfo.getDeviceName();
        return buildRequest("bindrelation", "verifyBindInfo", "stReq", req, null);
    }
    
    /**
     * Serializes the message body for msgType 0 as a URL, 4 as an image and 2 as a video; any
     * other type leaves the data empty. Returns null if writing the body throws, and otherwise
     * addresses exactly one target guid.
     */
    public static com.qq.a.a.ServantPacket transport(byte[] guid, String dest, String title,
            int msgType, int mode, long videoTime, long videoTotalTime) {
    	String packet = "UTF-8";
        JceOutputStream jceOS = new JceOutputStream();
        // The body is encoded with the same UTF-8 encoding that the outer packet uses at the end
        // of this method.
        jceOS.setEncoding(packet);
        try {
        	if (msgType == 0) {
        		MessageUrl url = new MessageUrl();
        		url.title = title;
        		url.url = dest;
        		url.writeTo(jceOS);
        	}
        	if (msgType == 4) {
        		MessageImage image = new MessageImage();
        		image.title = title;
        		image.url = dest;
        		image.writeTo(jceOS);
        	}
        	if (msgType == 2) {
        		MessageVideo video = new MessageVideo();
        		video.srcUrl = dest;
        		video.title = title;
        		video.destUrl = "";
        		video.seconds = videoTime;
        		video.totalSeconds = videoTotalTime;
        		video.writeTo(jceOS);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
    	Message msg = new Message();
    	msg.type = msgType;
    	msg.data = jceOS.toByteArray();
    	msg.deviceName = com.tencent.a.b.DeviceInfo.getDeviceName();
    	msg.mode = mode;
    	ArrayList<BinaryGuid> guids = new ArrayList<BinaryGuid>();
    	BinaryGuid binaryGuid = new BinaryGuid();
    	binaryGuid.guid = guid;
    	guids.add(binaryGuid);
    	TransportRequest req = new TransportRequest();
    	req.ub = buildUserBase();
    	req.guids = guids;
    	req.msg = msg;
    	// sid is set to an empty string only when mode is 1; for any other mode it keeps the
    	// TransportRequest default.
    	if (mode == 1) {
    		req.sid = "";
    	}
    	req.mode = mode;
    	return buildRequest("transporter", "transport", "stReq", req, "UTF-8");
    }
    
    public static com.qq.a.a.ServantPacket upgradeList(UserInfo userInfo) {
        return buildRequest("ug", "upgradeList", "stReq", new UpdateListReq(
                new UpdateReq(userInfo)), null);
    }
    
    public static com.qq.a.a.ServantPacket getVideoToken(String qimei, String guid) {
        return buildRequest("videocenter", "getVideoToken", "req", 
        	new VideoUserTokenReq(new UserBaseInfo(qimei, guid)), null);
    }
    
    public static com.qq.a.a.ServantPacket getTVGroupList(String userToken, int groupIdx, int pageIdx, int pageSize) {
        return buildRequest("videocenter", "getTVGroupList", "req",
            new TVGroupListVReq(userToken, new GroupListBase(groupIdx, pageIdx, pageSize)), null);
    }
    
    public static com.qq.a.a.ServantPacket getVideoBannerOuter(String userToken) {
        return buildRequest("videocenter", "getVideoBannerOuter", "req", new VideoBannerOuterReq(
                userToken), null);
    }
    
    public static com.qq.a.a.ServantPacket getVideoInfoOuter(String userToken, long videoId) {
        return buildRequest("videocenter", "getVideoInfoOuter", "req", new VideoInfoOuterReq(
                userToken, videoId), null);
    }

    /**
     * Returns null when param is null. The encoding is applied only for a non-empty name, so
     * callers pass null to keep the packet default.
     */
    private static com.qq.a.a.ServantPacket buildRequest(String servantName, String funcName,
            String reqWrapperName, Object param, String packet) {
        com.qq.a.a.ServantPacket request = null;
    	if (param == null) {
    		return null;
    	}
    	request = new com.qq.a.a.ServantPacket();
    	request.setServantName(servantName);
    	request.setFuncName(funcName);
    	if (!TextUtils.isEmpty(packet)) {
    		request.setEncoding(packet);
    	}
    	request.put(reqWrapperName, param);
    	return request;
    }
    
    /**
     * 对指定字节数组进行解码
     * @param data
     * 要解码的字节数组
     * @param respName
     * 响应体对象名称
     * @return 响应体对象
     */
    public static JceStruct decode(byte[] data, String respName) {
    	return tryParseResponse(data, respName);
    }
    
    /**
     * Returns the struct stored under respWrapperName only when the decoded status code is present
     * and equals 0; an absent or nonzero code gives null. Any Throwable, including a failed cast,
     * is logged and gives null.
     */
    private static JceStruct tryParseResponse(byte[] data, String respWrapperName) {
        JceStruct resp = null;
		try {
	        com.qq.a.a.ServantPacket respData = new com.qq.a.a.ServantPacket();
	        // The encoding is always null here, so the decode below uses the packet default.
	        String packet = null;
	        if (!TextUtils.isEmpty(packet)) {
	        	respData.setEncoding(packet);
	        }
	        respData.decode(data);
	        Integer code = (Integer) respData.get("");
	        if (code != null && code == 0) {
	        	resp = (JceStruct) respData.get(respWrapperName);
	        }
		} catch (Throwable e) {
			Log.e(TAG, "Couldn't parse data.", e);
			return null;
		}
		return resp;
	}
    
    /**
     * 序列化Jce对象, 不指定编码
     * 
     * @param req
     * Jce请求对象
     * @return 经序列化后的字节数组
     */
    public static byte[] serialize(JceStruct req) {
    	return serializeEncoded(req, null);
    }
    
    /**
     * 序列化Jce对象
     * 
     * @param req
     * Jce请求对象
     * @param packet
     * 指定具体编码方案
     * @return 经序列化后的字节数组
     */
    public static byte[] serializeEncoded(JceStruct req, String packet) {
    	// Returns null when req is null or when writing throws; the encoding is set only for a
    	// non-empty name.
    	JceOutputStream os = null;
    	byte[] bytes = null;
    	try {
    		if (req != null) {
    			os = new JceOutputStream();
    			if (!TextUtils.isEmpty(packet)) {
    				os.setEncoding(packet);
    			}
    			req.writeTo(os);
    			bytes = os.toByteArray();
    		}
    	} catch (Throwable ex) {
    		Log.e(TAG, "Couldn't parse data.", ex);
    		return null;
    	}
    	return bytes;
    }
    
    /**
     * Fixes the encoding at UTF-8.
     */
    public static JceStruct decodeInto(byte[] data, JceStruct dest) {
    	return decodeIntoEncoded(data, dest, "UTF-8");
    }
    
    /**
     * Fills dest in place and returns the same instance. An empty or null array, or a null dest,
     * returns null before any read, and a read failure is logged and also gives null.
     */
    public static JceStruct decodeIntoEncoded(byte[] data, JceStruct dest, String packet) {
    	JceInputStream is = null;
    	
    	if (ArrayUtils.isEmpty(data) || dest == null) {
    		return null;
    	}
    	try {
	    	is = new JceInputStream(data);
	    	if (!TextUtils.isEmpty(packet)) {
	    		is.setEncoding(packet);
	    	}
	    	dest.readFrom(is);
			return dest;
    	} catch (Exception ex) {
    		Log.e(TAG, "Couldn't parse data.", ex);
    		return null;
    	}
    }

    /**
     * Copies the guid, qimei, locale and qua from the host's current user info into a new
     * CommUserBase on every call.
     */
    private static CommUserBase buildUserBase() {
        CommUserBase userBase = new CommUserBase();
        UserInfo userInfo = TvBrowser.INSTANCE.getHost().getUserInfo();
        userBase.setGuid(userInfo.getGuid());
        userBase.setImei(userInfo.getQimei());
        userBase.setLocale(userInfo.getLc());
        userBase.setQua(userInfo.getQua());
        return userBase;
    }

    private RequestBuilder() {
    }
}
