package com.welvinor.util;

import static org.junit.Assert.assertEquals;

import com.welvinor.bean.KissPoint;
import com.welvinor.bean.QianDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * JSONHelper output read back the way KissPage and ShowQingShuPage read it.
 */
public class JSONHelperTest {

	@Test
	public void kissPointsReadBackByFieldName() throws Exception {
		List<KissPoint> list = new ArrayList<KissPoint>();
		KissPoint p = new KissPoint();
		p.setPx(1234.5f);
		p.setPy(5000);
		p.setKx(10);
		list.add(p);
		// toJSON of a one-element list gives a JSON array whose only object stands for p.
		JSONObject o = new JSONArray(JSONHelper.toJSON(list)).getJSONObject(0);
		// Delta 0 works because 1234.5 and 5000 are exact in a float, so any rounding in the
		// output fails the test.
		assertEquals(1234.5f, Float.parseFloat(o.getString("px")), 0f);
		assertEquals(5000f, Float.parseFloat(o.getString("py")), 0f);
	}

	@Test
	public void qianDaoKeepsNullFieldsAndNumbers() throws Exception {
		QianDao q = new QianDao();
		q.setId("42");
		q.setType(2);
		q.setText("今天也爱你");
		q.setTime("12.25 20:00");
		q.setMobantype(3);
		List<QianDao> list = new ArrayList<QianDao>();
		list.add(q);
		JSONObject o = new JSONArray(JSONHelper.toJSON(list)).getJSONObject(0);
		// qsid and imgvoice are null: the keys must still be there for getString
		o.getString("qsid");
		o.getString("imgvoice");
		// The id set above is expected back under the key uid.
		assertEquals("42", o.getString("uid"));
		assertEquals(2, o.getInt("type"));
		assertEquals("今天也爱你", o.getString("text"));
		assertEquals(3, o.getInt("mobantype"));
		// lovedays is never set; optInt gives 0 whether the key is absent or holds 0.
		assertEquals(0, o.optInt("lovedays"));
	}
}
