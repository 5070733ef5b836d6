/*
 * Only data.mobileArea of the caller-location reply has a field here, so the other keys of data go
 * unread.
 */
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
        public String mobileArea;

        public String getMobileArea() {
            return mobileArea;
        }
    }
}
