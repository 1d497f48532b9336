/*
 * Builds and tracks one upload request for stored event records. buildRequest loads a batch from
 * local storage and sorts it by type into monitor lists (IP, DN, HO) and user-action records (UA).
 * It encodes them into a ByteMapBean and wraps that in a RequestPackage. The encoded request and
 * the batch ids stay on the single shared instance, so a request that is not yet finished is
 * returned again by the next buildRequest instead of loading new data. onFinish with a handled
 * result, or onFailure when ids are recorded, deletes that batch and drops the cache, all under
 * the instance lock.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import app.payload.ByteMapBean;
import payload.RequestPackage;
import events.EventRecordBean;
import events.RecordListBean;
import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.NetworkUtil;
import com.tencent.feedback.common.RecordUtil;
import monitor.DnBean;
import monitor.HoBean;
import monitor.IpBean;
import monitor.PackageBean;
import com.tencent.feedback.upload.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommonRecordUploader extends RequestTask {

    /**
     * Shared instance created by getInstance; the Context of the first call is the one it keeps.
     */
    private static CommonRecordUploader instance = null;

    private Context                     context  = null;

    /**
     * Encoded request of the current batch; while it is non-null, buildRequest returns it
     * unchanged, so an upload that was not handled is sent again.
     */
    private RequestPackage              cachedResponse;

    /**
     * Ids of every record loaded for the current batch, including records that buildPackage
     * skipped or rejected, so a handled upload removes the whole batch from storage.
     */
    private Long[]                      ids;

    /**
     * Ids of records whose conversion returned null in the latest buildPackage call; they are
     * deleted from storage right away.
     */
    private List                        failIds;

    private CommonRecordUploader(Context context) {
        super(context, 1, 207);

        this.context = context;
        cachedResponse = null;
        ids = null;
        failIds = null;
    }

    public static synchronized CommonRecordUploader getInstance(Context context) {

        // Lazy creation under the class lock: later calls with a different Context still get the
        // first instance.
        if (instance == null) {
            instance = new CommonRecordUploader(context);
        }

        return instance;
    }

    @Override
    public synchronized RequestPackage buildRequest() {

        UaManager uaManager = UaManager.getInstance();

        // Without a ready manager and an active strategy there is no upload limit to read, so no
        // request is built.
        if (uaManager == null || !uaManager.isReady()) {
            Logger.warn("rqdp{  imposiable! ua not ready!}");
            return null;
        }

        StrategyConfig us = uaManager.getActiveStrategy();

        if (us == null) {
            Logger.warn("rqdp{  imposiable! ua S not ready!}");
            return null;
        }

        // 已有编码好的请求则直接复用

        if (cachedResponse != null) {
            return cachedResponse;
        }

        ByteMapBean decodeDatas = null;

        try {
            // 取数据 , 根据记录条数上限制定取数据条数
            long srcNum = us.getUploadLimit();

            // On Wi-Fi the Wi-Fi limit replaces the default one; e.g. with limits 20 and 100, a
            // Wi-Fi device passes 100 to loadRecords.
            if (NetworkUtil.isWifi(context)) {
                srcNum = us.getWifiUploadLimit();
            }

            List<EventRecord> dataList = null;

            // A negative limit loads nothing, so dataList stays null and the method returns null
            // below.
            if (srcNum >= 0) {
                dataList = RecordUtil.loadRecords(context, srcNum);
            }

            if (dataList == null || dataList.size() <= 0) {
                Logger.info("rqdp{  no up datas}");
                return null;
            }
            
            int loadNum = dataList.size();

            Logger.info("rqdp{  size:}%d", loadNum);

            decodeDatas = buildPackage(dataList);

            // 记录本次上传的记录id

            ids = new Long[loadNum];

            for (int i = 0; i < ids.length; ++i) {
                ids[i] = dataList.get(i).getId();
            }

            dataList.clear();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("rqdp{  get req datas error} %s", e.toString());
        }

        try {
            byte[] data = null;

            // decodeDatas stays null when loading or packing threw or nothing could be packed;
            // encodeRequest is then called with null data and its result is cached all the same.
            if (decodeDatas != null) {
                data = decodeDatas.encode();
            }

            cachedResponse = this.encodeRequest(this.appContext, this.cmdId, data);

            return cachedResponse;
        } catch (Exception e) {
            Logger.error("rqdp{  get req datas error} %s", e.toString());

            // An encoding error discards the batch through onFailure instead of leaving it to be
            // loaded again.
            onFailure();

            return null;
        }
    }

    @Override
    public synchronized void onFinish(boolean isHandled) {
        Logger.debug("rqdp{  done}");
        
        // Only a handled upload releases the cache; otherwise cachedResponse and ids are kept and
        // the next buildRequest sends the same request.
        if (isHandled) {
            cachedResponse = null;

            if (ids != null && ids.length > 0) {
                int removeNum = RecordUtil.removeRecords(this.context, this.ids);

                Logger.debug("rqdp{  remove num :}" + removeNum);

                ids = null;
            }
        }
        return;

    }

    private ByteMapBean buildPackage(List<EventRecord> dataList) {

        ByteMapBean retMix = null;

        if (dataList == null || dataList.size() <= 0) {
            return retMix;
        }

        // 开始打包

        ArrayList<IpBean> ipList = new ArrayList<IpBean>(5);
        ArrayList<DnBean> dmList = new ArrayList<DnBean>(5);
        ArrayList<HoBean> hmList = new ArrayList<HoBean>(5);
        ArrayList<EventRecordBean> erList = new ArrayList<EventRecordBean>();

        int listSize = dataList.size();
        // failIds is replaced on each call, so it only covers the records of this batch.
        failIds = new ArrayList<Long>();
        EventRecord bean = null;

        try {
            // 遍历
            for (int i = 0; i < listSize; i++) {
                bean = dataList.get(i);

                Map<?, ?> params = bean.getParams();

                Logger.verbose("rqdp{  bean.getTP:} " + bean.getType());

                // Records with null params, or with a type other than the four below, are left out
                // of the package, but their ids remain in ids and are deleted after a handled
                // upload.
                if (params != null) {
                    // [HO]，[DN]，[IP] ，[UA]

                    if ("IP".equals(bean.getType())) {
                        IpBean data = RecordUtil.toIpBean(bean);

                        if (data != null) {
                            ipList.add(data);
                        } else {
                            failIds.add(bean.getId());
                        }

                    } else if ("DN".equals(bean.getType())) {
                        DnBean data = RecordUtil.toDnBean(bean);

                        if (data != null) {
                            dmList.add(data);
                        } else {
                            failIds.add(bean.getId());
                        }

                    } else if ("HO".equals(bean.getType())) {
                        HoBean data = RecordUtil.toHoBean(bean);

                        if (data != null) {
                            hmList.add(data);
                        } else {
                            failIds.add(bean.getId());
                        }

                    } else if ("UA".equals(bean.getType())) {
                        Logger.log("rqdp{  Pack2Upload eventName:}%s ", bean.getEventName());

                        EventRecordBean data = RecordUtil.toRecordBean(bean);

                        if (data != null) {
                            erList.add(data);
                        } else {
                            failIds.add(bean.getId());
                        }

                    }

                }
            }

            // Records that failed conversion are removed now rather than waiting for the upload
            // result.
            if (failIds.size() > 0) {
                // 删除失败的记录
                RecordUtil.removeRecords(this.context, (Long[]) failIds.toArray(new Long[failIds.size()]));
            }

            Logger.debug("rqdp{  up hmList }" + hmList.size());
            Logger.debug("rqdp{  up dmList }" + dmList.size());
            Logger.debug("rqdp{  up ipList }" + ipList.size());
            Logger.debug("rqdp{  up erList }" + erList.size());

        } catch (Throwable e2) {
            e2.printStackTrace();
            Logger.error("rqdp{  CommonRecordUploadDatas.encode2MixPackage() error1}");
        }

        // 编码成Package
        try {

            PackageBean retcp = new PackageBean();

            boolean isEmpty = true;

            // The monitor package is kept only when at least one of the HO, DN or IP lists has
            // entries; otherwise retcp becomes null.
            if (hmList.size() > 0) {

                retcp.hoList = hmList;

                isEmpty = false;
            }

            if (dmList.size() > 0) {

                retcp.dnList = dmList;

                isEmpty = false;
            }

            if (ipList.size() > 0) {

                retcp.ipList = ipList;

                isEmpty = false;
            }

            if (isEmpty) {
                retcp = null;
            }

            RecordListBean rb = null;

            if (erList.size() > 0) {
                rb = new RecordListBean();

                rb.records = erList;
            }

            if (retcp == null && rb == null) {

                retMix = null;
            } else {
                // Key 2 carries the encoded monitor package and key 1 the user-action records;
                // e.g. a batch of three UA records and no monitor data yields a map holding only
                // key 1.
                Map<Integer, byte[]> pMap = new HashMap<Integer, byte[]>();

                if (retcp != null) {
                    byte[] pData = retcp.encode();

                    pMap.put(2, pData);
                }

                if (rb != null) {
                    byte[] rRet = rb.encode();

                    pMap.put(1, rRet);
                }

                retMix = new ByteMapBean();

                retMix.entries = pMap;

            }

        } catch (Exception eeee) {
            eeee.printStackTrace();

            Logger.error("rqdp{  CommonRecordUploadDatas.encode2MixPackage() error2}");

            // onFailure deletes whatever batch ids the instance holds at this point, and
            // buildPackage then returns null.
            onFailure();

            retMix = null;
        }

        return retMix;

    }

    @Override
    public synchronized void onFailure() {
        Logger.warn("rqdp{  encode failed, clear db data}");

        // The cache is cleared only together with a non-empty id list; with no ids recorded,
        // onFailure leaves cachedResponse as it is.
        if (ids != null && ids.length > 0) {
            int removeNum = RecordUtil.removeRecords(this.context, this.ids);

            Logger.debug("rqdp{  remove num :}" + removeNum);

            cachedResponse = null;
            ids = null;
        }
    }

}
