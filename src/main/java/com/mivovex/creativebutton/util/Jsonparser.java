/*
 * Turns province and city JSON, an array of provinces each holding a Name and a Children array of
 * cities with Name and ID, into string arrays for pickers. getProvince puts a placeholder before
 * the province names, and getCity depends on that shift of one when it maps a chosen name back to
 * its JSON entry. getCityName reads the city.txt asset and finds a city's name by its numeric ID.
 */
package com.mivovex.creativebutton.util;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jsonparser {
    /**
     * provinceList is cleared by getProvince only; getCity appends to it, so entries accumulate across getCity calls.
     */
    JSONArray cityJsonArray;
    String[] province;
    String[] ctiy;
    ArrayList<Object> provinceList = new ArrayList<>();
    ArrayList<Object> cityList = new ArrayList<>();

    /**
     * Example: provinces [A, B] give ["请选择所在省份", "A", "B"]. An entry that throws JSONException is
     * logged and skipped.
     */
    public String[] getProvince(JSONArray jsonArray) {
        provinceList.clear();
        provinceList.add("请选择所在省份");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                provinceList.add(jsonArray.getJSONObject(i).get("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        province = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            province[i] = (String) provinceList.get(i);
        }
        return province;
    }

    public String[] getCity(JSONArray jsonArray, String[] province, String pro) {
        for (int i = 0; i < province.length; i++) {
            provinceList.add(province[i]);
        }
        // indexOf returns the first match, so the entries left by getProvince decide the index,
        // not the ones just appended.
        int index = provinceList.indexOf(pro);
        try {
            // Index 0 is the placeholder, which yields a one-item placeholder city list.
            if (index == 0) {
                ctiy = new String[1];
                ctiy[0] = "请选择所在城市";
                return ctiy;
            } else {
                // Index minus one undoes the placeholder shift: with ["请选择所在省份", "A", "B"] and pro
                // "B", index is 2 and cities come from JSON entry 1. An absent pro gives index -1,
                // getJSONObject(-2) throws JSONException, and the city array from an earlier call,
                // or null, is returned.
                cityJsonArray = jsonArray.getJSONObject(index - 1).getJSONArray("Children");
                ctiy = new String[cityJsonArray.length()];
                for (int i = 0; i < cityJsonArray.length(); i++) {
                    ctiy[i] = cityJsonArray.getJSONObject(i).getString("Name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ctiy;
    }

    public String getCityName(Context context, int ciyID) {
        String cityName = null;
        try {
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8.
            InputStream inputStream = context.getAssets().open("city.txt");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String cityJson = new String(buffer, "UTF-8");
            JSONArray jsonProArray = new JSONArray(cityJson);

            /***外层循环，遍历出每个省***/
            int lenthPro = jsonProArray.length();
            for (int i = 0; i < lenthPro; i++) {
                JSONObject jsonpro = jsonProArray.getJSONObject(i);
                /***遍历每个省下面的市***/
                JSONArray jsonCityArray = jsonpro.getJSONArray("Children");
                int lenthCity = jsonCityArray.length();
                for (int j = 0; j < lenthCity; j++) {
                    JSONObject jsonCity = jsonCityArray.getJSONObject(j);
                    // Each city ID is stored as a string and parsed to int; the first match across
                    // all provinces wins.
                    if (Integer.parseInt(jsonCity.getString("ID")) == ciyID) {
                        cityName = jsonCity.getString("Name");
                        return cityName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, bad JSON or a non-numeric ID, returns an
            // empty string, whereas no match returns null.
            cityName = "";
        }
        return cityName;
    }
}
