/*
 * Turns a JSON array of province objects, each with a Name and a Children array of city objects,
 * into string arrays for pickers, with a prompt at index 0. getCity looks a name up in
 * provinceList, which getProvince fills, and maps its position back to the same JSON array.
 */
package com.mivovex.creativebutton.engine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 解析JSON
 */
public class Jsonparser {
     JSONArray cityJsonArray;
    /**
     * This list is kept across calls and never cleared, so each call to getProvince or getCity
     * appends more entries.
     */
    ArrayList<Object> provinceList = new ArrayList<Object>();
    ArrayList<Object> cityList = new ArrayList<>();
    String[] province;
    String[] ctiy;
    public  String[] getProvince(JSONArray jsonArray) {
        // The prompt at index 0 shifts every province one place, so JSON object i ends up at
        // position i+1.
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
    public  String[] getCity(JSONArray jsonArray,String[] province,String pro) {
    for (int i = 0; i < province.length; i++) {
        provinceList.add(province[i]);
    }
    // indexOf gives the first match. pos 0 is the prompt, and pos-1 undoes the shift: the second
    // province, at pos 2, reads JSON object 1. A name that is not found gives -1, the lookup
    // throws, and the ctiy array held from an earlier call is returned.
    int pos = provinceList.indexOf(pro);
        try {
            if (pos == 0) {
                ctiy=new String[1];
                ctiy[0] = "请选择所在城市";
                return ctiy;
            }

            cityJsonArray = jsonArray.getJSONObject(pos - 1).getJSONArray("Children");
            ctiy=new String[cityJsonArray.length()];
            for (int j = 0; j < cityJsonArray.length(); j++) {
                ctiy[j]=cityJsonArray.getJSONObject(j).getString("Name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ctiy;
    }
}
