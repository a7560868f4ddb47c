/*
 * A plain Java bean with one getter and setter pair for nearly every field, so code holding the
 * object can read or replace each answer on its own, and each setter stores exactly the reference
 * it is given. Because the class is Serializable and all its fields are Strings, the whole object
 * can be put into an Intent extra or a Bundle and restored with the same values. No
 * serialVersionUID is declared, so Java computes one from the shape of the class, and adding or
 * removing a field makes copies serialized before the change fail to restore.
 */
package com.alrinor.komeriapl.data.local.entity;

import java.io.Serializable;

/**
 * Holds what the Kokkopay registration screens collect, as strings, until the register request is
 * sent. The job fields keep the selected code and the matching *Value fields its label. Every field
 * starts null and nothing here checks its format.
 */
public class KokkopayRegistModel implements Serializable {

    /**
     * The fields are package-private, so any class in com.alrinor.komeriapl.data.local.entity can
     * read and write them directly, without going through the accessors.
     */
    String registKbn;
    String tempCustomerNo;
    String kCustomerNo;
    /**
     * Kept as text like the other fields, so a value such as "0123" keeps its leading zero.
     */
    String cardDigit4;
    String customerNoOld;
    String paymentKbn;
    String lastName;
    String firstName;
    String lastNameKana;
    String firstNameKana;
    /**
     * The date is kept as three separate strings. Nothing here combines them or checks that they
     * form a valid day, so a month of 2 with a day of 31 is stored as given.
     */
    String year;
    String month;
    String day;
    String gender;
    /**
     * Kept as a String, so leading zeros and any hyphen stay exactly as they were entered.
     */
    String postalCode;
    String address;
    String addressKana;
    String houseNum;
    String buildingName;
    /**
     * A code and its *Value partner have independent setters, so a caller that changes one must
     * also change the other or the pair will disagree. The pairs are job, industry,
     * managementDivision, managementProduce, nogyoKibo and rakunoKibo.
     */
    String job;
    String jobValue;
    String industry;
    String industryValue;
    String managementDivision;
    String managementDivisionValue;
    String managementProduce;
    String managementProduceValue;
    String nogyoKibo;
    String nogyoKiboValue;
    String rakunoKibo;
    String rakunoKiboValue;

    public String getRegistKbn() {
        return registKbn;
    }

    /**
     * The setters store the value without trimming or copying it, so an empty string and null stay
     * distinct, and later code has to handle both.
     */
    public void setRegistKbn(String registKbn) {
        this.registKbn = registKbn;
    }

    public String getTempCustomerNo() {
        return tempCustomerNo;
    }

    public void setTempCustomerNo(String tempCustomerNo) {
        this.tempCustomerNo = tempCustomerNo;
    }

    public String getkCustomerNo() {
        return kCustomerNo;
    }

    public void setkCustomerNo(String kCustomerNo) {
        this.kCustomerNo = kCustomerNo;
    }

    public String getCardDigit4() {
        return cardDigit4;
    }

    public void setCardDigit4(String cardDigit4) {
        this.cardDigit4 = cardDigit4;
    }

    public String getCustomerNoOld() {
        return customerNoOld;
    }

    public void setCustomerNoOld(String customerNoOld) {
        this.customerNoOld = customerNoOld;
    }

    public void setPaymentKbn(String paymentKbn) {
        this.paymentKbn = paymentKbn;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastNameKana() {
        return lastNameKana;
    }

    public void setLastNameKana(String lastNameKana) {
        this.lastNameKana = lastNameKana;
    }

    public String getFirstNameKana() {
        return firstNameKana;
    }

    public void setFirstNameKana(String firstNameKana) {
        this.firstNameKana = firstNameKana;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressKana() {
        return addressKana;
    }

    public void setAddressKana(String addressKana) {
        this.addressKana = addressKana;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJobValue() {
        return jobValue;
    }

    public void setJobValue(String jobValue) {
        this.jobValue = jobValue;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIndustryValue() {
        return industryValue;
    }

    public void setIndustryValue(String industryValue) {
        this.industryValue = industryValue;
    }

    public String getManagementDivision() {
        return managementDivision;
    }

    public void setManagementDivision(String managementDivision) {
        this.managementDivision = managementDivision;
    }

    public String getManagementDivisionValue() {
        return managementDivisionValue;
    }

    public void setManagementDivisionValue(String managementDivisionValue) {
        this.managementDivisionValue = managementDivisionValue;
    }

    public String getManagementProduce() {
        return managementProduce;
    }

    public void setManagementProduce(String managementProduce) {
        this.managementProduce = managementProduce;
    }

    public String getManagementProduceValue() {
        return managementProduceValue;
    }

    public void setManagementProduceValue(String managementProduceValue) {
        this.managementProduceValue = managementProduceValue;
    }

    public String getNogyoKibo() {
        return nogyoKibo;
    }

    public void setNogyoKibo(String nogyoKibo) {
        this.nogyoKibo = nogyoKibo;
    }

    public String getNogyoKiboValue() {
        return nogyoKiboValue;
    }

    public void setNogyoKiboValue(String nogyoKiboValue) {
        this.nogyoKiboValue = nogyoKiboValue;
    }

    public String getRakunoKibo() {
        return rakunoKibo;
    }

    public void setRakunoKibo(String rakunoKibo) {
        this.rakunoKibo = rakunoKibo;
    }

    public String getRakunoKiboValue() {
        return rakunoKiboValue;
    }

    public void setRakunoKiboValue(String rakunoKiboValue) {
        this.rakunoKiboValue = rakunoKiboValue;
    }
}
