/*
 * Holds weatherinfo's city and temp from the current-conditions reply as raw strings; a key the
 * reply leaves out stays null.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result;

/**
 * Reply of the weather service's data/sk request: {"weatherinfo":{…}}.
 */
public class Sk_Result {
    public Sk_Info weatherinfo;

    public Sk_Info getWeatherinfo() {
        return weatherinfo;
    }

    public static class Sk_Info {
        public String city;
        public String temp;

        public String getCity() {
            return city;
        }

        public String getTemp() {
            return temp;
        }
    }
}
