/*
 * Models a job-information response. The status, result code and message wrap a data object with a
 * version string and six lookup maps. One map is a flat code-to-string table, and the other five
 * map a key to a nested string table. Callers read the version and maps through getJobinfoData().
 */
package com.alrinor.komeriapl.data.remote.entity;

import java.util.Map;

public class KokkopayJobinfo {

    String status;
    String result_cd;
    String result_msg;
    KokkopayJobinfoData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayJobinfoData getJobinfoData() { return this.data; }

    public class KokkopayJobinfoData {
        String job_info_ver;
        /**
         * The maps are public and their getters return the same reference, so changes made through
         * either one are seen by every holder of this object.
         */
        public Map<String, String> job_category_cd;
        /**
         * A two-level lookup: get(outerKey) returns an inner map or null, and that inner map's
         * get(innerKey) returns a string or null, so both steps need null checks.
         */
        public Map<String, Map<String, String>> business_category_cd;
        public Map<String, Map<String, String>> management_kbn;
        public Map<String, Map<String, String>> nosakumotu_cd;
        public Map<String, Map<String, String>> nogyo_kibo_cd;
        public Map<String, Map<String, String>> rakuno_kibo_cd;

        public String getJob_info_ver() {
            return job_info_ver;
        }

        public Map<String, String> getJob_category_cd() {
            return job_category_cd;
        }

        public Map<String, Map<String, String>> getBusiness_category_cd() {
            return business_category_cd;
        }

        public Map<String, Map<String, String>> getManagement_kbn() {
            return management_kbn;
        }

        public Map<String, Map<String, String>> getNosakumotu_cd() {
            return nosakumotu_cd;
        }

        public Map<String, Map<String, String>> getNogyo_kibo_cd() {
            return nogyo_kibo_cd;
        }

        public Map<String, Map<String, String>> getRakuno_kibo_cd() {
            return rakuno_kibo_cd;
        }

    }

}
