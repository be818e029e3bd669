package com.braratro.pizzastar;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one JSON reply of the shop's server in the background (params: the address and the
 * request's tag) and hands what it holds to its owner on the UI thread: to Collector.resultReceived
 * under the tag, or, for the discount code check, to cart.orderResult. What a failed request or an
 * unreadable reply would have filled is handed on as null.
 */
public class AsyncJSON extends AsyncTask<String, Void, String> {
	private Collector collector;
	private cart cartOwner;
	private String tag;

	public AsyncJSON(Collector owner) {
		collector = owner;
	}

	public AsyncJSON(cart owner) {
		cartOwner = owner;
	}

	@Override
	protected String doInBackground(String... params) {
		tag = params[1];
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		ArrayList<ArrayList<JSONObject>> result = null;
		int[] time = null;
		MakeUpInfo make = null;
		String date = null;
		JSONObject adr = null;
		float[] code = null;
		if (reply != null) try {
			if (tag.equals("firm")) {
				// A list of lists of objects, taken over as it is.
				JSONArray lists = new JSONArray(reply);
				result = new ArrayList<ArrayList<JSONObject>>();
				for (int i = 0; i < lists.length(); i++) {
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					for (int j = 0; j < lists.getJSONArray(i).length(); j++)
						list.add(lists.getJSONArray(i).getJSONObject(j));
					result.add(list);
				}
			} else if (tag.equals("make")) {
				// The reply's keys are MakeUpInfo's fields; a missing one keeps its default.
				make = new Gson().fromJson(reply, MakeUpInfo.class);
			} else if (tag.equals("uhr") || tag.equals("uhrcart")) {
				// [hour, minute, weekday]
				JSONArray a = new JSONArray(reply);
				time = new int[a.length()];
				for (int i = 0; i < time.length; i++)
					time[i] = a.getInt(i);
			} else if (tag.equals("date")) {
				date = new JSONObject(reply).getString("date");
			} else if (tag.equals("adr")) {
				adr = new JSONObject(reply);
			} else if (tag.equals("code")) {
				// [type, minimum, value], or [-1] for an unknown and [-2] for a used code
				JSONArray a = new JSONArray(reply);
				code = new float[a.length()];
				for (int i = 0; i < code.length; i++)
					code[i] = (float) a.getDouble(i);
			}
		} catch (Exception e) {
			// JSON that doesn't hold what the tag asks for
			e.printStackTrace();
		}
		// A make-up that couldn't be read leaves the one kept from the last load.
		if (tag.equals("make") && make == null)
			return;
		if (cartOwner != null)
			cartOwner.orderResult(null, code);
		else
			collector.resultReceived(result, time, tag, null, make, null, 0, date, null, adr);
	}
}
