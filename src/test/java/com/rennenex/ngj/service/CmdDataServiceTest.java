/*
 * Sends commands through the running service's binder and checks the replies that come back to the
 * test's main-thread handler. send() clears the collected replies, waits for one and checks that
 * it belongs to the command. getToken() must run before the other commands, since its uid, sid and
 * secret key set up the encrypted login and city-list requests. The tests also check that a saved
 * user is read back by a new service and that a repeated city-list request is answered from the
 * cache.
 */
package com.rennenex.ngj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.AbsCmd;
import com.rennenex.ngj.cmd.CmdA_GetToken;
import com.rennenex.ngj.cmd.CmdA_Login;
import com.rennenex.ngj.cmd.CmdB_GetCitylist;
import com.rennenex.ngj.cmd.Cmd_Constant;
import com.rennenex.ngj.cmd.resp.CmdRespA_GetToken;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;
import com.rennenex.ngj.cmd.resp.CmdRespB_GetCitylist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_tokeninfo;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Commands go through the binder, the workers, AESCrypto and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CmdDataServiceTest {
	private static final String URL = "http://api.example/clientsvr.php?type=0";
	private final List<MsgCmdNetdataResp> replies = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 32770 are kept as replies; other messages are ignored.
			if (msg.what == 32770) replies.add((MsgCmdNetdataResp) msg.obj);
		}
	};

	private MsgCmdNetdataResp send(AbsCmd<?> cmd, Message msg) {
		// Cleared first so the wait ends on this command's reply, not one left from an earlier
		// send.
		replies.clear();
		assertTrue(TestEnv.binder().sendCmdRequest(msg));
		TestEnv.waitFor("reply to " + cmd.getCmd(), () -> !replies.isEmpty());
		MsgCmdNetdataResp resp = replies.get(0);
		// The reply must pass the command's own check before any caller parses its bytes.
		assertTrue(cmd.checkMsgCmdResp(resp));
		return resp;
	}

	private CmdRespMetadata_tokeninfo getToken() {
		CmdA_GetToken cmd = new CmdA_GetToken();
		cmd.setSeqidRange(1, 100);
		cmd.setRespdataObj(new CmdRespA_GetToken());
		cmd.setCmdRequestUrl(URL);
		// The token request goes out with empty uid, sid and key and both flags off, since no
		// secret key exists yet.
		cmd.setCrypto("", "", false, "", false, "");
		MsgCmdNetdataResp resp = send(cmd, cmd.makeCmdRequestMessage(handler));
		assertEquals(0, cmd.parserResponse(resp.bytedata));
		assertNotNull(cmd.getRespdataObj().cfginfo);
		return cmd.getRespdataObj().tokeninfo;
	}

	private int login(CmdRespMetadata_tokeninfo token, String pwd) {
		CmdA_Login cmd = new CmdA_Login();
		cmd.setSeqidRange(1, 100);
		cmd.setRespdataObj(new CmdRespA_Login());
		cmd.setCmdRequestUrl(URL);
		// Login reuses the token's uid, sid and secret key, with both flags on that the token
		// request had off.
		cmd.setCrypto(token.uid, token.sid, true, token.secretkey, true, "cache-key");
		return cmd.parserResponse(send(cmd, cmd.makeCmdRequestMessage(handler, "13800138000", pwd, "")).bytedata);
	}

	@Test
	public void tokenAndEncryptedLoginGoThroughTheServiceToTheServer() {
		TestEnv.startService();
		CmdRespMetadata_tokeninfo token = getToken();
		assertFalse(token.secretkey.isEmpty());
		// A wrong password returns CMD_ERROR_NOPASSWD, and the same token still allows the correct
		// login that follows.
		assertEquals(Cmd_Constant.CMD_ERROR_NOPASSWD, login(token, "wrong-password"));
		assertEquals(0, login(token, "123456"));
	}

	@Test
	public void aSavedUserIsReadBackByANewService() {
		TestEnv.startService();
		DBdataUser user = TestEnv.binder().getUserBaseInfo();
		user.userid = 7;
		user.loginid = "13800138000";
		user.loginpwd = "123456";
		user.defflag = 1;
		user.islogout = 0;
		TestEnv.binder().saveUserBaseInfo(user);

		TestEnv.startService(); // a new service on the same data
		assertEquals("13800138000", TestEnv.binder().getUserBaseInfo().loginid);
		assertEquals(7, TestEnv.binder().getUserBaseInfo().userid);
		// The setting info comes back under the saved user's id as well.
		assertEquals(7, TestEnv.binder().getUserSettingInfo().userid);
	}

	@Test
	public void aCachedReplyIsServedFromTheFileCache() {
		TestEnv.startService();
		CmdRespMetadata_tokeninfo token = getToken();
		CmdB_GetCitylist cmd = new CmdB_GetCitylist();
		cmd.setSeqidRange(1, 100);
		cmd.setRespdataObj(new CmdRespB_GetCitylist());
		// Sent as the guest user, before anyone logs in.
		cmd.setUserid("_guest_");
		cmd.setCmdRequestUrl(URL);
		cmd.setCrypto(token.uid, token.sid, true, token.secretkey, true, "cache-key");

		// With the current time the reply comes from the server and is saved to the cache.
		MsgCmdNetdataResp first = send(cmd, cmd.makeCmdRequestMessage(handler, null, null, null, null, 1, System.currentTimeMillis()));
		assertFalse(first.readcache);
		assertTrue(first.savecache);
		assertEquals(0, cmd.parserResponse(first.bytedata));
		int cities = cmd.getRespdataObj().citylist.size();

		// With -1 instead of a time, the reply is read from the cache, and it parses to the same
		// number of cities.
		MsgCmdNetdataResp second = send(cmd, cmd.makeCmdRequestMessage(handler, null, null, null, null, 1, -1));
		assertTrue(second.readcache);
		assertEquals(0, cmd.parserResponse(second.bytedata));
		assertEquals(cities, cmd.getRespdataObj().citylist.size());
	}
}
