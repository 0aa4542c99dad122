package ru.taltalio.altair.net;

/**
 * "result" of add_device/: {"gcm": {"id": "..."}}, the device id the backend gave the
 * registration.
 */
public class GCMResult {

    private Gcm gcm;

    public Gcm getGcm() {
        return gcm;
    }

    public static class Gcm {

        private String id;

        public String getId() {
            return id;
        }
    }
}
