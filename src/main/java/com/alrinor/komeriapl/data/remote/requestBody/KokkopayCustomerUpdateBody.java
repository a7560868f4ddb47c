/*
 * Carries twenty-six string values for one request: the four shared leading fields, then
 * shori_mode and update_kbn, followed by name, birthday, sex, zip_cd, three address lines with
 * kana counterparts, several category and code fields, and payment_kbn. The fields are private and
 * final with no getters, so once built an instance is neither read nor changed by any shown code.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerUpdateBody {

    /**
     * These first four fields repeat, in the same order, those of KokkopayCustomerBalanceBody.
     */
    private final String auth_key;
    private final String device_unique_no;
    private final String device_token;
    private final String customer_no;
    private final String shori_mode;
    private final String update_kbn;
    /**
     * The run from last_name to rakuno_kibo_cd matches KokkopayRegisterBody name for name and in
     * order. A field added to one class is not carried by the other unless it is added there too.
     */
    private final String last_name;
    private final String first_name;
    private final String last_name_kana;
    private final String first_name_kana;
    private final String birthday;
    private final String sex;
    private final String zip_cd;
    private final String address1;
    private final String address2;
    private final String address3;
    private final String address1_kana;
    private final String address2_kana;
    private final String address3_kana;
    private final String job_category_cd;
    private final String business_category_cd;
    private final String management_kbn;
    private final String nosakumotu_cd;
    private final String nogyo_kibo_cd;
    private final String rakuno_kibo_cd;
    private final String payment_kbn;

    /**
     * Takes twenty-six Strings by position. A swap such as address1 with address1_kana, or
     * last_name with first_name, compiles silently and is stored as given, because nothing here
     * checks or normalizes the values.
     */
    public KokkopayCustomerUpdateBody(
            String auth_key,
            String device_unique_no,
            String device_token,
            String customer_no,
            String shori_mode,
            String update_kbn,
            String last_name,
            String first_name,
            String last_name_kana,
            String first_name_kana,
            String birthday,
            String sex,
            String zip_cd,
            String address1,
            String address2,
            String address3,
            String address1_kana,
            String address2_kana,
            String address3_kana,
            String job_category_cd,
            String business_category_cd,
            String management_kbn,
            String nosakumotu_cd,
            String nogyo_kibo_cd,
            String rakuno_kibo_cd,
            String payment_kbn) {

        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.customer_no = customer_no;
        this.shori_mode = shori_mode;
        this.update_kbn = update_kbn;
        this.last_name = last_name;
        this.first_name = first_name;
        this.last_name_kana = last_name_kana;
        this.first_name_kana = first_name_kana;
        this.birthday = birthday;
        this.sex = sex;
        this.zip_cd = zip_cd;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address1_kana = address1_kana;
        this.address2_kana = address2_kana;
        this.address3_kana = address3_kana;
        this.job_category_cd = job_category_cd;
        this.business_category_cd = business_category_cd;
        this.management_kbn = management_kbn;
        this.nosakumotu_cd = nosakumotu_cd;
        this.nogyo_kibo_cd = nogyo_kibo_cd;
        this.rakuno_kibo_cd = rakuno_kibo_cd;
        this.payment_kbn = payment_kbn;

    }
}
