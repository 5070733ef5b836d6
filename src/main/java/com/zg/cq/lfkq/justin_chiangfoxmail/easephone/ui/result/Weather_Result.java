/*
 * Holds weatherinfo's weather text and two temperatures from the forecast reply as raw strings;
 * there is no city field, so a city in that reply goes unread, and a missing key stays null.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result;

/**
 * Reply of the weather service's data/cityinfo request: {"weatherinfo":{…}}.
 */
public class Weather_Result {
    public Weather_Info weatherinfo;

    public Weather_Info getWeatherinfo() {
        return weatherinfo;
    }

    public static class Weather_Info {
        public String weather;
        public String temp1;
        public String temp2;

        public String getWeather() {
            return weather;
        }

        public String getTemp1() {
            return temp1;
        }

        public String getTemp2() {
            return temp2;
        }
    }
}
