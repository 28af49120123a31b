/*
 * Runs one network command at a time on a background worker, serving it from the command cache
 * when allowed and reporting the result to the caller's Handler. A caller passes a MsgCmdNetdata
 * to startGetData while the worker is idle. The worker loop claims the job, runs getData and then
 * frees the slot. mRunstatus, guarded by mLock, moves from 0 (idle) to 1 (queued) to 2 (running)
 * and back to 0, so a second request is refused until the first ends.
 */
package com.rennenex.sdk.dataservice;

import android.app.Service;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rennenex.sdk.cache.DBCacheOper;
import com.rennenex.sdk.cache.DBdataCache;
import com.rennenex.sdk.cache.FileCache;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdata;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.AESCrypto;
import com.rennenex.sdk.utils.MyLoger;
import com.rennenex.sdk.utils.NetDataUtils;

import java.io.UnsupportedEncodingException;

public class CmdNetdataChildThread extends Thread {
    private Service mParent;
    private final Object mLock = new Object();
    private volatile boolean mStopEvent = false;
    private final Thread mWorker;
    /**
     * Job state shared between caller threads and the worker (0 idle, 1 accepted, 2 running); it
     * is changed under mLock after construction.
     */
    private int     mRunstatus = 0;
    /**
     * Number of jobs the worker has started; it appears in log tags and is returned by getRuntime.
     */
    private int     mRuntime = 0;
    private String  mThreadName;
    /**
     * Single reusable request: startGetData loads each new job into it with valueOf, and getData
     * reads the job from here.
     */
    private MsgCmdNetdata mMsgCmdNetdata;


    public CmdNetdataChildThread(Service _parent, String _ThreadName) {
        mParent = _parent;
        mStopEvent = false;

        mThreadName = _ThreadName;
        mRunstatus = 0;
        mRuntime = 0;

        mMsgCmdNetdata = new MsgCmdNetdata();

        setDaemon(true);
        // run() executes on this separate worker, which starts at once; quit interrupts it.
        mWorker = new Thread(this);
        mWorker.start();
    }

    public String getThreadName() {
        return mThreadName;
    }

    public int getRuntime() {
        return mRuntime;
    }

    private String getThreadTagStr() {
        StringBuffer buf = new StringBuffer();

        buf.append("CNT[");
        buf.append(mThreadName);
        buf.append("]");

        buf.append("(");
        buf.append(mRuntime);
        buf.append(") ");

        return buf.toString();
    }

    @Override
    public void run() {
        // Polls every 300 ms while idle and pauses 30 ms after each job. An interrupt from quit
        // during a sleep ends the loop through the InterruptedException.
        try {
            while (!mStopEvent) {
                if (isWaitRunAndSetRunning()) {

                    ++mRuntime;
                    getData();
                    setComplete();

                    Thread.sleep(30);
                } else {
                    Thread.sleep(300);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a job only in state 0; returns false while a job is queued or running.
     */
    public boolean startGetData(MsgCmdNetdata _msgCmdNetdata) {
        boolean ret = true;

        synchronized (mLock) {
            if (mRunstatus == 0) {
                mRunstatus = 1;
                mMsgCmdNetdata.valueOf(_msgCmdNetdata);
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public boolean isComplete() {
        synchronized (mLock) {
            return mRunstatus == 0;
        }
    }

    public void quit() {
        mStopEvent = true;
        mWorker.interrupt();
    }


    /**
     * Moves a queued job from 1 to running 2 under the lock, so each accepted job is claimed
     * exactly once.
     */
    private boolean isWaitRunAndSetRunning() {
        boolean ret = true;

        synchronized (mLock) {
            if (mRunstatus == 1) {
                mRunstatus = 2;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    private void setComplete() {
        synchronized (mLock) {
            mRunstatus = 0;
        }
    }

    /**
     * Returns 0 on success, 2 when the server reply yields no data, and 3 when anything throws;
     * the same code is carried in the response.
     */
    private int getData() {
        MyLoger.i("SDK_DATASERVICE","CmdNetdataService : " + getThreadTagStr() + "getData : " + mMsgCmdNetdata.toString());

        long startTime = System.currentTimeMillis();

        MsgCmdNetdataResp msgCmdNetdataResp = new MsgCmdNetdataResp();
        msgCmdNetdataResp.seqid = mMsgCmdNetdata.seqid;
        msgCmdNetdataResp.userid = mMsgCmdNetdata.userid;
        msgCmdNetdataResp.dataid = mMsgCmdNetdata.dataid;
        msgCmdNetdataResp.partid = mMsgCmdNetdata.partid;
        msgCmdNetdataResp.cachegroup = mMsgCmdNetdata.cachegroup;
        msgCmdNetdataResp.cmdid = mMsgCmdNetdata.cmdid;
        msgCmdNetdataResp.error = 0;
        msgCmdNetdataResp.errorcause = "";
        msgCmdNetdataResp.bytedata = null;
        msgCmdNetdataResp.readcache = false;
        msgCmdNetdataResp.savecache = false;
        msgCmdNetdataResp.cachevernum = -1;
        msgCmdNetdataResp.cachefilename = "";
        msgCmdNetdataResp.cachetime = -1;

        try {

            if (TextUtils.isEmpty(mMsgCmdNetdata.cmdid) == false && mMsgCmdNetdata.cmdid.equalsIgnoreCase("my_on_time")) {//这是一个定时器，所以让它休眠指定的时间
                // partid is the delay in milliseconds here; a value of 0 or less returns at once.
                if (mMsgCmdNetdata.partid > 0) {
                    SystemClock.sleep(mMsgCmdNetdata.partid);
                }

            } else {
                DBdataCache dbdataCache = new DBdataCache();

                // The lookup uses cache type 0, the command table, keyed by userid, dataid and
                // partid.
                if (mMsgCmdNetdata.readcache) {
                    DBCacheOper.getCacheInfo(mParent.getContentResolver(), 0, mMsgCmdNetdata.userid, mMsgCmdNetdata.dataid, mMsgCmdNetdata.partid, dbdataCache);

                    MyLoger.i("SDK_DATASERVICE","getCacheInfo : " + dbdataCache.toString());

                    // The file is used only when checkData accepts the row against cachevalidver
                    // and cachevalidtime and the file can be read; otherwise bytedata stays null
                    // and the request goes to the network.
                    if (dbdataCache.checkData(mMsgCmdNetdata.cachevalidver, mMsgCmdNetdata.cachevalidtime)) {
                        msgCmdNetdataResp.bytedata = FileCache.getInstance().getCache(mMsgCmdNetdata.cachegroup, dbdataCache.cachefilename);

                        if (msgCmdNetdataResp.bytedata != null) {
                            if(mMsgCmdNetdata.cachecrypto){
                                // When cachecrypto is set, the save path below writes encrypted
                                // text, so the read path decrypts it with cachesecretkey.
                                String decyptString = AESCrypto.decrypt(mMsgCmdNetdata.cachesecretkey, new String(msgCmdNetdataResp.bytedata));
                                msgCmdNetdataResp.bytedata = decyptString.getBytes();
                            }
                            msgCmdNetdataResp.cachevernum = dbdataCache.vernum;
                            msgCmdNetdataResp.cachefilename = dbdataCache.cachefilename;
                            msgCmdNetdataResp.cachetime = dbdataCache.cachetime;
                            msgCmdNetdataResp.readcache = true;

                            MyLoger.i("SDK_DATASERVICE","use_cache : " + dbdataCache.toString());
                        }
                    }
                }

                if (msgCmdNetdataResp.bytedata == null) {
                    String cmdData;

                    if(mMsgCmdNetdata.cmdcrypto){//需要加密数据，返回的数据也需要先解密
                        cmdData = AESCrypto.encrypt(mMsgCmdNetdata.cmdsecretkey,mMsgCmdNetdata.cmddata);
                    }else{
                        cmdData = mMsgCmdNetdata.cmddata;
                    }

                    // The body is wrapped as <REQ>...</REQ>, and getRespData keeps only the text
                    // inside the RESP tags; a null or empty result becomes error 2.
                    msgCmdNetdataResp.bytedata = getRespData(NetDataUtils.getCmd(mMsgCmdNetdata.cmdurl, "<REQ>" + cmdData + "</REQ>"));

                    if (msgCmdNetdataResp.bytedata != null && msgCmdNetdataResp.bytedata.length > 0) {
                        if(mMsgCmdNetdata.cmdcrypto){
                            // A reply that already contains a "respcode": key is kept as is; only
                            // other replies are decrypted with cmdsecretkey.
                            String tmpStr = new String(msgCmdNetdataResp.bytedata);
                            if(tmpStr.indexOf("\"respcode\":") == -1){//服务端返回的数据没能解密
                                String decyptString = AESCrypto.decrypt(mMsgCmdNetdata.cmdsecretkey, tmpStr);
                                msgCmdNetdataResp.bytedata = decyptString.getBytes();
                            }
                        }

                        if (mMsgCmdNetdata.savecache) {
                            // The saved row gets type 0 and vernum -1. _id is set to 0 because
                            // setCacheInfo finds or inserts the row itself.
                            dbdataCache.type = 0;
                            dbdataCache._id = 0;
                            dbdataCache.userid = mMsgCmdNetdata.userid;
                            dbdataCache.dataid = mMsgCmdNetdata.dataid;
                            dbdataCache.partid = mMsgCmdNetdata.partid;
                            dbdataCache.filename = "";
                            dbdataCache.vernum = -1;
                            // Cache file name is userid_dataid_partid, for example user 7 with "news"
                            // part 2 gives "7_news_2". It is unique per userid, dataid and partid, like
                            // the table row.
                            dbdataCache.cachefilename = mMsgCmdNetdata.userid + "_" + mMsgCmdNetdata.dataid + "_" + dbdataCache.partid;
                            dbdataCache.cachetime = System.currentTimeMillis();

                            MyLoger.i("SDK_DATASERVICE","setCacheInfo : " + dbdataCache.toString());

                            // The row is written before the file. With partid 1, setCacheInfo also
                            // removes the other parts of this userid and dataid.
                            DBCacheOper.setCacheInfo(mParent.getContentResolver(), 0, dbdataCache);

                            if(mMsgCmdNetdata.cachecrypto){//数据需要加密后保存
                                // With cachecrypto, the file holds AESCrypto output under
                                // cachesecretkey, which the read path above decrypts.
                                String encyptString = AESCrypto.encrypt(mMsgCmdNetdata.cachesecretkey,new String(msgCmdNetdataResp.bytedata));
                                FileCache.getInstance().setCache(mMsgCmdNetdata.cachegroup, dbdataCache.cachefilename, encyptString.getBytes());
                            }else{
                                FileCache.getInstance().setCache(mMsgCmdNetdata.cachegroup, dbdataCache.cachefilename, msgCmdNetdataResp.bytedata);
                            }

                            msgCmdNetdataResp.cachevernum = dbdataCache.vernum;
                            msgCmdNetdataResp.cachefilename = dbdataCache.cachefilename;
                            msgCmdNetdataResp.cachetime = dbdataCache.cachetime;
                            msgCmdNetdataResp.savecache = true;
                        }
                    } else {
                        msgCmdNetdataResp.error = 2;
                        msgCmdNetdataResp.errorcause = "NetDataUtils.getCmd() fail!";
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one from decryption or cache I/O, becomes error 3 with its
            // message; the response is still timed and sent below.
            msgCmdNetdataResp.error = 3;
            msgCmdNetdataResp.errorcause = e.getMessage();

            e.printStackTrace();
        }


        msgCmdNetdataResp.completiontime = System.currentTimeMillis();
        // Elapsed milliseconds for the whole job; for example, a start of 1000 and a completion of
        // 1250 give 250.
        msgCmdNetdataResp.gettime = msgCmdNetdataResp.completiontime - startTime;

        // Without a handler, the result is only logged.
        if (mMsgCmdNetdata.handler != null) {
            Message m = Message.obtain();
            m.what = 32770;
            m.obj = msgCmdNetdataResp;

            mMsgCmdNetdata.handler.sendMessage(m);
        }

        if (msgCmdNetdataResp.error == 0) {
            MyLoger.i("SDK_DATASERVICE","CmdNetdataService : " + getThreadTagStr() + "getData end : " + msgCmdNetdataResp.toString());
        } else {
            MyLoger.e("SDK_DATASERVICE","CmdNetdataService : " + getThreadTagStr() + "getData error : " + msgCmdNetdataResp.toString());
        }

        return msgCmdNetdataResp.error;
    }


    /**
     * Decodes the reply as UTF-8 and returns the bytes between the last <RESP> and the last
     * </RESP>; for example "x<RESP>ok</RESP>" gives "ok". Returns null for null or empty input,
     * for a missing <RESP>, or when the last </RESP> comes before the last <RESP>.
     */
    public byte[] getRespData(byte[] aRespData) {
        byte[] bs = null;

        if (aRespData != null) {
            String respData;

            try {
                respData = new String(aRespData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return bs;
            }

            if (TextUtils.isEmpty(respData) == false) {
                final String tmpStr1 = "<RESP>";

                int idx1 = respData.lastIndexOf(tmpStr1);

                if (idx1 >= 0) {
                    int idx2 = respData.lastIndexOf("</RESP>");
                    if (idx2 >= 0 && idx1 <= idx2) {
                        bs = respData.substring(idx1 + tmpStr1.length(), idx2).getBytes();
                    }
                }
            }
        }

        return bs;
    }
}
