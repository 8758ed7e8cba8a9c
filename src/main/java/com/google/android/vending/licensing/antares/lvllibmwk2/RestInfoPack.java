/*
 * Bundles the device, app and server settings read by RestClientMwk and MwkDeviceLimiter. Outside
 * this package it is read-only through getters, while the package-private fields can still be
 * written by classes in the same package. Instances are made through the nested builder, which
 * collects values by chained setters and passes them all to the package-private constructor on
 * build.
 */
package com.google.android.vending.licensing.antares.lvllibmwk2;

public class RestInfoPack {
    /**
     * osVersion, os, agent and maker are joined into RestClientMwk's API-DeviceInfo header and are
     * also sent in MwkDeviceLimiter's register request. All four must be non-null for
     * RestClientMwk to build.
     */
    String osVersion;
    String os;
    String agent;
    String maker;
    /**
     * Becomes the Retrofit endpoint, read once when RestClientMwk builds its adapter.
     */
    String apiUrl;
    String defaultApiUrl;
    /**
     * Sent Base64-encoded in an HTTP Basic Authorization header on every request; RestClientMwk
     * requires it to be non-null.
     */
    String apiCredentials;
    /**
     * packageName, versionName and versionCode form the User-Agent string built in
     * RestClientMwk.setup.
     */
    String packageName;
    String versionName;
    String token;
    /**
     * uid, fingerprint and language go into MwkDeviceLimiter's register request.
     */
    String uid;
    String fingerprint;
    String license;
    String language;
    int versionCode;
    /**
     * When true, RestClientMwk logs request headers and arguments; otherwise Retrofit logging is
     * off.
     */
    boolean debug;

    /**
     * Package-private, so code elsewhere must use builder(). Arguments map to fields by position,
     * and build passes them in the same order in which they are declared.
     */
    RestInfoPack(String osVersion, String os, String agent, String maker, String apiUrl, String defaultApiUrl, String apiCredentials, String packageName, String versionName, String token, String uid, String fingerprint, String license, String language, int versionCode, boolean debug) {
        this.osVersion = osVersion;
        this.os = os;
        this.agent = agent;
        this.maker = maker;
        this.apiUrl = apiUrl;
        this.defaultApiUrl = defaultApiUrl;
        this.apiCredentials = apiCredentials;
        this.packageName = packageName;
        this.versionName = versionName;
        this.token = token;
        this.uid = uid;
        this.fingerprint = fingerprint;
        this.license = license;
        this.language = language;
        this.versionCode = versionCode;
        this.debug = debug;
    }

    /**
     * Returns a fresh, empty builder on each call, so builders share no state.
     */
    public static RestInfoPackBuilder builder() {
        return new RestInfoPackBuilder();
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOs() {
        return os;
    }

    public String getAgent() {
        return agent;
    }

    public String getMaker() {
        return maker;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getDefaultApiUrl() {
        return defaultApiUrl;
    }

    public String getApiCredentials() {
        return apiCredentials;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getLicense() {
        return license;
    }

    public String getLanguage() {
        return language;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Collects values one setter at a time. Each setter returns this for chaining, and any value
     * left unset stays null, 0 or false in the built object.
     */
    public static class RestInfoPackBuilder {
        private String osVersion;
        private String os;
        private String agent;
        private String maker;
        private String apiUrl;
        private String defaultApiUrl;
        private String apiCredentials;
        private String packageName;
        private String versionName;
        private String token;
        private String uid;
        private String fingerprint;
        private String license;
        private String language;
        private int versionCode;
        private boolean debug;

        RestInfoPackBuilder() {
        }

        public RestInfoPackBuilder agent(String agent) {
            this.agent = agent;
            return this;
        }

        public RestInfoPackBuilder apiCredentials(String apiCredentials) {
            this.apiCredentials = apiCredentials;
            return this;
        }

        public RestInfoPackBuilder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        /**
         * Takes a snapshot: later setter calls do not change a RestInfoPack already built.
         * Repeated calls each make a new instance from the current values.
         */
        public RestInfoPack build() {
            return new RestInfoPack(osVersion, os, agent, maker, apiUrl, defaultApiUrl, apiCredentials, packageName, versionName, token, uid, fingerprint, license, language, versionCode, debug);
        }

        public RestInfoPackBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public RestInfoPackBuilder defaultApiUrl(String defaultApiUrl) {
            this.defaultApiUrl = defaultApiUrl;
            return this;
        }

        public RestInfoPackBuilder fingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public RestInfoPackBuilder language(String language) {
            this.language = language;
            return this;
        }

        public RestInfoPackBuilder license(String license) {
            this.license = license;
            return this;
        }

        public RestInfoPackBuilder maker(String maker) {
            this.maker = maker;
            return this;
        }

        public RestInfoPackBuilder os(String os) {
            this.os = os;
            return this;
        }

        public RestInfoPackBuilder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public RestInfoPackBuilder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Prints every collected value in plain text, including apiCredentials and token.
         */
        @Override
        public String toString() {
            return "RestInfoPack.RestInfoPackBuilder(osVersion=" + this.osVersion + ", os=" + this.os + ", agent=" + this.agent + ", maker=" + this.maker + ", apiUrl=" + this.apiUrl + ", defaultApiUrl=" + this.defaultApiUrl + ", apiCredentials=" + this.apiCredentials + ", packageName=" + this.packageName + ", versionName=" + this.versionName + ", token=" + this.token + ", uid=" + this.uid + ", fingerprint=" + this.fingerprint + ", license=" + this.license + ", language=" + this.language + ", versionCode=" + this.versionCode + ", debug=" + this.debug + ")";
        }

        public RestInfoPackBuilder token(String token) {
            this.token = token;
            return this;
        }

        public RestInfoPackBuilder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public RestInfoPackBuilder versionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public RestInfoPackBuilder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }
}
