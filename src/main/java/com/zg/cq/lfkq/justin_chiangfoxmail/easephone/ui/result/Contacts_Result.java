package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result;

/**
 * Reply of the caller-location service: {"data":{…}}.
 */
public class Contacts_Result {
    public Contacts_Info data;

    public Contacts_Info getData() {
        return data;
    }

    public static class Contacts_Info {
        public String areaCode;
        public String postCode;
        public String mobileArea;
        public String mobileType;

        public String getAreaCode() {
            return areaCode;
        }

        public String getPostCode() {
            return postCode;
        }

        public String getMobileArea() {
            return mobileArea;
        }

        public String getMobileType() {
            return mobileType;
        }
    }
}
