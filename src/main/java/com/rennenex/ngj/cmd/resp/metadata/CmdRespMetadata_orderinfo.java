/*
 * Holds one order record parsed from a JSON object. parserData fills each public field from the
 * key of the same name when that key is present and non-null, toString lists the fields in
 * declaration order as one pipe-separated line, and clone returns a field-by-field copy. All
 * numeric fields are primitives, so the object cannot tell an absent value from a real 0, while
 * text fields such as voucherid stay null when absent. Amounts, status values and their time
 * strings are stored as received, with no check that they agree.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息
 * 
 * 
 */
public class CmdRespMetadata_orderinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public long orderid;
	public long userid;
	public long shopid;
	public String shopname;
	public String shopphoto;
	public String shopphone;
	public int servicetype;
	public int usevouprice;// 券金额
	public int goodsprice;// 价格
	/**
	 * A String even though most ids here are long, so a voucher id that is not numeric is
	 * accepted.
	 */
	public String voucherid;
	public long svrcodeid;
	public String ordermobile;
	/**
	 * Read directly from the JSON; this class does not compute it from goodsprice and usevouprice.
	 */
	public int ordermoney;
	public String ordertime;
	public int orderstatus;
	public String orderstatustime;
	public int commentflag;
	public int comment_stars;
	public int paytype;
	public String paytime1;
	public int refundflag;
	public String refundtime1;
	public String refundtime2;
	public String orderstatuscause;

	public CmdRespMetadata_orderinfo() {

	}

	/**
	 * Each getInt or getLong call throws JSONException if its value cannot be converted to a
	 * number. Fields assigned before that key keep their new values, so a failed parse can leave
	 * the object partly updated. A key missing from the JSON leaves the field's earlier value, so
	 * reusing one instance across responses can carry stale values forward.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("orderid")) {
			orderid = _jsonObject.getLong("orderid");
		}

		if (!_jsonObject.isNull("userid")) {
			userid = _jsonObject.getLong("userid");
		}

		if (!_jsonObject.isNull("shopid")) {
			shopid = _jsonObject.getLong("shopid");
		}

		if (!_jsonObject.isNull("shopname")) {
			shopname = _jsonObject.getString("shopname");
		}

		if (!_jsonObject.isNull("shopphoto")) {
			shopphoto = _jsonObject.getString("shopphoto");
		}

		if (!_jsonObject.isNull("shopphone")) {
			shopphone = _jsonObject.getString("shopphone");
		}

		if (!_jsonObject.isNull("servicetype")) {
			servicetype = _jsonObject.getInt("servicetype");
		}

		if (!_jsonObject.isNull("usevouprice")) {
			usevouprice = _jsonObject.getInt("usevouprice");
		}

		if (!_jsonObject.isNull("goodsprice")) {
			goodsprice = _jsonObject.getInt("goodsprice");
		}

		if (!_jsonObject.isNull("voucherid")) {
			voucherid = _jsonObject.getString("voucherid");
		}

		if (!_jsonObject.isNull("svrcodeid")) {
			svrcodeid = _jsonObject.getLong("svrcodeid");
		}

		if (!_jsonObject.isNull("ordermobile")) {
			ordermobile = _jsonObject.getString("ordermobile");
		}

		if (!_jsonObject.isNull("ordermoney")) {
			ordermoney = _jsonObject.getInt("ordermoney");
		}

		if (!_jsonObject.isNull("ordertime")) {
			ordertime = _jsonObject.getString("ordertime");
		}

		if (!_jsonObject.isNull("orderstatus")) {
			orderstatus = _jsonObject.getInt("orderstatus");
		}

		if (!_jsonObject.isNull("orderstatustime")) {
			orderstatustime = _jsonObject.getString("orderstatustime");
		}

		if (!_jsonObject.isNull("commentflag")) {
			commentflag = _jsonObject.getInt("commentflag");
		}

		// getInt narrows a numeric value to int, so a rating sent as 4.5 is stored as 4.
		if (!_jsonObject.isNull("comment_stars")) {
			comment_stars = _jsonObject.getInt("comment_stars");
		}

		if (!_jsonObject.isNull("paytype")) {
			paytype = _jsonObject.getInt("paytype");
		}

		if (!_jsonObject.isNull("paytime1")) {
			paytime1 = _jsonObject.getString("paytime1");
		}

		if (!_jsonObject.isNull("refundflag")) {
			refundflag = _jsonObject.getInt("refundflag");
		}

		if (!_jsonObject.isNull("refundtime1")) {
			refundtime1 = _jsonObject.getString("refundtime1");
		}

		if (!_jsonObject.isNull("refundtime2")) {
			refundtime2 = _jsonObject.getString("refundtime2");
		}

		if (!_jsonObject.isNull("orderstatuscause")) {
			orderstatuscause = _jsonObject.getString("orderstatuscause");
		}

	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{orderinfo} ");

		strBuff.append("| orderid:").append(orderid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| shopid:").append(shopid);
		strBuff.append("| shopname:").append(shopname);
		strBuff.append("| shopphoto:").append(shopphoto);
		strBuff.append("| shopphone:").append(shopphone);
		strBuff.append("| servicetype:").append(servicetype);
		strBuff.append("| usevouprice:").append(usevouprice);
		strBuff.append("| goodsprice:").append(goodsprice);
		strBuff.append("| voucherid:").append(voucherid);
		strBuff.append("| svrcodeid:").append(svrcodeid);
		strBuff.append("| ordermobile:").append(ordermobile);
		strBuff.append("| ordermoney:").append(ordermoney);
		strBuff.append("| ordertime:").append(ordertime);
		strBuff.append("| orderstatus:").append(orderstatus);
		strBuff.append("| orderstatustime:").append(orderstatustime);
		strBuff.append("| commentflag:").append(commentflag);
		strBuff.append("| comment_stars:").append(comment_stars);
		strBuff.append("| paytype:").append(paytype);
		strBuff.append("| paytime1:").append(paytime1);
		strBuff.append("| refundflag:").append(refundflag);
		strBuff.append("| refundtime1:").append(refundtime1);
		strBuff.append("| refundtime2:").append(refundtime2);
		strBuff.append("| orderstatuscause:").append(orderstatuscause);

		return strBuff.toString();

	}

	/**
	 * The copy is shallow, but every field is a primitive or an immutable String, so changing one
	 * copy's fields never affects the other.
	 */
	@Override
	public Object clone() {
		CmdRespMetadata_orderinfo obj = null;
		try {
			obj = (CmdRespMetadata_orderinfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
