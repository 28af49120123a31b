/*
 * Wraps one server command as an Android Message whose payload is a MsgCmdNetdata, and tracks that
 * request from send to parsed response. Each subclass supplies the command id, part id, data id
 * and JSON body, and makeRequestMessage packs these with the handler, cache options and crypto
 * settings. A reply is first matched with checkMsgCmdResp, by command id, current seqid and a
 * still-waiting status, and then passed to parserResponse, which moves the status to success or
 * fail. getCache can answer a request from a local file cache indexed in a database before any
 * network call. The response object must be set with setRespdataObj before a request is built.
 */
package com.rennenex.ngj.cmd;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rennenex.ngj.cmd.resp.AbsCmdResp;
import com.rennenex.sdk.cache.DBCacheOper;
import com.rennenex.sdk.cache.DBdataCache;
import com.rennenex.sdk.cache.FileCache;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdata;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.AESCrypto;
import com.rennenex.sdk.utils.MyLoger;

import java.net.MalformedURLException;
import java.net.URL;

//网络请求代理对象(服务器请求命令)

public abstract class AbsCmd<TCmddataResp extends AbsCmdResp> {
    /**
     * Status moves through these values: makeRequestMessage sets WAITING, setCancelStatus sets
     * CANCEL, checkMsgCmdResp can set ERROR, and parserResponse sets SUCCESS or FAIL.
     */
    public static final int STATUS_NOP = 0;//默认 无效状态
    public static final int STATUS_WAITING = 1;//请求中
    public static final int STATUS_SUCCESS = 2;//请求成功
    public static final int STATUS_CANCEL = 3;//请求取消
    public static final int STATUS_FAIL = 4;//服务器请求错误
    public static final int STATUS_ERROR = 5;//请求错误

    protected int mStatus = STATUS_NOP;
    protected int mSeqid = 0;
    /**
     * Inclusive bounds used by getNewSeqid; both default to 0, so the seqid stays 0 until
     * setSeqidRange is called.
     */
    protected int mMinSeqid = 0;
    protected int mMaxSeqid = 0;
    /**
     * Base address only; getCmdRequestUrl appends the uid and sid query parameters to it on every
     * call.
     */
    protected String mCmdRequestUrl = "";

    protected String mUserid = "";

    /**
     * Copied into each MsgCmdNetdata by makeRequestMessage, so changes only affect requests built
     * afterwards.
     */
    public boolean mCmdCrypto = false;
    public String mCmdSecretkey = "";
    public boolean mCacheCrypto = false;
    public String mCacheSecretkey = "";

    /**
     * Reused across requests and reset by init(); it must be set before makeRequestMessage or
     * parserResponse, because both call methods on it.
     */
    protected TCmddataResp respdata;

    //公共访问参数
    public String uid;
    public String sid;

    /**
     * The cache arguments are copied unchanged into the message; commands that skip the cache pass
     * false, -1, -1, false.
     */
    public Message makeRequestMessage(Handler _respHandler, boolean _readCache, long _cacheValidver, long _cacheValidtime, boolean _saveCache) {
        // Clears fields left over from an earlier response before the new request goes out.
        initRespdata();

        this.mStatus = STATUS_WAITING;

        MsgCmdNetdata msgCmdNetdata = new MsgCmdNetdata();
        // Stored in mSeqid as well, so checkMsgCmdResp later rejects replies that carry an older
        // seqid.
        msgCmdNetdata.seqid = getNewSeqid();

        msgCmdNetdata.userid = getUserid();
        msgCmdNetdata.dataid = makeDataid();
        msgCmdNetdata.partid = getPartid();
        // All commands share this group, and getCache reads its files from the same group.
        msgCmdNetdata.cachegroup = "cmd";
        msgCmdNetdata.cmdurl = this.getCmdRequestUrl();
        msgCmdNetdata.cmdid = getCmd();
        msgCmdNetdata.cmddata = toRequestString();
        msgCmdNetdata.handler = _respHandler;

        msgCmdNetdata.readcache = _readCache;
        msgCmdNetdata.cachevalidver = _cacheValidver;
        msgCmdNetdata.cachevalidtime = _cacheValidtime;
        msgCmdNetdata.savecache = _saveCache;

        msgCmdNetdata.cmdcrypto = this.mCmdCrypto;
        msgCmdNetdata.cmdsecretkey = this.mCmdSecretkey;
        msgCmdNetdata.cachecrypto = this.mCacheCrypto;
        msgCmdNetdata.cachesecretkey = this.mCacheSecretkey;

        Message msg = Message.obtain();
        //网络数据请求消息
        msg.what = 2;
        msg.obj = msgCmdNetdata;

        return msg;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public void setStatus(int _status) {
        this.mStatus = _status;
    }

    /**
     * Once the status leaves WAITING, checkMsgCmdResp returns false and parserResponse only resets
     * the response object.
     */
    public void setCancelStatus() {
        this.mStatus = STATUS_CANCEL;
    }

    abstract public String getCmd();

    abstract public int getPartid();

    abstract public String makeDataid();

    //得到当前有效包发送号
    public int getCurrSeqid() {
        return this.mSeqid;
    }

    //生成新的包发送号
    public int getNewSeqid() {
        //如果最大最小是一样的代表此命令只能是一条命令占有此seqid
        if (this.mMinSeqid == this.mMaxSeqid)
            this.mSeqid = this.mMinSeqid;
        else {
            this.mSeqid++;
            if (this.mSeqid < this.mMinSeqid || this.mSeqid > this.mMaxSeqid)
                this.mSeqid = this.mMinSeqid;
        }
        return this.mSeqid;
    }

    /**
     * Takes effect on the next getNewSeqid call; the current mSeqid is left unchanged.
     */
    public void setSeqidRange(int _minSeqid, int _maxSeqid) {
        this.mMinSeqid = _minSeqid;
        this.mMaxSeqid = _maxSeqid;
    }

    public String getUserid() {
        return mUserid;
    }

    public void setUserid(String _userid) {
        this.mUserid = _userid;
    }

    abstract public String toRequestString();

    /**
     * Returns true only when the command id matches (ignoring case), the seqid is the current one,
     * and the status is still WAITING. A network error still returns true but switches the status
     * to ERROR, so a later parserResponse will not parse the data.
     */
    public boolean checkMsgCmdResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean ret = false;
        //判断命令是否有效
        if (this.getCmd().equalsIgnoreCase(_msgCmdNetdataResp.cmdid)) {
            //判断包发送号是否有效
            if (this.getCurrSeqid() == _msgCmdNetdataResp.seqid) {
                //判断此命令是否已经取消
                if (this.getStatus() == STATUS_WAITING) {
                    //判断网络请求是否出错
                    if (_msgCmdNetdataResp.error != 0)
                        this.setStatus(STATUS_ERROR);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Matches on command id alone and ignores both seqid and status, so replies to any earlier
     * send are accepted.
     */
    public boolean checkAyncMsgCmdResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean ret = false;
        //判断命令是否有效
        if (this.getCmd().equalsIgnoreCase(_msgCmdNetdataResp.cmdid)) {
            ret = true;
        }
        return ret;
    }

    public void initRespdata() {
        this.getRespdataObj().init();
    }

    public TCmddataResp getRespdataObj() {
        return this.respdata;
    }

    public void setRespdataObj(TCmddataResp _respData) {
        this.respdata = _respData;
    }

    /**
     * Parses only while WAITING: a respcode of 0 gives SUCCESS and any other value gives FAIL. In
     * any other state the response is reset, and the respcode left by init() is returned.
     */
    public int parserResponse(byte[] _bypteData) {
        if (this.getStatus() == STATUS_WAITING) {
            this.getRespdataObj().parserResponse(_bypteData);
            if (this.getRespdataObj().respcode == 0) {
                this.setStatus(STATUS_SUCCESS);
            } else {
                this.setStatus(STATUS_FAIL);
            }
        } else {
            this.getRespdataObj().init();
        }

        return this.getRespdataObj().respcode;
    }

    public void setCmdRequestUrl(String _cmdRequestUrl) {
        this.mCmdRequestUrl = _cmdRequestUrl;
    }

    //拼接访问参数
    public String getCmdRequestUrl() {
        StringBuffer ret = new StringBuffer(this.mCmdRequestUrl);
        URL aURL;
        try {
            aURL = new URL(this.mCmdRequestUrl);
            if (TextUtils.isEmpty(aURL.getQuery())) {
                ret.append("?");
            } else {
                ret.append("&");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ret.append("&");
        }
        ret.append("uid=").append(this.uid);
        ret.append("&sid=").append(this.sid);
        return ret.toString();
    }

    /**
     * Only stores values; they reach the network through later makeRequestMessage and
     * getCmdRequestUrl calls.
     */
    public void setCrypto(String _uid,String _sid,boolean _cmdCrypto, String _cmdSecretkey, boolean _cacheCrypto, String _cacheSecretkey) {
        this.uid = _uid;
        this.sid = _sid;
        this.mCmdCrypto = _cmdCrypto;
        this.mCmdSecretkey = _cmdSecretkey;
        this.mCacheCrypto = _cacheCrypto;
        this.mCacheSecretkey = _cacheSecretkey;
    }

    //从缓存中读取消息返回对象
    public MsgCmdNetdataResp getCache(ContentResolver _contentResolver, Message _msg) {
        MsgCmdNetdata msgCmdNetdata = (MsgCmdNetdata) _msg.obj;
        if (msgCmdNetdata.checkData()) {
            // Identity fields are copied from the request, so this response passes checkMsgCmdResp
            // just as a network reply would.
            MsgCmdNetdataResp resp = new MsgCmdNetdataResp();
            resp.seqid = msgCmdNetdata.seqid;
            resp.userid = msgCmdNetdata.userid;
            resp.dataid = msgCmdNetdata.dataid;
            resp.partid = msgCmdNetdata.partid;
            resp.cachegroup = msgCmdNetdata.cachegroup;
            resp.cmdid = msgCmdNetdata.cmdid;

            resp.error = 0;
            resp.errorcause = "";
            resp.bytedata = null;
            resp.readcache = false;
            resp.savecache = false;
            resp.cachevernum = -1;
            resp.cachefilename = "";
            resp.cachetime = -1;

            DBdataCache dbdataCache = new DBdataCache();
            //优先从缓存中获取
            if (msgCmdNetdata.readcache) {
                try {
                    DBCacheOper.getCacheInfo(_contentResolver, 0, msgCmdNetdata.userid, msgCmdNetdata.dataid, msgCmdNetdata.partid, dbdataCache);
                    MyLoger.i("SDK_DATASERVICE", "getCacheInfo : " + dbdataCache.toString());
                    //判断缓存是否有效
                    if (dbdataCache.checkData(msgCmdNetdata.cachevalidver, msgCmdNetdata.cachevalidtime)) {
                        //从文件中读取缓存数据
                        resp.bytedata = FileCache.getInstance().getCache(msgCmdNetdata.cachegroup, dbdataCache.cachefilename);
                        if (resp.bytedata != null) {
                            // Cache files are AES text when cachecrypto is set; the decrypted
                            // string is turned back into bytes with the platform default charset.
                            if (msgCmdNetdata.cachecrypto) {
                                String decrypt = AESCrypto.decrypt(msgCmdNetdata.cachesecretkey, new String(resp.bytedata));
                                resp.bytedata = decrypt.getBytes();
                            }
                            resp.cachevernum = dbdataCache.vernum;
                            resp.cachefilename = dbdataCache.cachefilename;
                            resp.cachetime = dbdataCache.cachetime;
                            // Marks the response as coming from the cache and records the cache
                            // row's version, file name and time.
                            resp.readcache = true;

                            MyLoger.i("SDK_DATASERVICE", "use_cache : " + dbdataCache.toString());
                            return resp;
                        }
                    }
                } catch (Exception e) {
                    //数据库读取错误
                    resp.error = 3;
                    resp.errorcause = e.getMessage();
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
