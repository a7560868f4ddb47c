package com.alrinor.komeriapl.data.remote.entity;

/**
 * Reply of the public zip code search. results is null when no address matches the code.
 */
public class SearchFromZip {

    int status;
    String message;
    SearchFromZipResults[] results;

    public SearchFromZipResults[] getResults() {
        return this.results;
    }

    /**
     * One matching address: address1 to address3 are prefecture, city and town, and kana1 to kana3
     * their readings in half-width katakana.
     */
    public static class SearchFromZipResults {
        String zipcode;
        String prefcode;
        String address1;
        String address2;
        String address3;
        String kana1;
        String kana2;
        String kana3;

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getAddress3() {
            return address3;
        }

        public String getKana1() {
            return kana1;
        }

        public String getKana2() {
            return kana2;
        }

        public String getKana3() {
            return kana3;
        }
    }
}
