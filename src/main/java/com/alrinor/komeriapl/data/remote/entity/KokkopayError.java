package com.alrinor.komeriapl.data.remote.entity;

/**
 * This is the error body. It has the same three status fields as the other Kokkopay responses and
 * no data.
 */
public class KokkopayError {

    String status;
    String result_cd;
    String result_msg;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    /**
     * Stands in for an error body that is empty or not JSON: status holds the HTTP status code,
     * result_msg its reason phrase, and result_cd is empty, so the error dialog shows these fields.
     */
    public static KokkopayError of(int httpStatus, String httpMessage) {
        KokkopayError error = new KokkopayError();
        error.status = String.valueOf(httpStatus);
        error.result_cd = "";
        error.result_msg = httpMessage;
        return error;
    }

}
