/*
 * Converts flight itineraries from two sources' JSON arrays into TravelModelInfo records. Each
 * converter first loads the code-to-name dictionary from cityAirCode.plist and the grouped city
 * list in xc_air_city.json. For each entry it stores the times as epoch-millisecond strings and
 * resolves the departure and arrival city names from their codes, trying the plist first and the
 * JSON list second. It also prefixes the third-party id with its source tag. Only entries whose
 * two city names both resolve are returned, and a failing entry is skipped without stopping the
 * rest.
 */
package com.dralabex.DralaBexTongXing.bean;

import android.text.TextUtils;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dralabex.DralaBexTongXing.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 航班行程信息
 */
public class TravelModelInfo {

    /***
     * 行程的id
     */
    public String travelId;
    /**
     * 出发城市
     */
    public String departCity;
    /**
     * 出发时间，时间戳的形式
     */
    public String departTime;
    /**
     * 到达城市
     */
    public String arriveCity;
    /**
     * 到达时间，时间戳的形式
     */
    public String arriveTime;
    /**
     * 航班号
     */
    public String flightNo;
    /**
     * 第三方行程id
     */
    public String thirdTravelId;

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getDepartCity() {
        return departCity;
    }

    public void setDepartCity(String departCity) {
        this.departCity = departCity;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public String getArriveCity() {
        return arriveCity;
    }

    public void setArriveCity(String arriveCity) {
        this.arriveCity = arriveCity;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getThirdTravelId() {
        return thirdTravelId;
    }

    public void setThirdTravelId(String thirdTravelId) {
        this.thirdTravelId = thirdTravelId;
    }

    /**
     * 将航旅纵横行程列表转换成我们需要的类型
     */
    public static ArrayList<TravelModelInfo> convertHLZHList(JSONArray dataArr) {
        // Parses text of the form "yyyy-MM-dd HH:mm" in the device's default time zone. Text that
        // does not match at its start throws, which drops that entry.
        SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Maps a city code to a city name and is checked before the JSON list for both departure
        // and arrival.
        NSDictionary clearAirCodeSet = FileUtil.getRootPlistDict("cityAirCode.plist");
        JSONArray airCityArr = null;
        // If the JSON city list cannot be loaded, airCityArr stays null. Any entry whose code is
        // missing from the plist then throws in the fallback loop below and is dropped by the
        // per-entry catch.
        try {
            airCityArr = new JSONObject(FileUtil.getRootJsonObject("xc_air_city.json")).getJSONObject("value")
                    .getJSONObject("inter").getJSONArray("pl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<TravelModelInfo> ret = new ArrayList<TravelModelInfo>();
        TravelModelInfo travelModelInfo = null;
        // Each entry has its own try, so a missing key or an unparsable date loses only that
        // entry.
        for (int i = 0; i < dataArr.length(); i++) {
            try {
                // This source nests the itinerary fields under "activityInfo", unlike the flat
                // entries read by convertFCZList. travelId is left unset here.
                JSONObject travelObj = dataArr.getJSONObject(i).getJSONObject("activityInfo");
                travelModelInfo = new TravelModelInfo();
                // Joins the date and time with a space to fit the pattern, then stores
                // Date.getTime(), in milliseconds since the epoch, as a decimal string.
                travelModelInfo.departTime=String.valueOf(sdFormat.parse(travelObj.getString("deptDate")+" "+travelObj.getString("deptTime")).getTime());
                Object departCityObj = clearAirCodeSet.objectForKey(travelObj.getString("deptCityCode"));
                // A code absent from the plist gives null, which triggers the JSON fallback below.
                travelModelInfo.departCity = departCityObj == null ? null : departCityObj.toString();
                travelModelInfo.arriveTime=String.valueOf(sdFormat.parse(travelObj.getString("destDate")+" "+travelObj.getString("destTime")).getTime());
                Object arriveCityObj = clearAirCodeSet.objectForKey(travelObj.getString("destCityCode"));
                travelModelInfo.arriveCity = arriveCityObj == null ? null : arriveCityObj.toString();
                // The "hlzh_" prefix keeps these ids apart from the "fcz_" ids of convertFCZList,
                // even if both sources use the same raw id.
                travelModelInfo.thirdTravelId = "hlzh_" + travelObj.getString("activityId");
                travelModelInfo.flightNo = travelObj.getString("flightNo");
                if (TextUtils.isEmpty(travelModelInfo.departCity)) {
                    //本地plist中没有则从xc_air_city.json的城市列表中找一遍
                    for (int j = 0; j < airCityArr.length(); j++) {
                        JSONArray saCityList = airCityArr.getJSONObject(j).getJSONArray("cl");
                        boolean findCity = false;
                        for (int k = 0; k < saCityList.length(); k++) {
                            if (saCityList.getJSONObject(k).getString("code")
                                    .equals(travelObj.getString("deptCityCode"))) {
                                findCity = true;
                                travelModelInfo.departCity = saCityList.getJSONObject(k).getString("name");
                                break;
                            }
                        }
                        if (findCity) {
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(travelModelInfo.arriveCity)) {
                    //本地plist中没有则从xc_air_city.json的城市列表中找一遍
                    for (int j = 0; j < airCityArr.length(); j++) {
                        JSONArray saCityList = airCityArr.getJSONObject(j).getJSONArray("cl");
                        boolean findCity = false;
                        for (int k = 0; k < saCityList.length(); k++) {
                            if (saCityList.getJSONObject(k).getString("code")
                                    .equals(travelObj.getString("destCityCode"))) {
                                findCity = true;
                                travelModelInfo.arriveCity = saCityList.getJSONObject(k).getString("name");
                                break;
                            }
                        }
                        if (findCity) {
                            break;
                        }
                    }
                }
                // An entry is kept only when both names resolved; for example, a known departure
                // code with an unknown arrival code is dropped without any log.
                if (!TextUtils.isEmpty(travelModelInfo.departCity) && !TextUtils.isEmpty(travelModelInfo.arriveCity)) {
                    ret.add(travelModelInfo);
                }
            } catch (Exception e) {
            }
        }
        // Logs how many entries survived conversion, not how many came in.
        Log.d("航旅纵横行程个数", String.valueOf(ret.size()));
        return ret;
    }

    /**
     * 将飞常准行程列表转换成我们需要的类型
     */
    public static ArrayList<TravelModelInfo> convertFCZList(JSONArray dataArr) {
        SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        NSDictionary clearAirCodeSet = FileUtil.getRootPlistDict("cityAirCode.plist");
        JSONArray airCityArr = null;
        try {
            airCityArr = new JSONObject(FileUtil.getRootJsonObject("xc_air_city.json"))
                    .getJSONObject("value").getJSONObject("inter").getJSONArray("pl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<TravelModelInfo> ret = new ArrayList<TravelModelInfo>();
        TravelModelInfo travelModelInfo = null;
        for (int i = 0; i < dataArr.length(); i++) {
            try {
                // Entries here are flat objects read with the keys depcode, arrcode, deptime,
                // arrtime, id and flightNumber.
                JSONObject travelObj = dataArr.getJSONObject(i);
                travelModelInfo = new TravelModelInfo();
                // deptime is in seconds, and multiplying by 1000 gives milliseconds to match
                // convertHLZHList; for example, 1500 becomes "1500000".
                travelModelInfo.departTime=String.valueOf(travelObj.getLong("deptime")*1000);
                Object departCityObj = clearAirCodeSet.objectForKey(travelObj.getString("depcode"));
                travelModelInfo.departCity = departCityObj == null ? null : departCityObj.toString();
                travelModelInfo.arriveTime=String.valueOf(travelObj.getLong("arrtime")*1000);
                Object arriveCityObj = clearAirCodeSet.objectForKey(travelObj.getString("arrcode"));
                travelModelInfo.arriveCity = arriveCityObj == null ? null : arriveCityObj.toString();
                // The "fcz_" prefix keeps these ids apart from the "hlzh_" ones.
                travelModelInfo.thirdTravelId = "fcz_" + travelObj.getString("id");
                travelModelInfo.flightNo = travelObj.getString("flightNumber");
                if (TextUtils.isEmpty(travelModelInfo.departCity)) {
                    //本地plist中没有则从xc_air_city.json的城市列表中找一遍
                    for (int j = 0; j < airCityArr.length(); j++) {
                        JSONArray saCityList = airCityArr.getJSONObject(j).getJSONArray("cl");
                        boolean findCity = false;
                        for (int k = 0; k < saCityList.length(); k++) {
                            if (saCityList.getJSONObject(k).getString("code").equals(travelObj.getString("depcode"))) {
                                findCity = true;
                                travelModelInfo.departCity = saCityList.getJSONObject(k).getString("name");
                                break;
                            }
                        }
                        if (findCity) {
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(travelModelInfo.arriveCity)) {
                    //本地plist中没有则从xc_air_city.json的城市列表中找一遍
                    for (int j = 0; j < airCityArr.length(); j++) {
                        JSONArray saCityList = airCityArr.getJSONObject(j).getJSONArray("cl");
                        boolean findCity = false;
                        for (int k = 0; k < saCityList.length(); k++) {
                            if (saCityList.getJSONObject(k).getString("code").equals(travelObj.getString("arrcode"))) {
                                findCity = true;
                                travelModelInfo.arriveCity = saCityList.getJSONObject(k).getString("name");
                                break;
                            }
                        }
                        if (findCity) {
                            break;
                        }
                    }
                }
                // Both city names are required; otherwise the entry is silently left out.
                if (!TextUtils.isEmpty(travelModelInfo.departCity) && !TextUtils.isEmpty(travelModelInfo.arriveCity)) {
                    ret.add(travelModelInfo);
                }
            } catch (Exception e) {
                // Unlike convertHLZHList, this method prints the stack trace of a failing entry
                // before moving on to the next one.
                e.printStackTrace();
            }
        }
        // Logs the count of kept entries.
        Log.d("飞常准行程个数", String.valueOf(ret.size()));
        return ret;
    }
}
